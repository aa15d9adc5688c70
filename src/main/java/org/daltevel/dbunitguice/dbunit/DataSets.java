/*
 * Runtime-retained annotation for classes and methods, holding an array of strings plus an
 * override flag that defaults to false.
 */
package org.daltevel.dbunitguice.dbunit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DataSets {

    String[] value();

    boolean override() default false;

}

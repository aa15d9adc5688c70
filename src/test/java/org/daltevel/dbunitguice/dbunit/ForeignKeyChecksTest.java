/*
 * Checks DbUnit loading and annotation reading against a local MariaDB test database. The first
 * test builds a parent/child schema with a foreign key and loads the data set named by the
 * class-level annotation. It expects a plain insert to fail, and the same insert wrapped between
 * operations that turn foreign key checks off and back on to succeed. The second test only
 * inspects annotations by reflection.
 */
package org.daltevel.dbunitguice.dbunit;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.daltevel.dbunitguice.guice.RequestStaticInjection;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSetBuilder;
import org.dbunit.operation.CompositeOperation;
import org.dbunit.operation.DatabaseOperation;
import org.junit.Test;

@DataSets("/parent-child.xml")
public class ForeignKeyChecksTest {

    /**
     * Carries the annotation so that readsAnnotations can assert that the subclass below also
     * reports it.
     */
    @RequestStaticInjection
    static class Injected { }

    static class InjectedChild extends Injected { }

    @Test
    public void loadsOnlyWithChecksOff() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost/test", "test", "test");
                Statement stmt = conn.createStatement()) {
            // Child is listed first, so its reference to parent does not block dropping parent.
            stmt.execute("DROP TABLE IF EXISTS child, parent");
            stmt.execute("CREATE TABLE parent (id INT PRIMARY KEY)");
            stmt.execute("CREATE TABLE child (id INT PRIMARY KEY, parent_id INT REFERENCES parent (id))");
            DatabaseConnection connection = new DatabaseConnection(conn);
            // Takes the first path of the class-level annotation, not the method-level one.
            String file = getClass().getAnnotation(DataSets.class).value()[0];
            IDataSet dataSet = new FlatXmlDataSetBuilder().build(getClass().getResource(file));
            try {
                DatabaseOperation.INSERT.execute(connection, dataSet);
                fail();
            } catch (DatabaseUnitException expected) { }
            // The three steps run in order on one connection, so checks are off only during the
            // insert.
            new CompositeOperation(new DatabaseOperation[] { new DisableForeignKeyChecksOperation(),
                    DatabaseOperation.INSERT, new EnableForeignKeyChecksOperation() }).execute(connection, dataSet);
            assertEquals(2, connection.getRowCount("child"));
            assertEquals(1, connection.getRowCount("parent"));
            try {
                // Expected to be rejected, which shows the checks were turned back on.
                stmt.execute("INSERT INTO child VALUES (3, 9)");
                fail();
            } catch (SQLException expected) { }
        }
    }

    @Test
    @DataSets(value = "/parent-child.xml", override = true)
    public void readsAnnotations() throws Exception {
        assertTrue(InjectedChild.class.isAnnotationPresent(RequestStaticInjection.class));
        assertTrue(getClass().getMethod("readsAnnotations").getAnnotation(DataSets.class).override());
        // The class-level annotation leaves override unset, so it reads false here.
        assertFalse(getClass().getAnnotation(DataSets.class).override());
    }
}

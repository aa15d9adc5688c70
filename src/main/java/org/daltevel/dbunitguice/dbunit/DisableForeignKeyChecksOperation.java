/*
 * DbUnit operation that ignores the data set it is given and runs a MySQL-style statement on the
 * wrapped JDBC connection, switching foreign key checks off for that session.
 */
package org.daltevel.dbunitguice.dbunit;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dbunit.DatabaseUnitException;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.AbstractOperation;

public class DisableForeignKeyChecksOperation extends AbstractOperation {

    private static final Logger log = LogManager.getLogger(DisableForeignKeyChecksOperation.class);

    @Override
    public void execute(IDatabaseConnection connection, IDataSet dataSet) throws DatabaseUnitException, SQLException {
        if (log.isDebugEnabled()) {
            log.debug("Disabling foreign key checks");
        }
        // Try-with-resources closes the statement even when execute throws; the connection
        // obtained from DbUnit is not closed here and stays usable for later operations.
        try (Statement stmt = connection.getConnection().createStatement()) {
            stmt.execute("SET FOREIGN_KEY_CHECKS=0");
        }
    }
}

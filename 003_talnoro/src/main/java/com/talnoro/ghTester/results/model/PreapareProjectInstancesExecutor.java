/*
 * Runs a query and returns the first column of every result row as a list, binding the project
 * UUID first when one is given.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;
import com.talnoro.utils.StringUtils;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

class PreapareProjectInstancesExecutor extends QueryStatementExecutor<Collection<Object>> {

    private final String projectUUID;

    public PreapareProjectInstancesExecutor(DataSource pool, String sql, String projectUUID) {
        super(pool,sql);
        this.projectUUID = projectUUID;
    }
    
    @Override
    protected Collection<Object> execute( ResultSet rs ) throws SQLException {
        Collection<Object> ret = new ArrayList<Object>();
        
        while (rs.next()) {
            ret.add(rs.getObject(1));
        }
        return ret;
    }

    /**
     * A null or blank UUID binds nothing. Otherwise the UUID fills parameter 1, and parameter 2
     * too when the statement declares exactly two, so queries that filter by project once or twice
     * both work.
     */
    @Override
    protected void prepare( PreparedStatement stmt ) throws SQLException {
        if (!StringUtils.isBlankOrNull(this.projectUUID)) {
            stmt.setString(1, this.projectUUID);
            ParameterMetaData pm = stmt.getParameterMetaData();
            if (pm.getParameterCount() == 2) {
                stmt.setString(2, this.projectUUID);
            }
        }
    }
}

/*
 * Loads the whole result of a table name or SQL query into a ResultSetModel while the object is
 * constructed, then serves columns, row count and cell values from that model. The connection is
 * borrowed from the given pool only for the constructor and is returned whether loading succeeds
 * or fails.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DBTestDataSet extends AbstractRandomAccessTestDataSet {
    
    /**
     * Any failure, from getting the connection to reading rows, is rethrown as a
     * DataSetParseException whose message adds the cause's message when it has one.
     */
    public DBTestDataSet(DBTestDataSetProperties properties, DbConnectionPool connectionPool, String input) throws DataSetParseException {
        super(properties);
        Connection connection = null;
        try {
            connection = connectionPool.getConnection();
            
            String sql;
            if (properties.isQueryBased()) {
                sql = input;
            } else {
                sql = "select * from " + input;
            }
            
            this.model = initModel(connection, sql);
            
        } catch (Exception e) {
            StringBuffer message = new StringBuffer("Could not create database test data set");
            if (e.getMessage() != null) {
                message.append(" due to error: " + e.getMessage());
            }
            throw new DataSetParseException(message.toString());
        } finally {
            // Skipped when getConnection itself failed, so no null connection is released.
            if (connection != null) {
                connectionPool.releaseConnection(connection);
            }
        }
    }
    
    @Override
    public List<String> getColumns() {
        return model.getColumns();
    }
    
    @Override
    public int getSize() {
        return model.getRowCount();
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }
    
    @Override
    public DBTestDataSetProperties getTestDataProperties() {
        return (DBTestDataSetProperties) super.getTestDataProperties();
    }
    
    /**
     * Builds the model before the finally block closes the result set and statement; the caller
     * still owns the connection and releases it.
     */
    private static ResultSetModel initModel(Connection conn, String sql) throws SQLException{
        Statement s = null;
        ResultSet rs = null;
        
        try{
            s = conn.createStatement();
            
            rs = s.executeQuery(sql);
            
            return new ResultSetModel(rs, FormattingStrategy.DEFAULT);
        } finally{
            if(rs != null){
                rs.close();
            }
            if(s != null){
                s.close();
            }
        }
    }
    
    private final ResultSetModel model;
}

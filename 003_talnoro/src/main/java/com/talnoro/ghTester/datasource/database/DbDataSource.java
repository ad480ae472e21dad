/*
 * Loads a whole database result set into memory when constructed and serves it as a random-access
 * data source of columns and rows. The constructor borrows a connection from the pool, turns the
 * properties and input into SQL through getSql, builds a ResultSetModel from the query and returns
 * the connection in every case. The column, size and cell accessors then read only from that
 * model.
 */
package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DbDataSource extends AbstractRandomAccessDataSource {
		
	private final ResultSetModel model;
		
	public DbDataSource(final DbDataSourceProperties properties, final DbConnectionPool connectionPool, final String input) throws DataSourceException {
		super(properties);
		Connection connection = null;
		
		try{
			connection = connectionPool.getConnection();
			model = X_initModel(connection, getSql(properties.isQueryBased(), input));
		}
		catch (Exception e) {
			// Any failure, including borrowing the connection, becomes a DataSourceException whose
			// message only appends the cause's text when it has one.
			StringBuffer message = new StringBuffer("Could not create database test data set"); //$NON-NLS-1$
			if (e.getMessage() != null) {
				message.append(" due to error: " + e.getMessage()); //$NON-NLS-1$
			}
			throw new DataSourceException(message.toString());
		} finally {
			// The connection is released whether or not building the model succeeded.
			if (connection != null) {
				connectionPool.releaseConnection(connection);
			}
		}
	}
	
	/**
	 * Query mode runs the input unchanged; table mode wraps the name, for example "dbo.orders"
	 * becomes "select * from dbo.orders".
	 */
	static String getSql(boolean queryBased, String input) {
		if (queryBased) {
			return input;
		}
		return "select * from " + input ;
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
    public DbDataSourceProperties getProperties() {
        return (DbDataSourceProperties) super.getProperties();        
    }
	
    /**
     * The model is built while the result set is open; both the result set and the statement are
     * closed once this returns, and the accessors read the model after that.
     */
    private static ResultSetModel X_initModel(Connection connection, String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(sql)) {
                return new ResultSetModel(resultSet, FormattingStrategy.DEFAULT);
            }
        }
    }
}

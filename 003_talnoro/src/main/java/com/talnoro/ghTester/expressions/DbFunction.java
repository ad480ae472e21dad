package com.talnoro.ghTester.expressions;

import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Superclass for all database related functions.
 * It handles the borrowing of a connection from the pool and
 * deals with errors.
 */
public abstract class DbFunction extends Function {

	protected DbFunction() {
	}

	/**
	 * The sub class should return the function which evaluates to 
	 * the connection id.
	 *  
	 * @return function which gives the id of the DB connection used in the operation.
	 */
	protected abstract Function getConnectionIdFunction();

	/**
	 * Called when all the parameters have been evaluated and the connection has been obtained.
	 * 
	 * @param con a connection to perform the operation on.
	 * @param data the data being used to evaluate this function.
	 * @return the result of the call, can be null if no result is obtained.
	 */
	protected abstract Object evaluate(Connection con, Object data);

	/**
	 * Quotes around the connection id are stripped before lookup. Whenever a pool was found, the
	 * connection goes back to it in finally, even if evaluate fails. SQL errors become
	 * ParseException carrying the vendor error code. Data that is not a DbConnectionPoolProvider
	 * is rejected.
	 */
	@Override
	public Object evaluate(Object data) {

		Function fConnId = getConnectionIdFunction();
		String connectionId = fConnId.evaluateAsString(data);
		if (EvalUtils.isString(connectionId)) {
			connectionId = EvalUtils.getString(connectionId);
		}
		DbConnectionPool pool = null;
		Connection conn = null;
		
		if (data instanceof DbConnectionPoolProvider) {
			try {
				pool = ((DbConnectionPoolProvider) data).getDbConnectionPoolFromLogicalPath(connectionId);
				conn = pool.getConnection();
				return evaluate(conn, data);
			} catch (SQLException e) {
				throw new ParseException(e.getMessage() + ", ErrorCode: " + e.getErrorCode());
			} finally {
				if(pool != null){
					pool.releaseConnection(conn);
				}
			}
		} else {
			throw new UnsupportedFunctionContextException(this);
		}
	}

	

}

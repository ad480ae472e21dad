package com.talnoro.ghTester.performance.model;

import com.talnoro.jdbc.DbUtilFactory;
import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.data.IlvDefaultDataSource;

import java.sql.Connection;

public abstract class TransactionLoadModel extends IlvDefaultDataSource {

	/**
	 * Loads all the information required by this data source from the
	 * database.
	 *
	 * @param connection
	 * @param perfTestInstanceId
	 * @throws GHException
	 */
	public abstract void loadFromDB(Connection connection, long perfTestInstanceId) throws GHException;

	/**
	 * Returns a model suitable to retrieve data from the specified connection.
	 *
	 * @param connection
	 * @return
	 */
	public static TransactionLoadModel getInstance(Connection connection) {
		// Only the ORACLE and MYSQL flavors have a model. Any other flavor returns null, so
		// callers must check the result before calling loadFromDB.
		switch(DbUtilFactory.getDatabaseFlavor(connection)) {
			case ORACLE:
				return new OracleTransactionLoadModel();
			case MYSQL:
				return new EmbeddedRepositoryTransactionLoadModel();
			default:
				return null;
		}
	}
}

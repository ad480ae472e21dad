/*
 * Abstract chart data source whose subclasses load per-transaction series for one performance test
 * instance. getInstance chooses the subclass from the connection's database flavor, and X_doQuery
 * is a shared helper that turns query rows into chart data sets.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.jdbc.DbUtilFactory;
import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public abstract class TransactionTypeModel extends IlvDefaultDataSource {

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
	 * Binds perfTestInstanceId as the query's only parameter and reads columns as name, time,
	 * load. Rows must arrive grouped by transaction name: for example (A,1,5),(A,2,6),(B,1,3)
	 * gives data sets "prefix - A" with two points and "prefix - B" with one. An empty result adds
	 * no data set.
	 */
	protected void X_doQuery(Connection cn, long perfTestInstanceId, String qry, String dsNamePrefix) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = cn.prepareStatement(qry);
			stmt.setLong(1, perfTestInstanceId);
			rs = stmt.executeQuery();
			IlvDefaultDataSet ds = null;
			String trans;
			long time, load;
			String currTrans = null;
			while (rs.next()) {
				trans = rs.getString(1);
				time = rs.getLong(2);
				load = rs.getLong(3);
				if (currTrans == null || !currTrans.equals(trans)) {
					currTrans = trans;
					// Closes the previous transaction's batch before opening the next one.
					if (ds != null) {
						ds.endBatch();
					}

					ds = new IlvDefaultDataSet(dsNamePrefix + " - " + currTrans);
					addDataSet(ds);
					ds.startBatch();
				}

				ds.addData(time, load);
			}

			// A non-null currTrans means at least one data set was opened, so only then is the
			// last batch closed.
			if (currTrans != null) {
				ds.endBatch();
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Returns a model suitable to retrieve data from the specified connection.
	 *
	 * @param connection
	 * @return
	 */
	public static TransactionTypeModel getInstance(Connection connection) {
		// Oracle and MySQL get different subclasses; any other flavor returns null, which callers
		// must check.
		switch(DbUtilFactory.getDatabaseFlavor(connection)) {
			case ORACLE:
				return new OracleTransactionTypeModel();
			case MYSQL:
				return new EmbeddedRepositoryTransactionTypeModel();
			default:
				return null;
		}
	}
}

/*
 * Deletes the chosen performance test executions from the database, then removes rows in related
 * tables that no longer have references. The public entry point checks its inputs, borrows a
 * pooled connection and one Statement, and passes these and the connection's metadata to the
 * private worker. The worker runs each delete in a fixed order and checks the progress monitor for
 * cancellation between steps. The counter-details step builds its subqueries from the number of
 * matching ID columns in the measurement tables, which the column-counting helper finds through
 * the metadata.
 */
package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.server.ProbeConfigParser;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbUtilFactory;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class DbDelete {
	private static final Logger LOGGER = Logger.getLogger(DbDelete.class.getName());

	/**
	 * Throws DbDeleteException before any database work when the pool is null or the list is null
	 * or empty. Once a connection is borrowed, the finally block closes the statement, ignoring
	 * close errors, and returns the connection to the pool even when the work fails.
	 */
	public static void deletePerformanceTestInstances(DbConnectionPool p_cnPool, List<PerformanceTestHistoryItem> items, IDictionary dictionary, IProgressMonitor p_monitor) throws DbDeleteException {
		if (p_cnPool == null) {
			throw new DbDeleteException(GHMessages.DbDelete_failedToDeletePerfTestDbconnection);
		}

		if (items == null || items.size() == 0) {
			throw new DbDeleteException(GHMessages.DbDelete_failedToDeletePerfTestTestInstance);
		}

		Connection cn = null;
		Statement stmt = null;

		try {
			cn = p_cnPool.getConnection();

			if (cn == null) {
				throw new DbDeleteException(GHMessages.DbDelete_failedToObtainDB);
			}

			stmt = cn.createStatement();
			DatabaseMetaData metaData = cn.getMetaData();

			// The worker logs each step's SQLException instead of throwing it, so an SQLException
			// reaching the catch below comes from obtaining the connection, statement or metadata.
			X_deletePerformanceTestInstances(stmt, items, dictionary, p_monitor, metaData);
		} catch (SQLException e) {
			throw new DbDeleteException(MessageFormat.format(GHMessages.DbDelete_failedToDeletesqlexception, e.getMessage()), e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			if (cn != null) {
				p_cnPool.releaseConnection(cn);
			}
		}
	}

	/**
	 * A failed step is logged and the next step still runs. A cancellation seen between steps
	 * returns at once, so the remaining cleanup is not done.
	 */
	private static void X_deletePerformanceTestInstances(Statement p_stmt, List<PerformanceTestHistoryItem> items, IDictionary dictionary, IProgressMonitor p_monitor, DatabaseMetaData metaData)
			throws DbDeleteException {
		// Six units in total when every step succeeds: one after each of the execution,
		// transaction, agent and logmeasurement_mrv deletes, one unconditional unit after the
		// agent step, and one after the counter-details cleanup.
		p_monitor.beginTask(null, 6);

		List<Long> ids = new ArrayList<Long>();
		Set<IDictionarySubsource> subSourceSet = new HashSet<IDictionarySubsource>();
		StringBuilder strIds = new StringBuilder();
		for (PerformanceTestHistoryItem item : items) {
			// Cancelling while the IDs are gathered returns before any row is deleted.
			if (p_monitor.isCanceled()) {
				return;
			}
			ids.add(item.getId());

			strIds.append(item.getId() + ",");
			Collection<IDictionarySubsource> subSources = dictionary.getSubsources(ProbeConfigParser.retrieveProbeIDs(item.saveProbeState()));
			subSourceSet.addAll(subSources);
		}
		// Drops the trailing comma, so IDs 5 and 9 give "5,9," and then "5,9", and the statement
		// becomes delete from execution where id in (5,9 ).
		if (strIds.length() > 0) {
			strIds.delete(strIds.length() - 1, strIds.length());
		}
		String sql = "delete from execution where id in (" + strIds + " )";

		try {
			p_stmt.execute(sql);
			p_monitor.worked(1);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Error while deleting test instances - " + e.getMessage(), e);
		}

		if (p_monitor.isCanceled()) {
			return;
		}

		// delete transaction entries
		try {
			// SQL Server treats transaction as a reserved word, so the table name is bracketed
			// there; other databases get the plain name with a qualified column.
			if ("Microsoft SQL Server".equals(metaData.getDatabaseProductName())) {
				sql = "delete from [transaction] where id not in (select distinct trans_id from trans_history)";
			} else {
				sql = "delete from transaction where transaction.id not in (select distinct trans_id from trans_history)";
			}
			p_stmt.execute(sql);
			p_monitor.worked(1);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Error while deleting from transaction table - " + e.getMessage(), e);
		}

		if (p_monitor.isCanceled()) {
			return;
		}

		// delete any agent entries no longer referred to by the dt_history
		sql = "delete from agent where agent.id not in (select distinct agent_id from dt_history)";
		try {
			p_stmt.execute(sql);
			p_monitor.worked(1);
		} catch (SQLException e) {
			LOGGER.severe("Error while deleting from agent table - " + e.getMessage());
		}
		// Reported whether or not the agent delete succeeded.
		p_monitor.worked(1);
		if (p_monitor.isCanceled()) {
			return;
		}

		// delete logmeasurement_mrv entries
		sql = "delete from logmeasurement_mrv where id not in (select distinct id from logmeasurement_ts)";
		try {
			p_stmt.execute(sql);
			p_monitor.worked(1);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Error while deleting from logmeasurement_mrv table - " + e.getMessage(), e);
		}

		if (p_monitor.isCanceled()) {
			return;
		}

		// delete counter details no longer used
		try {
			X_deleteCounterDetailsEntries(p_stmt, metaData);
			p_monitor.worked(1);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Error while deleting counter_details entries - " + e.getMessage(), e);
		} catch (GHException e) {
			LOGGER.log(Level.SEVERE, "Error while deleting counter_details entries - " + e.getMessage(), e);
		}

		if (p_monitor.isCanceled()) {
			return;
		}
	}

	/**
	 * Remove counter detail entries that are no longer used in
	 * LOGMEASUREMENT_MRV and LOGMEASUREMENT_TS
	 *
	 * @param statement
	 * @param metaData
	 * @throws SQLException
	 * @throws GHException
	 */
	private static void X_deleteCounterDetailsEntries(Statement statement, DatabaseMetaData metaData) throws SQLException, GHException {

		// Each count is -1 when the table cannot be found in any letter case.
		int numRealCounters = X_queryDBTable("LOGMEASUREMENT_TS", metaData, "CTR%");
		int numStringCounters = X_queryDBTable("LOGMEASUREMENT_TS", metaData, "STRCTR%");

		int numAttributes = X_queryDBTable("LOGMEASUREMENT_MRV", metaData, "ATTR%");

		// The worker catches and logs the thrown GHException, then carries on with its
		// cancellation check.
		if (numRealCounters < 0 || numAttributes < 0) {
			throw new GHException(GHMessages.DbDelete_errRetrieving + "in LOGMEASUREMENT_MRV or LOGMEASUREMENT_TS");
		}

		// halve the matched column counts to get the number of ID columns
		numRealCounters = numRealCounters == 0 ? numRealCounters : numRealCounters / 2;
		// For example, 6 columns matching ATTR% give 3, so selects are built for ATTR_ID_1 to
		// ATTR_ID_3. A count of 0 stays 0 and adds no selects.
		numAttributes = numAttributes == 0 ? numAttributes : numAttributes / 2;
		numStringCounters = numStringCounters == 0 ? numStringCounters : numStringCounters / 2;
		String select0 = "select distinct ATTR_ID_%%NUM%% from  LOGMEASUREMENT_MRV where ATTR_ID_%%NUM%% IS NOT NULL";
		StringBuilder unionSql = new StringBuilder();
		// Attribute and real-counter selects are each followed by UNION, while string-counter
		// selects get UNION only between them. With counts 1, 1 and 2 the list reads ATTR_ID_1
		// UNION CTR_ID_1 UNION STRCTR_ID_1 UNION STRCTR_ID_2.
		for (int i = 1; i <= numAttributes; i++) {
			unionSql.append(select0.replace("%%NUM%%", new Integer(i).toString()));
			unionSql.append(" UNION ");
		}

		String select1 = "select distinct CTR_ID_%%NUM%% from  LOGMEASUREMENT_TS  where CTR_ID_%%NUM%% IS NOT NULL ";
		for (int i = 1; i <= numRealCounters; i++) {
			unionSql.append(select1.replace("%%NUM%%", new Integer(i).toString()));
			unionSql.append(" UNION ");
		}

		String select2 = "select distinct STRCTR_ID_%%NUM%% from  LOGMEASUREMENT_TS where STRCTR_ID_%%NUM%% IS NOT NULL";
		for (int i = 1; i <= numStringCounters; i++) {
			unionSql.append(select2.replace("%%NUM%%", new Integer(i).toString()));
			if (i < numStringCounters) {
				unionSql.append(" UNION ");
			}
		}
		// Removes every COUNTER_DETAILS row whose ID appears in none of these columns. The IS NOT
		// NULL filters keep NULLs out of the subquery, because NOT IN against a list that contains
		// NULL matches no row.
		String sql = "delete from COUNTER_DETAILS WHERE ID NOT IN ( " + unionSql.toString() + ")";
		statement.execute(sql);
	}

	/**
	 * Return the number of columns matching the pattern in the given table or
	 * -1 if the table is not found
	 *
	 * @param tableName
	 * @param metaData
	 * @param columnPattern
	 * @return
	 * @throws SQLException
	 */
	private static int X_queryDBTable(String tableName, DatabaseMetaData metaData, String columnPattern) throws SQLException {
		boolean found = false;

		// Determine the case to which the table has been stored in the DB.
		// This will depend on the database type
		if (metaData.getTables(null, null, tableName, null).next()) {
			found = true;
		} else if (metaData.getTables(null, null, tableName.toUpperCase(), null).next()) {
			found = true;
			tableName = tableName.toUpperCase();
		} else if (metaData.getTables(null, null, tableName.toLowerCase(), null).next()) {
			found = true;
			tableName = tableName.toLowerCase();
		}

		if (!found) {
			return -1;
		}

		// The database-specific table utility chosen from the metadata counts the columns, using
		// the pattern as given.
		return DbUtilFactory.getDbTableUtils(metaData).getNumOfColumns(metaData, tableName, columnPattern);
	}

}

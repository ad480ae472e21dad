/*
 * Records distributed-test runs in the results database, for drivers that hand back new row ids as
 * generated keys. Each of the two overrides borrows its own connection from the shared pool
 * `m_dbPool` and closes it in a finally block, so no connection outlives a call.
 * `getNextDtHistoryID` finds or adds the agent row for a URL and then inserts the history row that
 * points at it. `getNextDtID` inserts a dt row, and falls back to looking up the existing row when
 * that insert clashes. Both use the `insert` helper.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.DbWorkItem;
import com.talnoro.sql.SQLUtils;
import com.talnoro.utils.throwable.GHException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Work item for databases that generate keys on insert (MySQL, SQL Server, DB2). New ids are read
 * back through the driver's generated keys.
 */
public class MySQLDbWorkItem extends DbWorkItem {

	MySQLDbWorkItem(DbKeyManager keyMgr, DataSource pool) {
		super(keyMgr, pool);
	}

	/**
	 * Inserts a 'Distributed Test' history record, adding the agent first if it is not known yet.
	 */
	@Override
	protected Long getNextDtHistoryID(long dt_fk, String agentURL) throws GHException {
		Connection conn = null;
		try {
			conn = m_dbPool.getConnection();
			long agentFK;
			PreparedStatement stmt = conn.prepareStatement("select id from agent where url = ?");
			try {
				stmt.setString(1, agentURL);
				ResultSet rs = stmt.executeQuery();
				try {
					// -1 marks that no agent row has this URL; otherwise the first matching row's
					// id is used.
					agentFK = rs.next() ? rs.getLong(1) : -1;
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
			if (agentFK == -1) {
				// The new agent's generated key becomes the foreign key for the history row below,
				// on the same connection.
				agentFK = insert(conn, "insert into agent(url) values(?)", agentURL);
			}
			return insert(conn, "insert into dt_history(agent_id, dt_id) values(?, ?)", agentFK, dt_fk);
		} catch (Exception e) {
			// Every failure, SQL or otherwise, reaches the caller as this one GHException with the
			// cause attached.
			throw new GHException("Failed to save 'Distributed Test' history record", e);
		} finally {
			close(conn);
		}
	}

	@Override
	protected long getNextDtID(Future<Long> execution_id, String name) throws Exception {
		Connection conn = m_dbPool.getConnection();
		try {
			try {
				// `execution_id.get()` blocks until the execution's own id is known.
				return insert(conn, "insert into dt(execution_id, name) values(?, ?)", execution_id.get(), name);
			} catch (SQLException ex) {
				// A clash with an existing row falls through to the lookup; anything else propagates.
				if (!SQLUtils.isIntegrityConstraintViolation(ex)) {
					throw ex;
				}
			}
			// This lookup is reached only after an integrity-constraint clash, meaning a dt row
			// for this execution and name already exists; its id is returned instead of a new one.
			PreparedStatement stmt = conn.prepareStatement("select id from dt where execution_id = ? and name = ?");
			try {
				stmt.setObject(1, execution_id.get());
				stmt.setString(2, name);
				ResultSet rs = stmt.executeQuery();
				try {
					if (!rs.next()) {
						throw new SQLException("No dt row for execution " + execution_id.get() + " and name " + name);
					}
					return rs.getLong(1);
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			close(conn);
		}
	}

	/**
	 * Binds the params in order, 1-based, so params[0] fills the first '?'. It returns the first
	 * generated key column and throws when the driver reports none.
	 */
	private static long insert(Connection conn, String sql, Object... params) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		try {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
			ResultSet keys = stmt.getGeneratedKeys();
			try {
				if (keys.next()) {
					return keys.getLong(1);
				}
				throw new SQLException("Failed to retrieve GeneratedKey after insert.");
			} finally {
				keys.close();
			}
		} finally {
			stmt.close();
		}
	}

	private static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// A failed close is logged and swallowed, so it cannot replace the method's result
				// or the exception already in flight.
				Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
			}
		}
	}
}

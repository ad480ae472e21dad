/*
 * Persists distributed-test bookkeeping rows through a pooled Oracle DataSource and hands back the
 * generated primary keys. Inserts are wrapped by prepareCallable in a PL/SQL block whose RETURNING
 * clause puts the sequence-generated id into an extra OUT parameter. getNextDtHistoryID finds or
 * creates the agent row before writing the history row that references it. getNextDtID inserts a
 * dt row and, when the insert fails as a duplicate, falls back to getDtID to read the existing id
 * over the same connection.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.DbWorkItem;
import com.talnoro.sql.SQLUtils;
import com.talnoro.utils.throwable.GHException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Oracle-specific DbWorkItem; m_dbPool comes from the superclass and supplies a fresh connection
 * per call.
 */
public class OracleDbWorkItem extends DbWorkItem {

    OracleDbWorkItem(DbKeyManager keyMgr, DataSource pool) {
        super(keyMgr, pool);
    }

    /**
     * retParamIdx must be one past the last bind marker in sql, because the RETURNING marker is
     * appended after them; an insert with one value marker therefore uses index 2.
     */
    private CallableStatement prepareCallable(Connection conn, String sql, int retParamIdx) throws SQLException {
        // Callers pass a bare INSERT without a trailing semicolon, since the "returning id into ?"
        // text is appended directly after it.
        CallableStatement stmt = conn.prepareCall("begin " + sql + " returning id into ?; end;");
        stmt.registerOutParameter(retParamIdx, Types.INTEGER);
        return stmt;
    }

    /**
     * Inserts a 'Distributed Test' history record, adding the agent first if it is not known yet.
     * @param dt_fk foreign key to distributed run
     * @param agentURL URL of the agent that ran the test
     */
    @Override
    protected Long getNextDtHistoryID(long dt_fk, String agentURL) throws GHException {
        PreparedStatement stmt = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            // Stays -1 only until one of the two branches below assigns the agent's real key.
            long agentFK = -1;

            conn = m_dbPool.getConnection();
            stmt = conn.prepareStatement("select id from agent where url = ?");
            stmt.setString(1, agentURL);

            rs = stmt.executeQuery();

            // A known agent URL reuses its existing id, so agent rows are shared across history
            // records.
            if (rs.next()) {
                agentFK = rs.getLong(1);

                // Both statements are closed before stmt is reassigned, so the lookup statement is
                // not left open.
                rs.close();
                stmt.close();
            } else {
                rs.close();
                stmt.close();

                String qry = "insert into agent(id, url ) values(agent_seq.nextval, ?)";

                // The agent insert binds one value, so its generated id arrives in OUT parameter
                // 2.
                stmt = prepareCallable(conn, qry, 2);
                stmt.setString(1, agentURL);
                stmt.execute();

                // The cast is needed because stmt is typed as PreparedStatement so it can hold
                // both kinds of statement.
                agentFK = ((CallableStatement)stmt).getLong(2);
                stmt.close();
            }

            String qry = "insert into dt_history(id, agent_id, dt_id) values(dt_history_seq.nextval, ?, ?)";
            // Two value markers here, so the generated history id is read from OUT parameter 3.
            stmt = prepareCallable(conn, qry, 3);
            stmt.setLong(1, agentFK);
            stmt.setLong(2, dt_fk);
            stmt.executeUpdate();

            return new Long(((CallableStatement)stmt).getLong(3));

        } catch (Exception e) {
            throw new GHException("Failed to save 'Distributed Test' history record", e);
        } finally {
            // Closing a statement that is already closed has no effect in JDBC, so this is
            // harmless after the explicit closes above.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    @Override
    protected long getNextDtID(final Future<Long> execution_id, final String name) throws Exception {
        Connection conn = null;
        CallableStatement stmt = null;
        try {
            try {
                conn = m_dbPool.getConnection();
                // The two binds are execution_id and name, so the generated dt id is OUT parameter
                // 3.
                stmt = prepareCallable(conn, "insert into dt(id, execution_id, name) values(dt_seq.nextval, ?, ?)", 3);
                // Future.get waits until the execution id is available and rethrows any failure
                // from computing it.
                stmt.setObject(1, execution_id.get());
                stmt.setString(2, name);
                stmt.executeUpdate();
                return stmt.getLong(3);
            } catch (SQLException ex) {
                // Only a SQLException whose error code is 1 and that SQLUtils classifies as an
                // integrity-constraint violation is swallowed; any other error propagates to the
                // caller.
                if (ex.getErrorCode() != 1 || !SQLUtils.isIntegrityConstraintViolation(ex)) {
                    throw ex;
                }
            } finally {
                // The insert statement is closed before the lookup runs, while the connection
                // stays open for getDtID.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
            }
            // the record already exists, so look up its id
            return getDtID(conn, execution_id.get(), name);
        } finally {
            // The connection is closed on every path: after a successful insert, after the lookup,
            // or when an exception propagates.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Returns the id of the dt row matching the execution id and name, or null when no row
     * matches; it leaves the supplied connection open for the caller to close.
     */
    private Long getDtID(Connection conn, final long execution_id, final String name) throws SQLException, GHException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("select id from dt where execution_id = ? and name = ?");
            stmt.setLong(1, execution_id);
            stmt.setString(2, name);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }
            return rs.getLong(1);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

}

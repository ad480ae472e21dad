/*
 * Records test-run results as rows in a relational results database through JDBC. Most writes are
 * wrapped in a ConnectionProvided task and submitted to m_operationsExecutor. Callers get back
 * Futures that hold generated primary keys. Later tasks call get() on those Futures, which makes
 * dependent inserts wait for the rows they point to: an action_execution row waits for its action
 * row and its parent execution row. A lookup-then-insert pattern recurs throughout. Select by a
 * unique column, insert only when nothing is found, and return the id. Action keys are also cached
 * per descriptor in actionKeys.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.DbAgentStatsWorkItem;
import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.DbWorkItem;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.plotting.io.JDBCChartWriterDAO;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.sql.SQLUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The constructor is package-private, so only classes in this package can extend this writer.
 */
public abstract class BasicResultsWriter extends AbstractResultsWriter{

	/**
	 * Looks up or creates a row on the caller's connection. Only keys[0] is bound into the select,
	 * but every key is bound, in order, into the insert. For example, getNextProjectPk passes
	 * (projectUUID, projectName): it selects by the UUID and inserts both values. The insert must
	 * be able to return generated keys.
	 */
	protected static long X_getPkOrInsert(Connection conn, String select, String insert, String... keys) throws SQLException {
		PreparedStatement pstmt = null;
		PreparedStatement insrt = null;

		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setString(1, keys[0]);
			ResultSet r = pstmt.executeQuery();
			try {
				if (r.next())
					return r.getLong(1);
			} catch (SQLException e) {
				Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, null, e);
				throw e;
			} finally {
				// The result set is closed on both the found path and the failing path, before the
				// insert statement is prepared.
				r.close();
			}
			// This is reached only when the select returned no row.
			insrt = conn.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
			for (int i = 0; i < keys.length; ++i) {
				insrt.setString(i+1, keys[i]);
			}
			insrt.execute();
			return X_getReturnKey(insrt);
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			if (insrt != null) {
				insrt.close();
			}
		}
	}

	/**
	 * Reads column 1 of the first generated-key row. The statement must have been prepared with
	 * RETURN_GENERATED_KEYS. If the driver returns no key row, this throws rather than returning a
	 * default.
	 */
	private static long X_getReturnKey(PreparedStatement stmt) throws SQLException {
		ResultSet r = null;
		try {
			r = stmt.getGeneratedKeys();
			if (r.next()) {
				return r.getLong(1);
			}
			throw new SQLException("Failed to retrieve GeneratedKey after insert.");
		} finally {
			if (r != null) r.close();
		}
	}

	@Override
	public void addAgentStats(AgentDBStats agentDbStats) {
		// Agent and measurement statistics are handed off as prebuilt work items that share the
		// key manager and pool. The Futures from submit are not kept, so these calls return before
		// the rows are written.
		final DbAgentStatsWorkItem item = new MySQLDbAgentStatsWorkItem(m_keyMgr, m_dbPool, agentDbStats);
		m_operationsExecutor.submit(item);
	}

	@Override
	public void addMeasurementStats(
		long timestamp,
		long scenarioExecutionId, 
		List<NameValuePair<String, String>> metaData,
		List<NameValueType<String, Object>> stats) {
		m_operationsExecutor.submit(new MySQLDbMeasurementStatsWorkItem(m_keyMgr, m_dbPool, timestamp,
				scenarioExecutionId, metaData, stats));
	}

	@Override
	public Future<Object> getNextActionExecutionPk(final Future<Object> parent, final GHTesterAction testAction, IApplicationItem item) {

		// saveAction is called first so that its Future exists before this task runs. It is null
		// when the action or its descriptor is null, and action_id is then written as NULL.
		final Future<Object> actionKey = saveAction(testAction, item);

		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				String query = "insert into action_execution(action_id, parent_id) values(?, ?)";

				try {
					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					if (actionKey == null) {
						pstmt.setNull(1, Types.NUMERIC);
					} else {
						// get() blocks this task until the action row's key is available.
						// parent.get() likewise waits for the enclosing execution's key.
						pstmt.setObject(1, actionKey.get());
					}
					if (parent == null) {
						pstmt.setNull(2, Types.NUMERIC);
					} else {
						pstmt.setObject(2, parent.get());
					}
					pstmt.execute();
					return  X_getReturnKey(pstmt);
				} catch (SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
			}
		});
	}

	@Override
	protected Object getNextApplicationItemTypePk(Connection conn, String type)
			throws SQLException, GHException {

		// Runs synchronously on the given connection, unlike the Future-returning variants.
		return X_getPkOrInsert(
				conn,
				"select id from appmodeltype where uniqueid = ?",
				"insert into appmodeltype(uniqueid) values(?)", type);
	}

	@Override
	public Future<Long> getNextDistributedTestPk(Future<Long> ptPK, String name, String url) {
		DbWorkItem wi = new MySQLDbWorkItem(m_keyMgr, m_dbPool);
		// The DT_START work item receives the parent test's key Future together with the name and
		// URL.
		wi.setParams(DbWorkItem.ItemType.DT_START, ptPK, name, url);
		return m_operationsExecutor.submit(wi);
	}

	@Override
	protected Future<Object> getNextExecutionPk(final Future<Object> rootId, final Future<Object> parentExecId,
			final Future<Object> environment, final long start) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				final String query = "INSERT INTO execution(parent_id, start_time, root_id, environment) values(?, ?, ?, ?)";

				try {
					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);

					// A null parentExecId marks a top-level execution: parent_id and root_id are
					// both NULL, and rootId is never read. Otherwise both are taken from their
					// Futures. The environment Future is always read, so it must not be null.
					if (parentExecId == null) {
						pstmt.setNull(1, java.sql.Types.NUMERIC);
						pstmt.setNull(3, java.sql.Types.NUMERIC);
					} else {
						pstmt.setObject(1, parentExecId.get());
						pstmt.setObject(3, rootId.get());
					}
					pstmt.setLong(2, start);
					pstmt.setObject(4, environment.get());
					pstmt.execute();
					return X_getReturnKey(pstmt);
				} catch (SQLException e) {
					Logger.getLogger(BasicResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
			}
		});
	}

	@Override
	protected Future<Object> getNextIterHistoryPk(final Long m_dtPK,
			final long m_iterationNum, final long m_tdRowNum,
			final long m_start, final long m_end, final long m_duration,
			final int m_result) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				final String query = "insert into iter_history(dt_hist_id, it_num, td_row_num, start_time, end_time, duration, result) values(?, ?, ?, ?, ?, ?, ?)";

				try {
					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					// m_dtPK is auto-unboxed by setLong, so it must not be null.
					pstmt.setLong(1, m_dtPK);
					pstmt.setLong(2, m_iterationNum);
					pstmt.setLong(3, m_tdRowNum);
					pstmt.setLong(4, m_start);
					pstmt.setLong(5, m_end);
					pstmt.setLong(6, m_duration);
					// The int result is widened to long for binding.
					pstmt.setLong(7, m_result);
					pstmt.execute();
					return X_getReturnKey(pstmt);
				} catch (SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
			}
		});
	}

	@Override
	protected long getNextProjectPk(Connection conn, String projectUUID, String projectName) throws SQLException, GHException {
		return X_getPkOrInsert(
				conn,
				"select id from project where uniqueid = ?",
				"insert into project(uniqueid, name) values(?, ?)", projectUUID, projectName);
	}

	@Override
	protected Future<Object> getNextStatusPk(JobState result) {
		// Uses the asynchronous wrapper below. The status is keyed on JobState.toKey(result),
		// matched against the display column.
		return X_getPkOrInsert("select id from status where display = ?", "insert into status(display) values(?)", JobState.toKey(result));
	}

	/**
	 * This is protected and overridable, so a subclass can supply a different insert statement;
	 * the one parameter must remain the transaction name.
	 */
	protected String getNextTransactionPkInsertSQL() {
		return "INSERT INTO transaction(name) VALUES(?)";
	}

	@Override
	protected Future<Object> getNextTransactionPk(final DbKeyManager keyMgr,
			final String transactionName) {

		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {

				PreparedStatement pstmt = null;
				final String query = getNextTransactionPkInsertSQL();

				try {

					// The id is resolved in three stages: the in-memory key manager (-1 means not
					// cached), then the database lookup overload, then a fresh insert whose key is
					// cached under "transaction".
					long transactionId = keyMgr.get("transaction", transactionName);
					if(transactionId != -1) {
						return transactionId;
					}

					transactionId = getNextTransactionPk(keyMgr, conn, transactionName);
					if(transactionId != -1) {
						return transactionId;
					}

					pstmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					pstmt.setString(1, transactionName);
					pstmt.execute();
					transactionId = X_getReturnKey(pstmt);
					keyMgr.put("transaction", transactionId, transactionName);
					return transactionId;
				} catch (SQLException e) {
					// Error code 1 with an integrity-constraint violation means a row with this
					// name already exists. The lookup is retried, and if it still yields -1, the
					// error is logged and rethrown.
					if (e.getErrorCode() == 1 && SQLUtils.isIntegrityConstraintViolation(e)) {
						long transactionId = getNextTransactionPk(keyMgr, conn, transactionName);
						if(transactionId != -1) {
							return transactionId;
						}
					}

					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}
			}
		});
	}

	@Override
	protected void saveTransHistory(final Future<Object> iteration,
			final Future<Object> transID, final long m_tranStart, final long m_tranEnd,
			final long m_tranDuration, final int m_tranResult) {
		// Waits on both the iteration and transaction Futures. No key is needed from this insert,
		// so the statement is prepared without RETURN_GENERATED_KEYS and the task returns null.
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				final String query = "insert into trans_history(iter_hist_id, trans_id, start_time, end_time, duration, result) values(?, ?, ?, ?, ?, ?)";
				try {
					pstmt = conn.prepareStatement(query);
					pstmt.setObject(1, iteration.get());
					pstmt.setObject(2, transID.get());
					pstmt.setLong(3, m_tranStart);
					pstmt.setLong(4, m_tranEnd);
					pstmt.setLong(5, m_tranDuration);
					pstmt.setLong(6, m_tranResult);
					pstmt.execute();
				} catch (SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, null, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}

				return null;
			}
		});
	}

	/**
	 * Returns one Future per action descriptor, cached in actionKeys, so repeated actions with the
	 * same descriptor submit only one task. It returns null when the action or its descriptor is
	 * null. The cache is read and written on the calling thread, not inside the task.
	 */
	private Future<Object> saveAction(GHTesterAction action, IApplicationItem item) {
		ActionDefinitionDescriptor d = null;
		Future<Object> result = null;
		if (action != null && ((d = action.getDescriptor()) != null)) {
			if ((result = actionKeys.get(d)) != null) {
				return result;
			}
			// getNextApplicationItemPk throws MissingResourceException on a null item. That means
			// an action with a descriptor but no item fails here, on the caller's thread.
			final Future<Object> appModelItem = getNextApplicationItemPk(item);
			final String type = d.getTechnicalDescription();
			final String actionType = d.getDisplayType();
			final String uniqueId = d.getID();

			result = m_operationsExecutor.submit(new ConnectionProvided<Object>() {
				@Override
				public Object call(Connection conn) throws Exception {
					PreparedStatement pstmt = null;
					ResultSet rset = null;
					PreparedStatement pc = null;
					try {
						// An existing action is matched on its application item and descriptor ID.
						// Otherwise its action type is found or created from the display type, and
						// the new action's display column gets the technical description, passed
						// through trunc for table "action", column "display".
						pstmt = conn.prepareStatement("select id from action where appmodelitem_id = ? and uniqueid = ?");
						pstmt.setObject(1, appModelItem.get());
						pstmt.setString(2, uniqueId);
						rset = pstmt.executeQuery();
						if (rset.next()) {
							return rset.getLong(1);
						}
						
						Object obj = X_getPkOrInsert(conn, "select id from actiontype where uniqueid = ?",
						    "insert into actiontype( uniqueid ) values ( ? )",
						    actionType);

						pc = conn.prepareStatement(
						    "INSERT INTO action (appmodelitem_id,uniqueid,actiontype_id,display) VALUES(?,?,?,?)",
						    Statement.RETURN_GENERATED_KEYS);
						pc.setObject(1, appModelItem.get());
						pc.setString(2, uniqueId);
						pc.setObject(3, obj);
						pc.setString(4, trunc(conn, type, "action", "display", false));
						pc.execute();
						return X_getReturnKey(pc);
					} catch (SQLException e) {
						Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, null, e);
						throw e;
					} finally {
						if (pstmt != null) {
							pstmt.close();
						}
						if (rset != null) {
							rset.close();
						}
						if (pc != null) {
							pc.close();
						}
					}
				}
			});

			// The Future is cached right after submission, before the row exists, so later callers
			// share the same pending key.
			actionKeys.put(d, result);
		}
		return result;
	}

	@Override
	public void saveActionExecution(final Future<Object> execId,
	    final DefaultLogNode received, final Iterable<ConsoleEvent> console) {
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				final String query = "UPDATE action_execution SET received = ?, console = ? WHERE id = ?";
				try {
					pstmt = conn.prepareStatement(query);
					// Elements named "a3Message" are pruned from the log node according to the
					// result logging level, before its text is stored as UTF-8 bytes. The node
					// must be a SpanAdapter at runtime, or the cast throws.
					if (received != null) {
						removeElementFromLogNodeBasedOnLoggingLevel(received,
						    "a3Message", getResultLoggingLevel());
						byte[] bytes = ((SpanAdapter) received).getText().getBytes("UTF-8");
						pstmt.setBytes(1, bytes);
					} else {
						pstmt.setNull(1, Types.BLOB);
					}
					
					// A null serialization result is stored as a NULL blob rather than as an empty
					// array.
					byte[] bytes = ConsoleEventFactory.serialize(console);
					
					if (bytes != null) {
						pstmt.setBytes(2, bytes);
					}
					else {
						pstmt.setNull(2, Types.BLOB);
					}
					// Updates the action_execution row created by getNextActionExecutionPk, whose
					// key is in execId.
					pstmt.setObject(3, execId.get());
					pstmt.execute();
				} catch (SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, null, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
				}

				return null;
			}
		});
	}

	@Override
	public Future<Object> getNextApplicationItemPk(final IApplicationItem item) {
		if (item == null) {
			throw new MissingResourceException(GHMessages.BasicResultsWriter_missingResource,
					IApplicationItem.class.getName(), "");
		}
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement ps = null;
				PreparedStatement pi = null;
				String query = "SELECT id FROM appmodelitem " +
						"WHERE uniqueid = ? and project_id = ?";
				try {
					ps = conn.prepareStatement(query);
					Deque<IApplicationItem> items = new LinkedList<IApplicationItem>();
					// findRoot walks up from the item to the first stored ancestor, pushing each
					// missing item onto the deque head, so iteration runs top-down. Example: C's
					// parent is B, B's parent is A, and only A is stored, with id 7. The deque
					// becomes [B, C] and the key is 7. B is inserted with parent 7 and gets key 8,
					// then C is inserted with parent 8, and C's key is returned.
					Object key = findRoot(ps, item, items);
					if (items.size() > 0) {
						query = "insert into appmodelitem(parent_id, appmodeltype_id, project_id, uniqueid, display) "+
								"values( ?, ?, ?, ?, ?)";
						pi = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
						for (IApplicationItem p : items) {
							// A null key means no ancestor was stored, so the topmost item is
							// inserted with a NULL parent_id.
							if (key == null) {
								pi.setNull(1, Types.NUMERIC);
							} else {
								pi.setObject(1, key);
							}
							pi.setObject(2, getApplicationItemTypePk(conn, p.getType()));
							pi.setObject(3, getProjectPk());
							pi.setObject(4, p.getID());
							pi.setString(5, p.getName());
							pi.execute();
							// Each generated key becomes the parent_id of the next item in the
							// deque.
							key = X_getReturnKey(pi);
							pi.clearParameters();
						}
					}
					// If the item itself was already stored, the deque is empty and its existing
					// id is returned unchanged.
					return key;
				} catch (SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if (ps != null) {
						ps.close();
					}
					if (pi != null) {
						pi.close();
					}
				}

			}

			// This recurses once per unstored item, plus once for the first stored ancestor. It
			// reuses the one select statement, so parameters are cleared before each recursive
			// call.
			private Object findRoot(PreparedStatement ps, IApplicationItem p, Deque<IApplicationItem> insert) throws SQLException {
				ps.setString(1, p.getID());
				ps.setObject(2, getProjectPk());
				ResultSet r = ps.executeQuery();
				try {
					if (r.next()) {
						return r.getLong(1);
					}
				} finally {
					if (r != null) {
						r.close();
					}
				}
				insert.push(p);
				if (p.getParent() == null) {
					return null;
				}
				ps.clearParameters();
				return findRoot(ps, p.getParent(), insert);
			}
		});
	}

	@Override
	protected Future<Object> saveScenario(final String name, final String scenarioID, IApplicationItem item) {
		// Submitted first so the scenario task can wait on the application item's key.
		final Future<Object> appModelItemPk = getNextApplicationItemPk(item);

		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				PreparedStatement pstmt = null;
				ResultSet rset = null;
				PreparedStatement pinsert = null;
				try {
					// check for an existing scenario
					String oqueryText = "SELECT id FROM scenario WHERE appmodelitem_id = ? AND uniqueid = ? AND display = ?";
					pstmt = conn.prepareStatement(oqueryText);
					// The name is truncated once and used for both the lookup and the insert, so a
					// stored truncated name still matches on later calls. A scenario with a
					// changed display name gets a new row.
					String truncatedScenarioName = trunc(conn, name, "SCENARIO", "DISPLAY", true);

					pstmt.setObject(1, appModelItemPk.get());
					pstmt.setString(2, scenarioID);
					pstmt.setString(3, truncatedScenarioName);
					rset = pstmt.executeQuery();
					if (rset.next()) {
						return rset.getLong(1);
					}
					// Now do insert
					String iqueryText = "INSERT INTO scenario (display,uniqueid,appmodelitem_id) VALUES(?,?,?)";
					pinsert = conn.prepareStatement(iqueryText, Statement.RETURN_GENERATED_KEYS);
					pinsert.setString(1, truncatedScenarioName);
					pinsert.setString(2, scenarioID);
					pinsert.setObject(3, appModelItemPk.get());
					pinsert.execute();
					return X_getReturnKey(pinsert);
				} catch (SQLException e) {
					Logger.getLogger(OracleResultsWriter.class.getName()).log(Level.SEVERE, null, e);
					throw e;
				} finally {
					if (pstmt != null) {
						pstmt.close();
					}
					if (rset != null) {
						rset.close();
					}
					if (pinsert != null) {
						pinsert.close();
					}
				}
			}
		});
	}

	@Override
	public void saveProbeConfig(final Future<Object> executionId,
			final Config probeConfig) {

		// The configuration is stored as its toString form against the execution's key. A failure
		// to close the statement is logged and not rethrown.
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {

				PreparedStatement stmt = null;
				final String query = "INSERT INTO probe_config( execution_id, config ) VALUES( ?, ? )";
				try {
					stmt = conn.prepareStatement(query);
					stmt.setObject(1, executionId.get());
					stmt.setString(2, probeConfig.toString());
					stmt.executeUpdate();
				} catch(SQLException e) {
					Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
					throw e;
				} finally {
					if( stmt != null ) {
						try {
							stmt.close();
						} catch (SQLException e) {
							Logger.getLogger(DbWorkItem.class.getName()).log(Level.SEVERE, null, e);
						}
					}
				}

				return null;
			}
		});
	}

	/**
	 * Asynchronous single-key form of the lookup-or-insert helper, run on an executor-provided
	 * connection.
	 */
	private Future<Object> X_getPkOrInsert(final String select, final String insert, final String key) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection conn) throws Exception {
				return X_getPkOrInsert(conn, select, insert, key);
			}
		});
	}

	BasicResultsWriter(DataSource dataSouce, String projectUUID, String projectName) throws GHException {
		super(dataSouce, projectUUID, projectName);
	}

	@Override
	public ChartWriterDAO getChartWriter(ChartManager chartManager) {
		// persist is synchronous: it submits the write and waits on get(). An interruption becomes
		// a ChartIOException, and an execution failure becomes a ChartIOException wrapping the
		// task's cause.
		return new JDBCChartWriterDAO(chartManager) {

			@Override
			public boolean exists(String string) throws ChartIOException {
				return existsChartNamed(string);
			}

			@Override
			public void persist(final boolean replace, final String name, final Object executionID) throws ChartIOException {

				try {
					m_operationsExecutor.submit(new ConnectionProvided<Object>() {

						@Override
						public Object call(Connection conn) throws Exception {

							String query = null;
							// Both statements bind their parameters in the same order: execution,
							// data, two images, name, project. The update matches on chart name
							// and project, and the insert creates that pairing.
							if (replace) {
								query = "update perform_charts set EXECUTION_ID = ?, DATA = ?, IMAGE1 = ?, IMAGE2 = ? where CHART_NAME = ? and PROJECT_ID = ?";
							} else {
								query = "insert into perform_charts(EXECUTION_ID, DATA, IMAGE1, IMAGE2, CHART_NAME, PROJECT_ID) values (?,?,?,?,?,?)";
							}
							PreparedStatement ps = null;
							try {
								ps = conn.prepareStatement(query);
								ps.setObject(1, executionID);
								// The chart state and the bigImage and smallImage fields come from
								// JDBCChartWriterDAO, and are read when the task runs.
								ps.setString(2, saveState().saveToStringBuffer().toString());
								setImage(ps, 3, bigImage);
								setImage(ps, 4, smallImage);
								ps.setString(5, name);
								ps.setObject(6, getProjectPk());
								ps.executeUpdate();
							} catch (SQLException e) {
								Logger.getLogger(MySQLResultsWriter.class.getName()).log(Level.SEVERE, query, e);
								throw e;
							} finally {
								try {
									if (ps != null) {
										ps.close();
									}
								} catch (SQLException e) {
									Logger.getLogger(BasicResultsWriter.class.getName()).log(Level.SEVERE, null, e);
								}
							}

							return null;
						}

					}).get();
				} catch (InterruptedException e) {
					throw new ChartIOException(e);
				} catch (ExecutionException e) {
					throw new ChartIOException(e.getCause());
				}
			}

			// A null image is written as a NULL blob; otherwise the bytes come from getImageData.
			private void setImage(PreparedStatement ps, int slot, BufferedImage image) throws SQLException {
				if (image == null) {
					ps.setNull(slot, Types.BLOB);
				} else {
					byte[] idata = getImageData(image);
					ps.setBytes(slot, idata);
				}
			}

		};
	}

}

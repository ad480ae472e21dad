package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.performance.db.DbKeyManager;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.plotting.io.ChartIOException;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.throwable.GHException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The base of the results-database writers. Every write is queued as a task on one thread,
 * m_operationsExecutor, in the order the calls are made, so a task may wait on the key Future of
 * any task queued before it. The vendor subclasses supply the statements that differ (how keys are
 * generated, column sizes, the root id update); this class holds what they share: the project key,
 * the cached keys, the execution records, batching and the application-model sync.
 */
public abstract class AbstractResultsWriter implements ResultsWriter {

	private static final Logger LOGGER = Logger.getLogger(AbstractResultsWriter.class.getName());

	protected final DbKeyManager m_keyMgr = new DbKeyManager();
	protected final DataSource m_dbPool;
	protected final ThreadPoolExecutor m_operationsExecutor;
	/**
	 * The action key of each descriptor, kept as the Future so that repeated actions share one
	 * lookup even before it completes.
	 */
	protected final Map<ActionDefinitionDescriptor, Future<Object>> actionKeys = new ConcurrentHashMap<ActionDefinitionDescriptor, Future<Object>>();

	private final Long m_projectPk;
	private final Map<String, Future<Object>> m_statusKeys = new ConcurrentHashMap<String, Future<Object>>();
	private final List<String> m_writerErrors = Collections.synchronizedList(new ArrayList<String>());
	private volatile ResultLoggingLevel m_resultLoggingLevel = ResultLoggingLevel.FULL;
	private volatile boolean m_levelFromCommandLine;
	private volatile boolean m_levelFixed;

	// Used only on the executor's thread.
	private Connection m_batchConnection;
	private int m_batchSize;
	private int m_batchCount;

	/**
	 * A task that runs with a connection: the batch connection while batching, otherwise one taken
	 * from the pool and closed afterwards.
	 */
	protected abstract class ConnectionProvided<T> implements Callable<T> {

		public abstract T call(Connection cn) throws Exception;

		@Override
		public final T call() throws Exception {
			if (m_batchConnection != null) {
				final T result = call(m_batchConnection);
				if (++m_batchCount >= m_batchSize) {
					m_batchConnection.commit();
					m_batchCount = 0;
				}
				return result;
			}
			final Connection cn = m_dbPool.getConnection();
			try {
				return call(cn);
			} finally {
				cn.close();
			}
		}
	}

	protected AbstractResultsWriter(DataSource db, String projectUUID, String projectName) throws GHException {
		m_dbPool = db;
		try {
			final Connection cn = db.getConnection();
			try {
				m_projectPk = Long.valueOf(getNextProjectPk(cn, projectUUID, projectName));
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			throw new GHException("Failed to get the project record from the results database", e);
		}
		m_operationsExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			final Thread t = new Thread(r, "Results writer " + projectName);
			t.setDaemon(true);
			return t;
		}) {
			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				// Tasks run as FutureTasks, which keep their failure; it is collected here so that
				// getWriterErrors reports it even when nobody reads the Future.
				if (t == null && r instanceof Future<?> && ((Future<?>) r).isDone() && !((Future<?>) r).isCancelled()) {
					try {
						((Future<?>) r).get();
					} catch (ExecutionException e) {
						t = e.getCause();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				if (t != null) {
					m_writerErrors.add(String.valueOf(t.getMessage() != null ? t.getMessage() : t));
				}
			}
		};
	}

	// ---- what each database does its own way

	protected abstract Integer getColumnLength(Connection cn, String table, String column) throws SQLException;

	/**
	 * An update that sets root_id of every execution with a parent but no root_id.
	 */
	protected abstract String getSqlForPopulatingRootId();

	protected abstract Object getNextApplicationItemTypePk(Connection cn, String type) throws SQLException, GHException;

	protected abstract Future<Object> getNextExecutionPk(Future<Object> rootExecId, Future<Object> parentExecId, Future<Object> environment, long start);

	protected abstract Future<Object> getNextIterHistoryPk(Long dtPk, long iterationNum, long tdRowNum, long start, long end, long duration, int result);

	protected abstract long getNextProjectPk(Connection cn, String projectUUID, String projectName) throws SQLException, GHException;

	protected abstract Future<Object> getNextStatusPk(JobState state);

	protected abstract Future<Object> getNextTransactionPk(DbKeyManager keyMgr, String transactionName);

	protected abstract void saveTransHistory(Future<Object> iteration, Future<Object> transId, long start, long end, long duration, int result);

	protected abstract Future<Object> saveScenario(String scenarioName, String scenarioId, IApplicationItem owner);

	// ---- helpers for the subclasses

	protected String getNextTransactionPkSelectSQL() {
		return "select id from transaction where name = ?";
	}

	/**
	 * Looks the transaction up by name, caching a found key. Returns -1 when there is none.
	 */
	protected long getNextTransactionPk(DbKeyManager keyMgr, Connection cn, String transactionName) throws SQLException {
		final PreparedStatement stmt = cn.prepareStatement(getNextTransactionPkSelectSQL());
		try {
			stmt.setString(1, transactionName);
			final ResultSet rs = stmt.executeQuery();
			try {
				if (rs.next()) {
					final long id = rs.getLong(1);
					keyMgr.put("transaction", id, transactionName);
					return id;
				}
				return -1;
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * The key of an application item type, from the key cache or else from the database.
	 */
	protected Object getApplicationItemTypePk(Connection cn, String type) throws SQLException, GHException {
		final long cached = m_keyMgr.get("appmodeltype", type);
		if (cached != -1) {
			return cached;
		}
		final Object pk = getNextApplicationItemTypePk(cn, type);
		m_keyMgr.put("appmodeltype", ((Number) pk).longValue(), type);
		return pk;
	}

	/**
	 * The encoding in which getColumnLength counts a column's bytes.
	 */
	protected Charset getTruncationEncoding() {
		return StandardCharsets.UTF_8;
	}

	/**
	 * Cuts value to what table.column holds, counted in bytes of getTruncationEncoding(), without
	 * splitting a character.
	 *
	 * @param logTruncation whether a cut is logged
	 */
	protected String trunc(Connection cn, String value, String table, String column, boolean logTruncation) throws SQLException {
		if (value == null) {
			return null;
		}
		final Integer length = getColumnLength(cn, table, column);
		if (length == null) {
			return value;
		}
		final CharsetEncoder encoder = getTruncationEncoding().newEncoder();
		final CharBuffer in = CharBuffer.wrap(value);
		final ByteBuffer out = ByteBuffer.allocate(length.intValue());
		if (!encoder.encode(in, out, true).isOverflow()) {
			return value;
		}
		final String cut = value.substring(0, in.position());
		if (logTruncation) {
			LOGGER.log(Level.WARNING, "Value for {0}.{1} truncated to {2} bytes: {3}", new Object[] {table, column, length, cut});
		}
		return cut;
	}

	protected boolean isDbNull(String str) {
		return str == null;
	}

	/**
	 * At SUMMARY level, the named element is taken out of the log before it is stored.
	 */
	protected void removeElementFromLogNodeBasedOnLoggingLevel(DefaultLogNode node, String elementName, ResultLoggingLevel level) {
		if (node instanceof SpanAdapter && level == ResultLoggingLevel.SUMMARY) {
			((SpanAdapter) node).removeElement(elementName);
		}
	}

	protected boolean existsChartNamed(String chartName) throws ChartIOException {
		try {
			return m_operationsExecutor.submit(new ConnectionProvided<Boolean>() {
				@Override
				public Boolean call(Connection cn) throws Exception {
					final PreparedStatement stmt = cn.prepareStatement("SELECT COUNT(*) FROM perform_charts WHERE CHART_NAME = ? AND PROJECT_ID = ?");
					try {
						stmt.setString(1, chartName);
						stmt.setObject(2, getProjectPk());
						final ResultSet rs = stmt.executeQuery();
						try {
							return rs.next() && rs.getLong(1) > 0;
						} finally {
							rs.close();
						}
					} finally {
						stmt.close();
					}
				}
			}).get();
		} catch (InterruptedException e) {
			throw new ChartIOException(e);
		} catch (ExecutionException e) {
			throw new ChartIOException(e.getCause());
		}
	}

	/**
	 * Queues one statement; a Future among the parameters is replaced by its value when it runs.
	 */
	private Future<Object> update(final String sql, final Object... params) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				final PreparedStatement stmt = cn.prepareStatement(sql);
				try {
					for (int i = 0; i < params.length; i++) {
						Object value = params[i];
						if (value instanceof Future<?>) {
							value = ((Future<?>) value).get();
						}
						if (value == null) {
							stmt.setNull(i + 1, Types.NUMERIC);
						} else {
							stmt.setObject(i + 1, value);
						}
					}
					return stmt.executeUpdate();
				} catch (SQLException e) {
					LOGGER.log(Level.SEVERE, sql, e);
					throw e;
				} finally {
					stmt.close();
				}
			}
		});
	}

	private static Future<Object> done(Object value) {
		return CompletableFuture.completedFuture(value);
	}

	private Future<Object> itemPk(IApplicationItem item) {
		return item == null ? done(null) : getNextApplicationItemPk(item);
	}

	private Future<Object> statusPk(JobState state) {
		return m_statusKeys.computeIfAbsent(JobState.toKey(state), key -> getNextStatusPk(state));
	}

	private Future<Object> nextExecutionPk(Future<Object> root, Future<Object> parent, IApplicationItem environment, long start) {
		// A child whose root is not known gets a NULL root_id, which getSqlForPopulatingRootId fills.
		return getNextExecutionPk(root == null ? done(null) : root, parent, itemPk(environment), start);
	}

	private Future<Object> detailExecution(IApplicationItem resource, IApplicationItem environment, Future<Object> root, Future<Object> parent, long start) {
		final Future<Object> executionPk = nextExecutionPk(root, parent, environment, start);
		update("INSERT INTO detail_execution(execution_id, appmodelitem_id, username) VALUES(?, ?, ?)", executionPk, itemPk(resource), CurrentUser.getInstance().getUserName());
		return executionPk;
	}

	// ---- ResultsWriter

	@Override
	public Long getProjectPk() {
		return m_projectPk;
	}

	@Override
	public Future<Object> getNextScenarioExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
			Future<Object> parentExecution, String uniqueIdentifier, String scPk, long startTime) {
		final Future<Object> executionPk = nextExecutionPk(rootExecution, parentExecution, environment, startTime);
		update("INSERT INTO scenario_execution(execution_id, scenario_id) VALUES(?, ?)", executionPk, saveScenario(uniqueIdentifier, scPk, originalCallingResource));
		return executionPk;
	}

	@Override
	public Future<Object> getNextTestExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
			Future<Object> parentExecution, long startTime) {
		return detailExecution(originalCallingResource, environment, rootExecution, parentExecution, startTime);
	}

	@Override
	public Future<Object> getNextStubExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
			Future<Object> parentExecution, long startTime) {
		return detailExecution(originalCallingResource, environment, rootExecution, parentExecution, startTime);
	}

	@Override
	public Future<Object> getNextPerformanceExecutionPk(IApplicationItem scenario, IApplicationItem environment, long startTime) {
		final Future<Object> executionPk = nextExecutionPk(null, null, environment, startTime);
		update("INSERT INTO perform_execution(execution_id, appmodelitem_id) VALUES(?, ?)", executionPk, itemPk(scenario));
		return executionPk;
	}

	@Override
	public void saveSuiteExecution(Future<Object> executionPk, IApplicationItem suite, Date expiry) {
		update("INSERT INTO suite_execution(execution_id, appmodelitem_id, expiration) VALUES(?, ?, ?)", executionPk, itemPk(suite),
				expiry == null ? null : Long.valueOf(expiry.getTime()));
	}

	@Override
	public void saveTestExecution(Future<Object> executionPk, Future<Object> actionExecutionPk, TestExecutionSummary summary) {
		update("UPDATE detail_execution SET action_execution_id = ?, total_iterations = ?, failed_iterations = ?, failed_count = ? WHERE execution_id = ?",
				actionExecutionPk, summary.getNumOfIterations(), isDbNull(summary.getFailedIterations()) ? null : summary.getFailedIterations(),
				summary.getNumOfFailedIterations(), executionPk);
		update("UPDATE execution SET end_time = ?, status_id = ? WHERE id = ?", summary.getTimeEnd(), statusPk(summary.getStatus()), executionPk);
	}

	@Override
	public void saveStubExecution(Future<Object> executionPk, Future<Object> actionExecutionPk, TestExecutionSummary summary) {
		saveTestExecution(executionPk, actionExecutionPk, summary);
	}

	@Override
	public void saveExecutionTime(Future<Object> executionPk, long endTimestamp, long executionTime, JobState jobState) {
		update("UPDATE execution SET end_time = ?, status_id = ? WHERE id = ?", endTimestamp, statusPk(jobState), executionPk);
	}

	@Override
	public void savePerformanceExecution(Future<Object> pkPerExec, long endTime) {
		update("UPDATE execution SET end_time = ? WHERE id = ?", endTime, pkPerExec);
	}

	@Override
	public void saveDistributedTestData(Long dtfk, long iterNum, long tdRow, long start, long finish, long duration, int iterResult, Collection<TransactionDetail> transactions) {
		final Future<Object> iteration = getNextIterHistoryPk(dtfk, iterNum, tdRow, start, finish, duration, iterResult);
		if (transactions != null) {
			for (TransactionDetail t : transactions) {
				saveTransHistory(iteration, getNextTransactionPk(m_keyMgr, t.m_name), t.m_start, t.m_end, t.m_duration, t.m_result);
			}
		}
	}

	@Override
	public void setLabel(Future<Object> af, String label) {
		update("INSERT INTO execution_label(execution_id, label) VALUES(?, ?)", af, isDbNull(label) ? null : label);
	}

	@Override
	public String getUri(Future<Object> af) {
		if (af == null) {
			return null;
		}
		try {
			return ResultsReader.SCENARIO_EXECUTION_DATA + ":" + af.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			LOGGER.log(Level.SEVERE, null, e.getCause());
			return null;
		}
	}

	@Override
	public Future<Object> getFutureForLong(Long fk) {
		return done(fk);
	}

	@Override
	public boolean willWrite() {
		return true;
	}

	@Override
	public int getNumOfPendingOperations() {
		return m_operationsExecutor.getQueue().size() + m_operationsExecutor.getActiveCount();
	}

	@Override
	public List<String> getWriterErrors() {
		synchronized (m_writerErrors) {
			return new ArrayList<String>(m_writerErrors);
		}
	}

	@Override
	public ResultLoggingLevel getResultLoggingLevel() {
		return m_resultLoggingLevel;
	}

	/**
	 * Once the command line has overridden the level, the first level set is kept and later ones
	 * (from each suite's settings) are ignored.
	 */
	@Override
	public void setResultLoggingLevel(ResultLoggingLevel resultLoggingLevel) {
		if (m_levelFixed) {
			return;
		}
		m_resultLoggingLevel = resultLoggingLevel;
		m_levelFixed = m_levelFromCommandLine;
	}

	@Override
	public void overrideLogLevelFromComandLine(boolean isCommandLineOverride) {
		m_levelFromCommandLine = isCommandLineOverride;
		if (!isCommandLineOverride) {
			m_levelFixed = false;
		}
	}

	/**
	 * Waits until every operation queued before this call has run.
	 */
	@Override
	public void flush() throws InterruptedException {
		try {
			m_operationsExecutor.submit(() -> null).get();
		} catch (ExecutionException e) {
			// a no-op cannot fail
		}
	}

	/**
	 * Fills the executions' root ids, commits any batch and stops the writer thread. Unless
	 * immediate shutdown is permitted, waits until the queued work has been written.
	 */
	@Override
	public void close(boolean permitImmediateShutdown) {
		if (m_operationsExecutor.isShutdown()) {
			return;
		}
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				final Statement stmt = cn.createStatement();
				try {
					// The update touches the whole table, so it runs only when a root is missing.
					final ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM execution WHERE root_id IS NULL AND parent_id IS NOT NULL");
					final boolean missing = rs.next() && rs.getLong(1) > 0;
					rs.close();
					return missing ? stmt.executeUpdate(getSqlForPopulatingRootId()) : 0;
				} finally {
					stmt.close();
				}
			}
		});
		m_operationsExecutor.submit(this::endBatch);
		m_operationsExecutor.shutdown();
		if (!permitImmediateShutdown) {
			try {
				m_operationsExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- batching

	/**
	 * From now on the queued operations share one connection and are committed together, every
	 * batchSize operations and at each commitBatch.
	 */
	public void startBatching(final int batchSize) throws SQLException {
		try {
			m_operationsExecutor.submit(() -> {
				if (m_batchConnection == null) {
					final Connection cn = m_dbPool.getConnection();
					cn.setAutoCommit(false);
					m_batchConnection = cn;
					m_batchCount = 0;
				}
				m_batchSize = batchSize;
				return null;
			}).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SQLException(e);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
		}
	}

	/**
	 * Commits the operations queued so far; batching goes on.
	 */
	public void commitBatch() {
		m_operationsExecutor.submit(() -> {
			if (m_batchConnection != null) {
				m_batchConnection.commit();
				m_batchCount = 0;
			}
			return null;
		});
	}

	private Object endBatch() throws SQLException {
		if (m_batchConnection != null) {
			try {
				m_batchConnection.commit();
			} finally {
				m_batchConnection.close();
				m_batchConnection = null;
			}
		}
		return null;
	}

	// ---- application model sync

	/**
	 * Done when it returns: unlike a move, a rename has no callback that its callers could wait for.
	 */
	@Override
	public void rename(final IApplicationItem item) {
		try {
			update("UPDATE appmodelitem SET display = ? WHERE uniqueid = ? AND project_id = ?", item.getName(), item.getID(), getProjectPk()).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			// logged by update, and kept among the writer's errors
		}
	}

	@Override
	public void move(final IApplicationItem item, final Runnable finalSplJUnitSubmitTask) {
		final Future<Object> parentPk = itemPk(item.getParent());
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				try {
					final PreparedStatement stmt = cn.prepareStatement("UPDATE appmodelitem SET parent_id = ? WHERE uniqueid = ? AND project_id = ?");
					try {
						stmt.setObject(1, parentPk.get());
						stmt.setString(2, item.getID());
						stmt.setObject(3, getProjectPk());
						return stmt.executeUpdate();
					} finally {
						stmt.close();
					}
				} finally {
					if (finalSplJUnitSubmitTask != null) {
						finalSplJUnitSubmitTask.run();
					}
				}
			}
		});
	}

	/**
	 * Compares each item of this project stored in the database with the application model and
	 * hands every one that the model still holds to the handler, with whether its name or its
	 * parent changed and the stored name and parent name.
	 */
	@Override
	public void updateAppmodelitems(IApplicationModel appModel, AppmodelItemUpdateHandler updateHandler) {
		try {
			final Connection cn = m_dbPool.getConnection();
			try {
				final PreparedStatement stmt = cn.prepareStatement("SELECT i.uniqueid, i.display, p.uniqueid, p.display FROM appmodelitem i LEFT JOIN appmodelitem p ON i.parent_id = p.id WHERE i.project_id = ? ORDER BY i.id");
				try {
					stmt.setObject(1, getProjectPk());
					final ResultSet rs = stmt.executeQuery();
					try {
						while (rs.next()) {
							final IApplicationItem item = appModel.getItem(rs.getString(1));
							if (item == null) {
								continue;
							}
							final String oldName = rs.getString(2);
							final String oldParentId = rs.getString(3);
							final IApplicationItem parent = item.getParent();
							final boolean renamed = !Objects.equals(oldName, item.getName());
							final boolean moved = !Objects.equals(oldParentId, parent == null ? null : parent.getID());
							updateHandler.accept(item, renamed, moved, oldName, rs.getString(4));
						}
					} finally {
						rs.close();
					}
				} finally {
					stmt.close();
				}
			} finally {
				cn.close();
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Failed to read the application model items of the results database", e);
			m_writerErrors.add(String.valueOf(e.getMessage()));
		}
	}
}

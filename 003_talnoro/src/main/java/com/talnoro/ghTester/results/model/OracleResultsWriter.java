/*
 * Persists test results to an Oracle database over JDBC. Most methods submit a ConnectionProvided
 * callable to m_operationsExecutor and return at once, handing back a Future of the generated
 * primary key. Other methods take those Futures as parameters and call get() inside their own
 * callables, so a dependent insert waits until its parent row's key exists. Keys come from Oracle
 * sequences through "begin insert ... returning id into ?; end;" blocks with an out parameter. LOB
 * columns are first written as EMPTY_BLOB()/EMPTY_CLOB() and then filled through a "select ... for
 * update" passed to saveLob.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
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
import com.talnoro.jdbc.DbTableUtils;
import com.talnoro.jdbc.DbUtilFactory;
import com.talnoro.jdbc.oracle.OracleTableUtils;
import com.talnoro.sql.SQLUtils;
import com.talnoro.utils.CharacterSets;
import com.talnoro.utils.throwable.GHException;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class OracleResultsWriter extends AbstractResultsWriter {

	/**
	 * Caches column sizes under the key "TABLE.COLUMN" (for example "ACTION.DISPLAY"), so the
	 * database metadata is read at most once per column. It is a concurrent map, so lookups and
	 * puts need no external locking.
	 */
	private final Map<String,Integer> maxLengths = new ConcurrentHashMap<String, Integer>();

	/**
	 * <ol>
	 * <li>Uses select to get PK of matching row.
	 * <li>If row exists returns PK.
	 * <li>If row does not exist uses the insert to add the row and get its PK.
	 * </ol>
	 *
	 * @param cn
	 *            connection to the database.
	 * @param sqlGetPk
	 *            Select string will only ever use a single property.
	 * @param sqlIns
	 *            insert call taking all properties followed by the returned PK.
	 * @param props
	 *            values bound to the select and insert.
	 * @return the PK of the existing or inserted row.
	 * @throws SQLException
	 */
	static long X_getPkOrInsert( Connection cn, String sqlGetPk, String sqlIns, String... props ) throws SQLException
	{
		PreparedStatement stmt = null;
		CallableStatement cstmt = null;

		try
		{
			stmt = cn.prepareStatement( sqlGetPk );
			// Only props[0] is bound to the select, so the lookup matches on the first property
			// alone. An empty props array fails here with ArrayIndexOutOfBoundsException.
			stmt.setString( 1, props[ 0 ] );
			ResultSet rs = stmt.executeQuery();

			try
			{
				if( rs.next() )
				{
					// The first matching row wins; the finally block below closes the result set
					// before this value is returned.
					return rs.getLong( 1 );
				}
			}
			catch( SQLException ex )
			{
				Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, ex );
				throw ex;
			}
			finally
			{
				rs.close();
			}

			// Reached only when no row matched, so the insert runs only for keys not yet stored.
			cstmt = cn.prepareCall( sqlIns );

			// JDBC parameters are 1-based, so props[ii] goes to position ii + 1. For the project
			// insert, (uuid, name) fill positions 1 and 2, and the returned id is out parameter 3.
			for( int ii = 0; ii < props.length; ii++ )
			{
				cstmt.setString( ii + 1, props[ ii ] );
			}

			// The out parameter always follows the last property. It is registered as INTEGER but
			// read back with getLong.
			cstmt.registerOutParameter( props.length + 1, Types.INTEGER );
			cstmt.execute();

			return cstmt.getLong( props.length + 1 );
		}
		finally
		{
			if(stmt != null) {
				stmt.close();
			}

			if(cstmt != null) {
				cstmt.close();
			}
		}
	}

	/**
	 * Package-private, so instances are created from within this package; all set-up is done by
	 * the superclass.
	 */
	OracleResultsWriter( DataSource db, String projectUUID, String projectName ) throws GHException
	{
		super( db, projectUUID, projectName );
	}

	@Override
	public void addAgentStats( AgentDBStats stats ) {
		// Fire-and-forget: the returned Future is dropped, so a failure of the work item does not
		// reach the caller.
		m_operationsExecutor.submit( new OracleDbAgentStatsWorkItem( m_keyMgr, m_dbPool, stats ) );
	}

	@Override
	public void addMeasurementStats(long snapshotTimestamp, long distributedTestId, List<NameValuePair<String,String>> attributes, List<NameValueType<String,Object>> stats) {
		m_operationsExecutor.submit(new OracleDbMeasurementStatsWorkItem(m_keyMgr, m_dbPool, snapshotTimestamp, distributedTestId, attributes, stats));
	}

	@Override
	protected Integer getColumnLength( Connection cn, String table, String column ) throws SQLException
	{
		// String.valueOf makes a null table give a key of "null.COLUMN" rather than failing here.
		String key = new StringBuilder(String.valueOf(table)).append(".").append(column).toString();
		// The check and the later put are not atomic, so two threads may both read the metadata
		// for the same column. Both store the same size, so the cache stays consistent.
		if(!maxLengths.containsKey( key )) {
			DatabaseMetaData meta = cn.getMetaData();
			// The schema pattern is the connection's user name, so only columns in that user's
			// schema are found. Callers in this class pass upper-case table and column names.
			ResultSet colRes = meta.getColumns( null, meta.getUserName(), table, column );
			try
			{
				Integer colSize = null;
				if( colRes.next() )
				{
					// getInt returns 0 if the driver reports COLUMN_SIZE as SQL NULL, and that 0
					// is cached.
					colSize = colRes.getInt( "COLUMN_SIZE" );
					maxLengths.put( key, colSize );
					
					return colSize;
				}
				else
				{
					// Nothing is cached on this path, so a later call queries the metadata again.
					throw new SQLException(new StringBuilder("Unable to get column_size for ").append(table).append(".").append(column)
									.append(", database schema is likely corrupt or out of date").toString());
				}
			}
			finally
			{
				// A failure to close is only logged, so it cannot replace the returned size or the
				// thrown exception.
				try
				{
					colRes.close();
				}
				catch( SQLException sql )
				{
					Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, sql );
				}
			}
		}
		
		return maxLengths.get( key );
	}

	@Override
	public Future<Object> getNextActionExecutionPk(Future<Object> parent, GHTesterAction action, IApplicationItem item ) {
		// Runs on the caller's thread. saveAction returns the cached or newly submitted action
		// Future, or null when there is no action or descriptor, so its task is queued ahead of
		// the one below.
		final Future<Object> actionKey = saveAction( action, item );

		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				// get PK created by action
				CallableStatement stmt = null;

				// get PK of action execution we insert.
				String sqlInsert = "begin insert into action_execution(id, action_id, parent_id) values(action_execution_seq.nextval, ?, ?) returning id into ?; end;";
				try
				{
					stmt = cn.prepareCall( sqlInsert );
					// set action id.
					if( actionKey == null )
					{
						stmt.setNull( 1, Types.NUMERIC );
					}
					else
					{
						// Blocks this executor task until the action row's key is available.
						stmt.setObject( 1, actionKey.get() );
					}

					// set parent id.
					if( parent == null )
					{
						stmt.setNull( 2, Types.NUMERIC );
					}
					else
					{
						stmt.setObject( 2, parent.get() );
					}

					stmt.registerOutParameter( 3, Types.INTEGER );
					stmt.execute();

					return stmt.getLong( 3 );
				}
				catch( Exception ex )
				{
					// The SQL text is logged as the message and the exception is rethrown, so the
					// returned Future fails with it.
					Logger.getLogger( AbstractResultsWriter.class.getName() ).log(
									Level.SEVERE, sqlInsert, ex );
					throw ex;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}
			}
		});
	}

	@Override
	protected Object getNextApplicationItemTypePk(Connection cn, String type) throws SQLException {
		// Synchronous variant: it runs on the caller's connection, so it can be used inside
		// another callable.
		return X_getPkOrInsert(cn,
				"select id from appmodeltype where uniqueid = ?",
				"begin insert into appmodeltype(id, uniqueid) values(appmodeltype_seq.nextval, ?) returning id into ?; end;",
				type);
	}

	@Override
	public Future<Long> getNextDistributedTestPk(Future<Long> planPk, String name, String agentUrl) {
		// The plan key Future is handed to the work item unresolved, and the work item itself is
		// submitted as the task.
		DbWorkItem oracleWorkItem = new OracleDbWorkItem(m_keyMgr, m_dbPool);
		oracleWorkItem.setParams(DbWorkItem.ItemType.DT_START, planPk, name, agentUrl);
		return m_operationsExecutor.submit(oracleWorkItem);
	}

	@Override
	protected Future<Object> getNextExecutionPk( final Future<Object> rootExecId, final Future<Object> parentExecId, final Future<Object> environment, final long start ) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				String sqlInsert = "BEGIN INSERT INTO execution(id, parent_id, root_id, start_time, environment) VALUES (execution_seq.nextval, ?, ?, ?, ?) RETURNING id INTO ?; END;";
				CallableStatement stmt = null;
				try
				{
					stmt = cn.prepareCall(sqlInsert);

					// With no parent, both parent_id and root_id are stored as NULL. When a parent
					// is given, rootExecId must also be non-null. root_id left NULL on child rows
					// is filled later by the statement from getSqlForPopulatingRootId.
					if( parentExecId == null) {
						stmt.setNull(1, Types.NUMERIC);
						stmt.setNull(2, Types.NUMERIC);
					}
					else {
						stmt.setObject(1, parentExecId.get());
						stmt.setObject(2, rootExecId.get());
					}
					stmt.setLong(3, start);
					// environment is always resolved, so it must not be null.
					stmt.setObject(4, environment.get());
					stmt.registerOutParameter( 5, Types.INTEGER );
					stmt.execute();

					return stmt.getLong( 5 );
				}
				catch( Exception ex )
				{
					Logger.getLogger( AbstractResultsWriter.class.getName() ).log(
							Level.SEVERE, sqlInsert, ex );
					throw ex;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}
			}
		});
	}

	@Override
	protected Future<Object> getNextIterHistoryPk( final Long m_dtPK, final long m_iterationNum,
			final long m_tdRowNum, final long m_start, final long m_end, final long m_duration,
			final int m_result ) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				// get PK of ITER_HISTORY.
				String sqlInsert =
						"begin insert into iter_history(id, dt_hist_id, it_num, td_row_num, "
								+ "start_time, end_time, duration, result) "
								+ "values(iter_history_seq.nextval, ?, ?, ?, ?, ?, ?, ?) "
								+ "returning id into ?; end;";

				CallableStatement stmt = null;
				try
				{
					stmt = cn.prepareCall(sqlInsert);
					// set distributed test id.
					stmt.setLong(1, m_dtPK.longValue());
					stmt.setLong( 2, m_iterationNum );
					stmt.setLong( 3, m_tdRowNum );
					stmt.setLong( 4, m_start );
					stmt.setLong( 5, m_end );
					stmt.setLong( 6, m_duration );
					// The int result code is stored through setLong.
					stmt.setLong( 7, m_result );
					stmt.registerOutParameter( 8, Types.INTEGER );
					stmt.execute();

					return stmt.getLong( 8 );
				}
				catch( SQLException sqlEx )
				{
					Logger.getLogger( AbstractResultsWriter.class.getName() ).log(
							Level.SEVERE, sqlInsert, sqlEx );
					throw sqlEx;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}
			}
		});
	}

	@Override
	protected long getNextProjectPk(Connection cn, String projectUUID, String projectName) throws SQLException, GHException {
		// The lookup matches on projectUUID alone. The name is used only when inserting, so an
		// existing project keeps its stored name.
		return X_getPkOrInsert(cn,
				"select id from project where uniqueid = ?",
				"begin insert into project(id, uniqueid, name) values(project_seq.nextval, ?, ?) returning id into ?; end;",
				projectUUID,
				projectName);
	}

	@Override
	protected Future<Object> getNextStatusPk(JobState state) {
		// Runs asynchronously through the single-property wrapper, keyed on the status display
		// text from JobState.toKey.
		return  X_getPkOrInsert("select id from status where display = ?",
				"begin insert into status(id, display) values(status_seq.nextval, ?) returning id into ?; end;", JobState.toKey(state));
	}

	@Override
	protected Future<Object> getNextTransactionPk(final DbKeyManager keyManager, final String name) {
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				CallableStatement stmt = null;
				String sqlInsert = "begin INSERT INTO transaction(id, name) VALUES(transaction_seq.nextval, ?) returning id into ?; end;";
				try
				{
					// Three-stage lookup, where -1 means "not found": the key manager's in-memory
					// cache first, then the database through the connection overload, and only
					// then an insert.
					long pkTransaction = keyManager.get("transaction", name);
					if(pkTransaction != -1) {
						return pkTransaction;
					}

					pkTransaction = getNextTransactionPk(keyManager, cn, name);
					if(pkTransaction != -1) {
						return pkTransaction;
					}

					stmt = cn.prepareCall(sqlInsert);
					stmt.setString(1, name);
					stmt.registerOutParameter(2, Types.INTEGER);
					stmt.executeUpdate();
					pkTransaction = stmt.getLong(2);
					// Caching the new key lets later calls for the same name return without
					// touching the database.
					keyManager.put("transaction", pkTransaction, name);

					return pkTransaction;
				}
				catch(SQLException sqlEx) {
					// Oracle reports a unique-constraint violation as error code 1 (ORA-00001). If
					// the repeated lookup still returns -1, control falls through to log and
					// rethrow.
					if(sqlEx.getErrorCode() == 1 && SQLUtils.isIntegrityConstraintViolation(sqlEx)) {
						// the row was inserted concurrently, so look its PK up again
						long pkTransaction = getNextTransactionPk(keyManager, cn, name);
						if(pkTransaction != -1) {
							return pkTransaction;
						}
					}

					Logger.getLogger(AbstractResultsWriter.class.getName()).log(Level.SEVERE, sqlInsert, sqlEx);
					throw sqlEx;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}

			}
		});
	}

	@Override
	protected void saveTransHistory(final Future<Object> iteration, final Future<Object> transID, final long m_tranStart,
			final long m_tranEnd, final long m_tranDuration, final int m_tranResult) {
		// The returned Future is discarded, so failures of this insert appear only in the log.
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				String sqlInsert =
						"insert into trans_history(id, iter_hist_id, trans_id, "
								+ "start_time, end_time, duration, result) "
								+ "values(trans_history_seq.nextval, ?, ?, ?, ?, ?, ?)";

				PreparedStatement stmt = null;
				try
				{
					stmt = cn.prepareCall(sqlInsert);
					// Blocks until both the iteration row and the transaction row have keys. No
					// key is generated for the history row itself.
					stmt.setObject( 1, iteration.get() );
					stmt.setObject(2, transID.get());
					stmt.setLong( 3, m_tranStart );
					stmt.setLong( 4, m_tranEnd );
					stmt.setLong( 5, m_tranDuration );
					stmt.setLong( 6, m_tranResult );

					stmt.execute();
				}
				catch( Exception ex )
				{
					Logger.getLogger( OracleResultsWriter.class.getName() ).log(
							Level.SEVERE, sqlInsert, ex );
					throw ex;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}

				return null;
			}
		});
	}

	@Override
	protected boolean isDbNull(String str) {
		// Oracle stores an empty string as NULL, so an empty string is treated as null as well.
		// The length check runs only when the superclass returns false.
		return ( super.isDbNull( str ) || str.length() == 0);
	}

	private Future<Object> saveAction( final GHTesterAction action, final IApplicationItem owner) {
		ActionDefinitionDescriptor desc = null;
		Future<Object> fPkAction = null;
		// No action or no descriptor means there is no action key; getNextActionExecutionPk then
		// stores a NULL action_id.
		if( action == null || ( desc = action.getDescriptor() ) == null )
		{
			return null;
		}


		// actionKeys maps each descriptor to the Future of its action row. A descriptor's insert
		// task is therefore submitted once per cache entry, and later calls reuse the same Future
		// even if it has failed.
		fPkAction = actionKeys.get( desc );

		// check if already persisted
		if( fPkAction != null ) {
			// this instance has already been set
			return fPkAction;
		}

		// obtain PK of the owning application item.
		final Future<Object> appModelItem = getNextApplicationItemPk(owner);

		// Descriptor values are read now, on the caller's thread, and captured for the callable.
		final String display = desc.getTechnicalDescription();
		final String actionType = desc.getDisplayType();
		final String uniqueId = desc.getID();

		fPkAction = m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				PreparedStatement getActionStmt = null;
				ResultSet rs = null;
				CallableStatement insertStmt = null;
				try
				{
					// Matches on the owning item and the unique id only. An existing action keeps
					// its stored display text and action type.
					getActionStmt = cn.prepareStatement("select ID from ACTION where APPMODELITEM_ID = ? and UNIQUEID = ?");
					getActionStmt.setObject(1, appModelItem.get());
					getActionStmt.setString(2, uniqueId);

					rs = getActionStmt.executeQuery();
					if(rs.next()) {
						return rs.getLong(1);
					}

					// Looks up or inserts the action type on the same connection, before the
					// action row that refers to it.
					Object actionTypeId = X_getPkOrInsert(cn,
							"select ID from ACTIONTYPE where UNIQUEID = ?",
							"begin insert into ACTIONTYPE( ID, UNIQUEID ) values ( actiontype_seq.nextval, ? ) returning ID into ?; end;",
							actionType );

					insertStmt = cn.prepareCall("begin INSERT INTO action (id,appmodelitem_id,uniqueid,actiontype_id,display) VALUES(action_seq.NEXTVAL,?,?,?,?) returning id into ?; end;");
					insertStmt.setObject(1, appModelItem.get());
					insertStmt.setString(2, uniqueId);
					insertStmt.setObject( 3, actionTypeId);
					// The display text is passed through trunc together with the ACTION.DISPLAY
					// table and column names before it is bound.
					insertStmt.setString(4, trunc(cn, display, "ACTION", "DISPLAY", false));

					insertStmt.registerOutParameter(5, Types.INTEGER);
					insertStmt.execute();
					return insertStmt.getLong(5);
				}
				catch(Exception ex) {
					Logger.getLogger( OracleResultsWriter.class.getName() ).log(
							Level.SEVERE, null, ex );
					throw ex;
				}
				finally
				{
					if(getActionStmt != null) {
						getActionStmt.close();
					}

					if(rs != null) {
						rs.close();
					}

					if(insertStmt != null) {
						insertStmt.close();
					}
				}
			}
		});

		// add this type to map
		actionKeys.put( desc, fPkAction );

		return fPkAction;
	}

	@Override
	public void saveActionExecution(final Future<Object> execId, final DefaultLogNode received, final Iterable<ConsoleEvent> console) {
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
			    PreparedStatement stmt = null;
				try
				{
					// Serialized on the executor thread; a null console means the console column
					// is set to NULL.
					final byte[] consoleBytes = (console == null) ? null : ConsoleEventFactory.serialize(console);

					// Only the literals "NULL" or "EMPTY_BLOB()" are formatted into the SQL, while
					// the id stays a bound parameter. For example, received present and console
					// absent gives "SET received = EMPTY_BLOB(), console = NULL".
					String sql = "UPDATE action_execution SET received = %s, console = %s WHERE id = ?";
					stmt = cn.prepareStatement(String.format(sql,
							(received == null) ? "NULL" : "EMPTY_BLOB()",
							(consoleBytes == null) ? "NULL" : "EMPTY_BLOB()"));
					// Blocks until the action execution row exists, because the UPDATE needs its
					// id.
					final Object id = execId.get();
					stmt.setObject(1, id);
					stmt.execute();

					// The EMPTY_BLOB() set by the UPDATE gives the LOB locators that updateLobData
					// then fills.
					updateLobData(cn, id, received, consoleBytes);
				}
				catch( Exception ex )
				{
					Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, ex );
					throw ex;
				}
				finally
				{
					if(stmt != null) {
						stmt.close();
					}
				}

				return null;
			}

			private void updateLobData(Connection cn, Object id, DefaultLogNode received, byte[] consoleBytes) throws SQLException, UnsupportedEncodingException {
				// if both params are null, nothing to save.
				if(received == null && consoleBytes == null) {
					return;
				}

				// Called with the node, the key "a3Message" and the result logging level before
				// the node's text is taken.
				removeElementFromLogNodeBasedOnLoggingLevel(received, "a3Message", getResultLoggingLevel());
				// received must be a SpanAdapter; its text is stored as UTF-8 bytes.
				final byte[] receivedBytes = (received == null) ? null : ((SpanAdapter) received).getText().getBytes(CharacterSets.Encoding.UTF8.getCharacterSet());


				final DbTableUtils dbTableUtils = DbUtilFactory.getDbTableUtils(cn);
				//Write to the db
				if (receivedBytes!=null && consoleBytes==null) {
					String sql = new StringBuilder("select received ")
						.append("from action_execution ")
						.append("where id = ")
						.append(id)
						.append(" for update").toString();

					dbTableUtils.saveLob(cn, sql, receivedBytes);

				} else if (receivedBytes==null && consoleBytes!=null) {
					String sql = new StringBuilder("select console ")
						.append("from action_execution ")
						.append("where id = ")
						.append(id)
						.append(" for update").toString();

					dbTableUtils.saveLob(cn, sql, consoleBytes);

				} else {
					String sql = new StringBuilder("select received, console ")
						.append("from action_execution ")
						.append("where id = ")
						.append(id)
						.append(" for update").toString();

					dbTableUtils.saveLob(cn, sql, receivedBytes, consoleBytes);
				}
			}
		});
	}

	@Override
	public Future<Object> getNextApplicationItemPk(final IApplicationItem item) {
		// Checked eagerly on the caller's thread rather than inside the task.
		if(item == null) {
			throw new NullPointerException("No item to generate key for.");
		}

		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				PreparedStatement preparedStatement = null;
				CallableStatement callableStatement = null;
				String sql = "SELECT id FROM appmodelitem WHERE uniqueid = ? and project_id = ?";

				try
				{
					preparedStatement = cn.prepareStatement(sql);

					Deque<IApplicationItem> insertList = new LinkedList<IApplicationItem>();
					// Walks up the parents until a stored item is found and collects the missing
					// ones. Example: C's parent is B, B's parent is A, and only A is stored, with
					// pk 10. The walk pushes C and then B, so the deque is [B, C] and pk is 10.
					// The loop inserts B under 10 (giving 11) and then C under 11 (giving 12), and
					// 12 is returned.
					Object pk = findPkOfFirstAncestorOrSelf(preparedStatement, item, insertList);

					if(insertList.size() > 0) {
						sql = "begin insert into appmodelitem(id, parent_id, appmodeltype_id, project_id, uniqueid, display) values( appmodelitem_seq.nextval, ?, ?, ?, ?, ?) returning id into ?; end;";

						callableStatement = cn.prepareCall(sql);

						for(IApplicationItem appItem : insertList) {
							// pk is null only when no item in the chain is stored; the top-most
							// new item then gets a NULL parent_id.
							if( pk == null )
							{
								callableStatement.setNull( 1, Types.NUMERIC );
							}
							else
							{
								callableStatement.setObject( 1, pk );
							}

							callableStatement.setObject( 2, getApplicationItemTypePk(cn, appItem.getType() ));
							callableStatement.setObject( 3, getProjectPk() );
							callableStatement.setObject( 4, appItem.getID() );
							callableStatement.setString( 5, appItem.getName() );
							callableStatement.registerOutParameter( 6, Types.INTEGER );

							callableStatement.execute();
							// Each inserted key becomes the parent for the next, deeper item.
							pk = callableStatement.getObject( 6 );
							
							// Clears the bindings before the next item; every position, including
							// the out parameter, is bound again each time.
							callableStatement.clearParameters();
						}
					}

					return pk;
				}
				catch( Exception ex )
				{
					Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, sql, ex );
					throw ex;
				}
				finally
				{
					if(preparedStatement != null) {
						preparedStatement.close();
					}

					if(callableStatement != null) {
						callableStatement.close();
					}
				}
			}

			private Object findPkOfFirstAncestorOrSelf(PreparedStatement stmt, IApplicationItem item, Deque<IApplicationItem> insert) throws SQLException {
				stmt.setString(1, item.getID());
				stmt.setObject(2, getProjectPk());

				ResultSet rs = stmt.executeQuery();
				try {
					if(rs.next()) {
						return rs.getLong(1);
					}
				}
				finally {
					if(rs != null) {
						rs.close();
					}
				}

				// push adds at the front, so the deque ends with the top-most missing ancestor
				// first.
				insert.push(item);

				if(item.getParent() == null) {
					return null;
				}
				else {
					// The statement is reused for the parent lookup, so its bindings are cleared
					// first. The recursion is as deep as the number of missing ancestors.
					stmt.clearParameters();

					return findPkOfFirstAncestorOrSelf(stmt, item.getParent(), insert);
				}
			}
		});
	}

	@Override
	protected Future<Object> saveScenario(final String scenarioName, final String scenarioId, IApplicationItem owner) {
		// Submitted before the scenario task, so the item key task is queued ahead of the one that
		// waits on it.
		final Future<Object> pkAppModItem = getNextApplicationItemPk(owner);
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				PreparedStatement getIdStmt = null;
				ResultSet rs = null;
				CallableStatement insertStmt = null;

				try
				{
					getIdStmt = cn.prepareStatement("SELECT id FROM scenario WHERE appmodelitem_id = ? AND uniqueid = ? AND display = ?");
					// Truncated before the lookup, so the comparison uses the same value that an
					// insert stores. A scenario whose name changes gets a new row.
					String truncedName = trunc(cn, scenarioName, "SCENARIO", "DISPLAY", true);
					getIdStmt.setObject(1, pkAppModItem.get());
					getIdStmt.setString(2, scenarioId);
					getIdStmt.setString(3, truncedName);

					rs = getIdStmt.executeQuery();
					if(rs.next()) {
						return rs.getLong(1);
					}

					insertStmt = cn.prepareCall("begin INSERT INTO scenario (id,display,uniqueid,appmodelitem_id) VALUES(scenario_seq.NEXTVAL,?,?,?) returning id into ?; end;");
					insertStmt.setString(1, truncedName);
					insertStmt.setString(2, scenarioId);
					insertStmt.setObject(3, pkAppModItem.get());
					insertStmt.registerOutParameter(4, Types.INTEGER);
					insertStmt.execute();

					// return the generated key.
					return insertStmt.getLong(4);
				}
				catch(Exception ex) {
					Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, ex );
					throw ex;
				}
				finally
				{
					if(getIdStmt != null) {
						getIdStmt.close();
					}

					if(rs != null) {
						rs.close();
					}

					if(insertStmt != null) {
						insertStmt.close();
					}
				}
			}
		});
	}

	@Override
	public void saveProbeConfig( final Future<Object> executionId, final Config probeConfig ) {
		m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				PreparedStatement stmt = null;
				// The row is inserted with an empty CLOB, and the text is then written through a
				// locked select of that row.
				String sql = "INSERT INTO probe_config( execution_id, config ) VALUES( ?, EMPTY_CLOB() )";

				try
				{
					stmt = cn.prepareStatement( sql );
					stmt.setObject( 1, executionId.get() );
					stmt.executeUpdate();

			        //Write to the db
					sql = new StringBuilder("select config ")
						.append("from probe_config ")
						.append("where execution_id = ")
						.append(executionId.get())
						.append(" for update").toString();

					final DbTableUtils dbTableUtils = DbUtilFactory.getDbTableUtils(cn);
					// The config is stored as the characters of its toString() form.
					dbTableUtils.saveLob(cn, sql, probeConfig.toString().toCharArray());
				}
				catch( Exception ex )
				{
					Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, sql, ex );
					throw ex;
				}
				finally
				{
					if( stmt != null )
					{
						try
						{
							stmt.close();
						}
						catch( SQLException e )
						{
							Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, e );
						}
					}
				}

				return null;
			}
		});
	}

	/**
	 * Asynchronous wrapper around the static lookup-or-insert for a single property, run on a
	 * connection supplied to the task.
	 */
	private Future<Object> X_getPkOrInsert( final String sqlGetPk, final String sqlIns, final String prop )
	{
		return m_operationsExecutor.submit(new ConnectionProvided<Object>() {
			@Override
			public Object call(Connection cn) throws Exception {
				return X_getPkOrInsert(cn, sqlGetPk, sqlIns, prop);
			}
		});
	}

	@Override
	public ChartWriterDAO getChartWriter(ChartManager chartManager) {
		return new JDBCChartWriterDAO(chartManager) {
			@Override
			public boolean exists(String chartName) throws ChartIOException {
				// Delegates to existsChartNamed.
				return existsChartNamed(chartName);
			}

			@Override
			public void persist(final boolean alterExisting, final String chartName,
					final Object executionId) throws ChartIOException {
		
				try {
					// persist blocks on get() until the task finishes, so the caller sees its
					// outcome. An ExecutionException is unwrapped to its cause inside
					// ChartIOException.
					OracleResultsWriter.this.m_operationsExecutor.submit(new ConnectionProvided<Object>() {
						@Override
						public Object call(Connection cn) throws Exception {
							
							final String sql;
							final String selectSql;
							final boolean hasImages;
							// the chart name is embedded in a SQL literal, so quotes must be doubled
							final String quotedName = (chartName == null) ? null : chartName.replace("'", "''");

							// Images are written only when both are present.
							if ((smallImage != null) && (bigImage != null)) {
								if (alterExisting) {
									sql = "update perform_charts set EXECUTION_ID = ?, DATA = EMPTY_CLOB(), IMAGE1 = EMPTY_BLOB(), IMAGE2 = EMPTY_BLOB() where CHART_NAME = ? and PROJECT_ID = ?";
								} else {
									sql = "insert into perform_charts(EXECUTION_ID, CHART_NAME, PROJECT_ID, DATA, IMAGE1, IMAGE2) values (?,?,?,EMPTY_CLOB(),EMPTY_BLOB(),EMPTY_BLOB())";
								} 
								// %d requires getProjectPk to return an integral value. The column
								// order DATA, IMAGE1, IMAGE2 matches the saveLob arguments below,
								// so IMAGE1 receives the big image and IMAGE2 the small one.
								selectSql = String.format("select DATA, IMAGE1, IMAGE2 from perform_charts where CHART_NAME = '%s' and PROJECT_ID = %d for update", quotedName, getProjectPk());
								hasImages = true;
							} else {
								// Without both images only the DATA column is written; an updated row loses its images.
								if (alterExisting) {
									sql = "update perform_charts set EXECUTION_ID = ?, DATA = EMPTY_CLOB(), IMAGE1 = NULL, IMAGE2 = NULL where CHART_NAME = ? and PROJECT_ID = ?";
								} else {
									sql = "insert into perform_charts(EXECUTION_ID, CHART_NAME, PROJECT_ID, DATA) values (?,?,?,EMPTY_CLOB())";
								}
								selectSql = String.format("select DATA from perform_charts where CHART_NAME = '%s' and PROJECT_ID = %d for update", quotedName, getProjectPk());
								hasImages = false;
							}
							// The chart state is serialized to XML before the row is touched.
							final char[] xml = saveState().saveToStringBuffer().toString().toCharArray();
							
							PreparedStatement statement = null;
							try {
							    statement = cn.prepareStatement(sql);
							    // Insert and update both bind execution id, chart name and project
							    // id in positions 1 to 3, so a single binding serves both
							    // statements.
							    statement.setObject(1, executionId);
							    statement.setString(2, chartName);
							    statement.setObject(3, getProjectPk());
						        
							    statement.executeUpdate();
							    if (hasImages) {
							    	new OracleTableUtils().saveLob(cn, selectSql, xml, getImageData(bigImage), getImageData(smallImage));
							    } else {
							    	new OracleTableUtils().saveLob(cn, selectSql, xml);
							    }
							}catch (Exception ex) {
								Logger.getLogger(OracleResultsWriter.class.getName()).log( Level.SEVERE, sql, ex );
								throw ex;
							}finally{
								try{
									if (statement != null) {
										statement.close();
									}
								}catch( SQLException e ){
									Logger.getLogger( OracleResultsWriter.class.getName() ).log( Level.SEVERE, null, e );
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
		};
	}
	
	@Override
	protected String getSqlForPopulatingRootId() {
		// Updates through an inline view of each execution joined to its parent, covering only
		// rows whose root_id is NULL. Example: if execution 5 has parent 3 and 3 has no parent, 5
		// gets root_id 3. If 3 had parent 1 and root_id 1, 5 gets root_id 1. Rows without a parent
		// are not changed.
		return "UPDATE " +
					"(SELECT t1.root_id a, CASE WHEN t2.parent_id IS null THEN t2.id ELSE t2.root_id END b " +
					"FROM execution t1, execution t2 where t1.parent_id = t2.id and t1.root_id IS null) " +
				"SET a = b";
	}
}

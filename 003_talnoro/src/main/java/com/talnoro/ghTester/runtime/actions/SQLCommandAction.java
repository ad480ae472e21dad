/*
 * Runs one configured SQL command against a database connection pool as a test action and turns
 * its update count into a pass or fail for the iteration. execute opens an optional log span, then
 * X_executeQuery resolves the pool for the task's environment and replaces tags in the SQL. It
 * runs the SQL as a callable statement, a single update or a batch, and commits when auto-commit
 * is off. The update count, as a string, then goes through the configured result field actions,
 * and any result other than PASS fails the iteration. m_logNode is state shared across calls:
 * execute sets it, the run adds attributes to it, and getLogNode hands it over and clears it.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.resources.sql.SQLCommandActionProperties;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.sql.SQLUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.type.NativeTypes;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class SQLCommandAction extends GHTesterAction {

	/**
	 * Set by execute only when the task is logging; every write to it is guarded by a null check.
	 */
	private DefaultLogNode m_logNode;

	private final SQLCommandActionProperties m_properties;
	private final DbConnectionPoolRegistry m_connectionPools;
	private final boolean m_writeReturnCodeToConsole;
	private final boolean m_processFieldActions;
	private final Project m_project;

	public SQLCommandAction(ActionDefinitionDescriptor descriptor, SQLCommandActionProperties props,
			DbConnectionPoolRegistry dbConnectionPools, boolean writeReturnCodeToConsole,
			boolean processActions, Project project) {
		super(descriptor);

		m_properties = props;
		m_connectionPools = dbConnectionPools;
		m_writeReturnCodeToConsole = writeReturnCodeToConsole;
		m_processFieldActions = processActions;
		m_project = project;
	}

	/**
	 * Defaults to not echoing the return code to the console and to processing the result field
	 * actions.
	 */
	public SQLCommandAction(ActionDefinitionDescriptor descriptor, SQLCommandActionProperties props,
			DbConnectionPoolRegistry dbConnectionPools, Project project) {
		this(descriptor, props, dbConnectionPools, false, true, project);
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		fireActionStarted();

		if (task.isLogging()) {
        	m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        }

		return X_executeQuery(task);
	}

	@Override
	public DefaultLogNode getLogNode(final Node<?> node, final TestTask task) {
		// Hands the node over once and clears it, so a second call returns null until the next
		// execute.
		final DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}

	private TaskControl X_executeQuery(TestTask task) {
		// Every path that completes normally overwrites this, with NEXT_ACTION on success or the
		// task's fail action otherwise.
		TaskControl ret = TaskControl.BREAK;
		// Maps the logical server ID to the pool instance bound to the task's current environment;
		// null leads to the error branch at the end.
		final DbConnectionPool dbp = DomainModelUtils.getInstanceForLogical(m_connectionPools, m_properties.getDBServerID(), task.getContext().getEnvironment(), m_project.getApplicationModel());
		if (dbp != null) {
			Connection conn = null;
			String errorMessage = null;
			CallableStatement cs = null;
			Statement st = null;
			// Stays true if reading the auto-commit mode throws, so the reset in finally then sets
			// auto-commit to true.
			boolean oldAutoCommit = true;
			try {
				final String tagReplacedSqlStatement = X_getTagReplacedQuery(task.getContext().getTagDataStore());
				if (!StringUtils.isEmpty(tagReplacedSqlStatement) && m_logNode != null){
	            	m_logNode.setAttribute("sqlStatment", tagReplacedSqlStatement);
	            }

			    // Prepared before waiting for a connection, so that a missing connection can be
			    // reported with this earlier start time.
			    final TimingPoint tpTimeoutStart =
			        task.prepareTimingPoint(this, TimingPoint.TRANSACTION_START, Status.PASSED);

				conn = dbp.getConnection();
				if (conn != null) {

					oldAutoCommit = conn.getAutoCommit();
					// The earlier mode is kept in oldAutoCommit so that X_resetConnection can
					// restore it before the connection goes back to the pool.
					conn.setAutoCommit(m_properties.isAutoCommit());

                    int retVal;
					String returnVal;
					if (m_properties.isCallableStatement()) {
						// Carriage returns are stripped before the call is prepared, so "{call
						// p()}\r\n" becomes "{call p()}\n".
						cs = conn.prepareCall(tagReplacedSqlStatement.replaceAll("\r", ""));

						// The start and end timing points bracket only the execution, not
						// statement preparation.
						task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
						retVal = cs.executeUpdate();
						task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
						returnVal = String.valueOf(retVal);
					} else {
						st = conn.createStatement();

						// Two or more extracted statements run as one batch, exactly one runs on
						// its own, and none falls back to the whole text.
						List<String> statementList = SQLUtils.extractSQLStatements(tagReplacedSqlStatement);

						task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

						if (statementList.size() > 1) {
							retVal = X_executeBatch(conn, st, statementList);
						} else if (statementList.size() == 1) {
							retVal = st.executeUpdate(statementList.get(0));
						} else { // no statements could be extracted, so run the query as a whole
							retVal = st.executeUpdate(tagReplacedSqlStatement);
						}

						returnVal = String.valueOf(retVal);
						task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
					}

					// With auto-commit off, work is committed only here; if an exception skips
					// this line, the rollback in finally undoes it.
					if (!m_properties.isAutoCommit()) {
						conn.commit();
					}

					if (m_writeReturnCodeToConsole) {
						task.getContext().getConsoleWriter().writeToConsole(
								ConsoleEventFactory.info(
										MessageFormat.format(GHMessages.SQLCommandAction_returnValue, returnVal),
										this, task));
					}

					if (m_logNode != null) {
						m_logNode.setAttribute("returnCode", returnVal);
					}

					// The field actions, not the update count itself, decide whether the action
					// passed.
					final boolean success = X_processActions(returnVal, task);

					if (success) {
						ret = TaskControl.NEXT_ACTION;
					} else {
						task.setIterationStatus(Status.FAILED);
						ret = task.getFailAction();
					}
				} else {
					// A null connection is reported with the timed-out message: the prepared start
					// is fired, then a CANCELLED end.
					task.fireTimingPointHit(tpTimeoutStart);
					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
					errorMessage = GHMessages.SQLCommandAction_timedOut;
				}
			} catch (final TagNotFoundException e) {
				errorMessage = GHMessages.SQLCommandAction_specifiedQueryReferencesUndefinedTags;
			} catch (final Exception ex) {
				// Falls back to toString so errorMessage is never null after any exception, which
				// is how finally detects a failure.
				errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			} finally {
				// A non-null message on any path means failure: it is written to the console,
				// recorded as the "error" attribute and fails the iteration.
				if (errorMessage != null) {
					task.getContext().getConsoleWriter().writeToConsole(
							ConsoleEventFactory.error(errorMessage, this, task));

					if (m_logNode != null) {
						m_logNode.setAttribute("error", errorMessage);
					}

					task.setIterationStatus(Status.FAILED);
					ret = task.getFailAction();
				}
				// Close failures are ignored so that the connection below is still reset and
				// released.
				try {
					if (cs != null) {
						cs.close();
					}
					if (st != null) {
						st.close();
					}
				} catch (SQLException e) {
				}
				if (conn != null) {
					X_resetConnection(conn, oldAutoCommit);
					dbp.releaseConnection(conn);
				}
			}
		} else {
			// If a server ID is set but has no server reference, the error event carries an empty
			// message.
			String msg = "";
			if (m_properties.getDBServerID() == null) {
				msg = GHMessages.SQLCommandAction_noDbServer;
			} else if (m_properties.getDBServerReference() != null) {
				msg = MessageFormat.format(GHMessages.SQLCommandAction_couldNotLocateconnectionPool, m_properties.getDBServerReference().getLastKnownResourceName());
			}
			task.getContext().getConsoleWriter().writeToConsole(
					ConsoleEventFactory.error(msg, this, task));
			task.setIterationStatus(Status.FAILED);
			ret = task.getFailAction();
		}

		return ret;
	}

	/**
	 * Adds every statement to one batch and returns the sum of the per-statement counts, e.g. [2,
	 * 0, 3] gives 5; driver status codes such as Statement.SUCCESS_NO_INFO (-2) are added as they
	 * are.
	 */
	private int X_executeBatch(Connection conn, Statement st, List<String> statementList) throws SQLException {
		int retVal = 0;

		// Add all statements to the batch then execute the batch
		for (String sqlStatement : statementList) {
			st.addBatch(sqlStatement);
		}

		// then execute the batch:
		int[] updateArray = st.executeBatch();
		for (int update : updateArray) {
			retVal += update;
		}

		return retVal;
	}

	/**
	 * Returns true without evaluating anything when field-action processing is off. Otherwise the
	 * return value is wrapped as an unnamed STRING field node and the result actions run on it;
	 * each non-PASS result is written to the console as an error and added as an "actionMessage"
	 * log child.
	 */
	private boolean X_processActions(String returnValue, TestTask task) {
		boolean success = true;
		if (m_processFieldActions) {
			final ActionResultCollection actions = X_createActionResultSet();
			final FieldActionProcessingContext context = X_createMessageContext(task);
			final MessageFieldNode node = MessageFieldNodes.create("", returnValue, NativeTypes.STRING.getInstance());
			m_properties.getResultActions().process(context, actions, node, node);
			for (final ActionResult result : actions.asCollection()) {
				if (result.getStatus() != ActionResultCollection.ResultLevel.PASS) {
					if (success) {
						success = false;
					}
					String message = ActionResults.getConsoleMessage(result);
					task.getContext().getConsoleWriter().writeToConsole(
							ConsoleEventFactory.error(message, this, task));
					
					if (m_logNode != null) {
                        m_logNode.createNode("actionMessage", message);
                    }
				}
			}
			return success;
		}
		else {
			return success;
		}
	}

	/**
	 * Unknown tags raise TagNotFoundException, which X_executeQuery reports with its own message.
	 */
	private String X_getTagReplacedQuery(TagDataStore tds) throws TagNotFoundException {
		// Resolve any tags in the query
		final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
		// String.valueOf(Object) turns a null result into "null" rather
		// than throwing.
		return String.valueOf(replacer.processTaggedString(m_properties.getSqlStatement()));
	}

	/**
	 * Starts with no levels and turns on FATAL, WARNING and PASS, so results at each of these
	 * levels are collected for the check in X_processActions.
	 */
	private ActionResultCollection X_createActionResultSet() {
		final ActionResultCollection resultSet = new ActionResultList(new ActionResultCollection.ResultLevel[] {});
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
		return resultSet;
	}

	/**
	 * VALUE actions are off while STORE and VALIDATE are on, so the return value can be stored
	 * into tags and checked.
	 */
	private FieldActionProcessingContext X_createMessageContext(final TestTask task) {
		final FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
		ret.setActionFlag(FieldActionCategory.VALUE, false);
		ret.setActionFlag(FieldActionCategory.STORE, true);
		ret.setActionFlag(FieldActionCategory.VALIDATE, true);
		return ret;
	}

	/**
	 * Rolls back before restoring the mode because, under JDBC, switching auto-commit on during a
	 * transaction commits that transaction.
	 */
	private void X_resetConnection(Connection conn, boolean oldAutoCommit) {
		if (!m_properties.isAutoCommit()) {
			X_rollback(conn);
		}
		X_resetAutoCommit(conn, oldAutoCommit);
	}

	/**
	 * A failure is logged as a warning and swallowed so that the connection is still released to
	 * the pool.
	 */
	private void X_resetAutoCommit(Connection conn, boolean oldAutoCommit) {
		try {
			conn.setAutoCommit(oldAutoCommit);
		} catch (SQLException e) {
			Logger.getLogger(SQLCommandAction.class.getName()).log(Level.WARNING,
					MessageFormat.format(GHMessages.SQLCommandAction_exceptionOccurredWhileAutoCommit, oldAutoCommit),
					e);
		}
	}

	/**
	 * Logged and swallowed like the auto-commit reset; after a successful commit there is nothing
	 * left to roll back.
	 */
	private void X_rollback(Connection conn) {
		try {
			conn.rollback();
		} catch (SQLException e) {
			Logger.getLogger(SQLCommandAction.class.getName()).log(Level.WARNING,
					GHMessages.SQLCommandAction_rollbackFailed, e);
		}
	}
}

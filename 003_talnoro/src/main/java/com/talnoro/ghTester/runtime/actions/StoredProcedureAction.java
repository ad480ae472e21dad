/*
 * Runs a configured stored procedure as a test step. Field actions are applied to the input
 * parameter tree, and the procedure is called through a runner over the connection pool. The
 * returned message is then mapped onto the expected output tree and validated against it.
 * Validation failures, a missing pool or any exception set the iteration to FAILED and return the
 * task's fail action; otherwise the next action follows. When logging, execute opens a span that
 * error, tag and failure logging write into, and getLogNode hands it out with the received message
 * attached, then clears both fields.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionProperties;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureConsoleEvent;
import com.talnoro.ghTester.resources.storedprocedure.DBMSOutputHandler;
import com.talnoro.ghTester.resources.storedprocedure.StoredProcedureRunner;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * An action which executes a pre-defined SQL stored procedure
 */
public class StoredProcedureAction extends GHTesterAction {
	/**
	 * Null whenever the task is not logging, which is why every write to it is guarded; set by
	 * execute and cleared by getLogNode.
	 */
	private DefaultLogNode m_logNode;
	private final StoredProcedureActionProperties m_properties;
	private final DbConnectionPool m_pool;

	//received message, added to the log node in getLogNode
	private MessageFieldNode m_receivedMFN;

	/**
	 * The pool may be null; that is not rejected here but reported at execution time as a failed
	 * iteration with a console error.
	 */
	public StoredProcedureAction(ActionDefinitionDescriptor descriptor, StoredProcedureActionProperties props, DbConnectionPool pool){
		super(descriptor);
		m_properties = props;
		m_pool = pool;
	}

	/**
	 * @see com.talnoro.ghTester.runtime.actions.GHTesterAction#execute(com.talnoro.ghTester.runtime.TestTask, com.talnoro.ghTester.engine.Node)
	 */
	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions){

		fireActionStarted();

		if(task.isLogging()){
			// The span must exist before the action runs, because the failure, error and tag
			// logging inside the action write into it.
			m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
			X_doEnterExecuteLogging(task, m_logNode);
		}

		TaskControl ret = X_doAction(task);

		return ret;
	}

 	private void X_doEnterExecuteLogging(TestTask task, DefaultLogNode logNode){
		if(task.isLogging()){
			try {
				// The procedure name and DB server ID are stored under the "formatter" and
				// "transport" attributes; a ClassCastException from these lookups is swallowed so
				// logging cannot stop the action.
				logNode.setAttribute("formatter", m_properties.getProcedure().getName());
				logNode.setAttribute("transport", m_properties.getDBServerID());
			} catch (ClassCastException e) { /* ignored */ }
		}
	}

	/**
	 * @see com.talnoro.ghTester.runtime.TestAction#getLogNode(com.talnoro.ghTester.engine.Node, com.talnoro.ghTester.runtime.TestTask)
	 */
	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		DefaultLogNode ret = m_logNode;

		if (m_receivedMFN != null) {
			// The received message from the last run is attached only at hand-out time, so the
			// span carries what the procedure actually returned.
			ret.add(StoredProcedureConsoleEvent.getA3MessageFromRecievedBody(m_receivedMFN));
		}

		// Clearing both fields means a second call returns null, and a later execute starts
		// without stale state.
		m_logNode = null;
		m_receivedMFN = null;

		return ret;
	}

	private TaskControl X_doAction(TestTask task) {
		// Stays NEXT_ACTION unless a failure path below replaces it with the task's fail action.
		TaskControl ret = TaskControl.NEXT_ACTION;
		String errorMessage = null;

		TestContext testContext = task.getContext();
		FieldActionProcessingContext msgContext = X_getFieldActionProcessingContext(task);
		ActionResultCollection resultSet = X_createActionResultSet();

		MessageFieldNode in = m_properties.getInRoot();
		MessageFieldNode out = m_properties.getOutRoot();

		// The processed tree returned here, not the configured input root, is what the runner
		// receives; any results from input field actions land in the same result set checked after
		// validation.
		MessageFieldNode inClone = MessageProcessingUtils.processFieldActions(
				in, msgContext, testContext.getNodeFormatterSession(), resultSet);

		try {
			if(m_pool != null){
				StoredProcedureRunner runner = new StoredProcedureRunner( m_properties, m_pool, inClone,
						testContext.getTagReplacer(), true,
						m_properties.getTimeOffsetSupport()
				);
				// The received message is kept in a field so getLogNode can attach it later;
				// database server output goes to the inner handler.
				m_receivedMFN = runner.execute( new SPDBMSOutputHandler(testContext.getConsoleWriter()) );

				MessageCompilationUtils.MessageCompilationResults preCompileMessage = MessageCompilationUtils.compileMessage(out);
				// When compilation reports that a clone is required, mapping and processing below
				// work on a copy instead of the configured output root.
				if(preCompileMessage.isCloneRequired()) {
					out = m_properties.getOutRoot().cloneNode();
				}
				// The expected tree is reshaped to the received message's schema before the
				// processor compares the two.
				MessageSchemaMapper.mapToExpectedSchema(out, m_receivedMFN, null);

				final MessageActionProcessor processor = new MessageActionProcessor(out, m_receivedMFN);

				processor.process(resultSet, msgContext, preCompileMessage);

				boolean isFailed = false;
				// The result set records PASS results too, so each one is filtered here; for
				// example, two WARNING results give two ASSERT_FAILED console events and log nodes
				// but one FAILED status.
				for(ActionResult result : resultSet.asCollection()){
					if (result.getStatus() != ActionResultCollection.ResultLevel.PASS) {
						String message = ActionResults.getConsoleMessage(result);
						testContext.getConsoleWriter().writeToConsole(X_getConsoleEvent(m_receivedMFN, message, ConsoleEventType.ASSERT_FAILED, task));
						if (m_logNode != null) {
							m_logNode.createNode("actionMessage", message);
						}
						isFailed = true;
					}
				}
				if (isFailed) {
					task.setIterationStatus(Status.FAILED);
					ret = task.getFailAction();
					if (m_logNode != null) {
						m_logNode.setAttribute("error", GHMessages.StoredProcedureAction_returnedData);
					}
				}
				else {
					testContext.getConsoleWriter().writeToConsole(X_getConsoleEvent(m_receivedMFN, GHMessages.StoredProcedureAction_outParamValidationPassed, ConsoleEventType.SUCCESS, task));
				}
			} else {
				//no connection pool
				testContext.getConsoleWriter().writeToConsole(ConsoleEventFactory.error(GHMessages.StoredProcedureAction_couldNotLocateDB, this, task));
				task.setIterationStatus(Status.FAILED);
				ret = task.getFailAction();
			}
		} catch (SQLException sqlex){
			errorMessage = MessageFormat.format(GHMessages.StoredProcedureAction_errorExecutingSQL, sqlex.getMessage());
		} catch (IOException iox){
			errorMessage = MessageFormat.format(GHMessages.StoredProcedureAction_errorReadingParameters, iox.getMessage());
		} catch (GHException ghe){
			errorMessage = ghe.getMessage();
		} catch (TagNotFoundException tnfex){
			errorMessage = tnfex.getMessage();
		} catch (Throwable e) {
			// Unexpected throwables are printed and then reported like the known cases, so the
			// step fails instead of propagating.
			e.printStackTrace();
			errorMessage = MessageFormat.format(GHMessages.StoredProcedureAction_errorOccurredWhileProcessingProcedure, e.getMessage());
		} finally {
			// Placed in finally, so stored tag values are logged on success, on validation failure
			// and after any exception.
			X_logTagValues(task);
			// A non-null message means an exception was caught, so the iteration fails regardless
			// of what ret held before.
			if (errorMessage != null) {
				X_logError(task, errorMessage);
				task.setIterationStatus(Status.FAILED);
				ret = task.getFailAction();
			}
		}
		return ret;
	}

	private StoredProcedureConsoleEvent X_getConsoleEvent(MessageFieldNode received, String message, ConsoleEventType level, TestTask task){
		return new StoredProcedureConsoleEvent(received,
				task.getContext().getTagDataStore(),
				TestActionConsoleEvent.PREFIX_RENDERER,
				new Date(),
				level, message, getDescriptor(), task.getApplicationItem().getID()
				);
	}

	private FieldActionProcessingContext X_getFieldActionProcessingContext(TestTask task) {
		// Enables VALUE, STORE and VALIDATE actions, so the same context serves both input
		// processing and output validation.
		FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
		ret.setActionFlag(FieldActionCategory.VALUE, true);
		ret.setActionFlag(FieldActionCategory.STORE, true);
		ret.setActionFlag(FieldActionCategory.VALIDATE, true);
		return ret;
	}

	private ActionResultCollection X_createActionResultSet() {
		ActionResultCollection resultSet = new ActionResultList();
		// PASS is recorded alongside FATAL and WARNING, which is why the loop in X_doAction must
		// skip PASS results itself.
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
		return resultSet;
	}

	private void X_logError(TestTask task, String errorMessage) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage, this, task));
		if (m_logNode != null) {
			m_logNode.setAttribute("error", errorMessage);
		}
	}

	private void X_logTagValues(TestTask task) {
		if (m_logNode != null) {
			// Tag values are read from the configured output root at this moment, after any store
			// actions during processing have run.
			TagDataStore savedTags = MessageFieldNodes.getTagValuesNow(m_properties.getOutRoot(), task.getContext().getTagDataStore());
			if(savedTags != null) {
				m_logNode.appendChild(new TextNode(savedTags, savedTags.getNames()));
			}
		}
	}

	/**
	 * Collects database server output as chunks arrive and writes it to the console only when
	 * completed is called.
	 */
	private class SPDBMSOutputHandler implements DBMSOutputHandler{

		private final ConsoleWriter m_consoleWriter;
		private final StringBuffer m_message = new StringBuffer();

		public SPDBMSOutputHandler( final ConsoleWriter consoleWriter ){
			m_consoleWriter = consoleWriter;
		}

		@Override
		public void completed() {
			// Nothing is written when no chunks arrived, so procedures without server output add
			// no empty info event.
			if (m_message.length() > 0) {
				m_consoleWriter.writeToConsole(ConsoleEventFactory.info(m_message.toString()));
			}
		}

		@Override
		public void handleChunk(final String chunk) {
			m_message.append(chunk);
		}
	}
}

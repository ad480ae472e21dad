/*
 * Base for actions that run against an iProcess node under a resolved user identity, holding one
 * pooled session per action instance. getSession borrows the session lazily by calling
 * authenticateCredentials on first use. That method subscribes this action to pool events,
 * resolves the user name, borrows a session keyed by connection, user and password, and records
 * its ID. Subclasses call setTestTask before requesting the session and releaseSession afterwards,
 * which returns the session and unsubscribes. The pool callbacks and debug helpers write to the
 * console only when a task is set and its console level is DEBUG.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.resources.iprocess.IProcessObjectsPoolBase;
import com.talnoro.ghTester.resources.iprocess.IProcessObjectsPoolEvents;
import com.talnoro.ghTester.resources.iprocess.IProcessObjectsPoolListener;
import com.talnoro.ghTester.resources.iprocess.IProcessSessionsPoolManager;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.MessageAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vExceptionDetail;
import com.staffware.sso.jbase.sSession;
import com.staffware.sso.jbase.sUser;

import java.text.MessageFormat;

public abstract class IProcessAction extends MessageAction implements IProcessObjectsPoolListener{
	
	/**
	 * Null until the first borrow. releaseSession does not clear it, so a later getSession on the
	 * same instance returns this same object without borrowing again.
	 */
	private sSession m_session;
	private TestTask m_testTask;
	private Node<Action> m_node;
	/**
	 * Copied from the borrowed session; used in the identity report and in the purge message.
	 */
	private int m_currentSessionId;
    
	private final IProcessConnection m_connection;
    
    private String m_identity;
    private BPMIdentityType m_identityType = null;
    
    /**
     * Kept alongside the superclass copy by setLogNode; identity details are written to it only
     * when it is non-null.
     */
    private DefaultLogNode m_logNode = null;
    private sUser m_user;
	private IProcessSessionsPoolManager.SessionKey m_sessionKey;
	private IProcessObjectsPoolBase.IProcessObserverEntry m_entry;
    
	protected IProcessAction(ActionDefinitionDescriptor actionDefinition, IProcessConnection conn, String identity, BPMIdentityType identityType) {
		super(actionDefinition);
		m_connection = conn;
		this.m_identity = identity;
		this.m_identityType = identityType;	
	}
	
	/**
	 * Builds the console event only when a task is set and DEBUG is enabled, so calls made before
	 * setTestTask are dropped.
	 */
	protected void logAtDebugLevel(String logMsg){
		if (m_testTask != null &&
			m_testTask.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {
			m_testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(logMsg, this, m_testTask));
		}
	}
	
	/**
	 * Same check as above, with the server error text from X_getErrorDetails appended to the
	 * message.
	 */
	protected void logAtDebugLevel(vException vex, String logMsg) {
		if (m_testTask != null &&
			m_testTask.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {
			m_testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(logMsg + X_getErrorDetails(vex), this, m_testTask));
		}
	}
	
	/**
	 * Rejects a blank or null message first. An exception that is not a vException is then ignored
	 * and nothing is logged.
	 */
	protected void logAtDebugLevel(Exception ex, String logMsg) {
		if (StringUtils.isBlankOrNull(logMsg)) {
			throw new IllegalArgumentException(GHMessages.IProcessAction_logMsgNotBeNullException);
		}
		if (ex instanceof vException) {
			logAtDebugLevel(logMsg + X_getErrorDetails((vException) ex));
		}
	}
	
	/**
	 * Builds, rather than throws, an exception whose message is the caller's text followed by the
	 * server error details; both arguments must be non-null.
	 */
	protected GHException getGHException(vException vex, String logMsg) {
		if (vex == null || logMsg == null) {
			throw new IllegalArgumentException();
		}
		return new GHException(logMsg + X_getErrorDetails(vex));
	}

	/**
	 * Concatenates a prefix, the exception message, a formatted error code and group, then one
	 * part per detail with its array index and message. With two details the text ends in two
	 * index-plus-message parts.
	 */
	private String X_getErrorDetails(vException vex) {
		String text = GHMessages.IProcessAction_SPOServerErrorDetail1 + vex.getMessage() +
		MessageFormat.format(GHMessages.IProcessAction_SPOServerErrorDetail2,
				vex.getErrorCode().getStrValue(), vex.getErrorGroup().getStrValue());
		for (vExceptionDetail exDetail : vex.getExceptionDetails()) {
			text+= MessageFormat.format(GHMessages.IProcessAction_SPOServerErrorDetail3, exDetail.getArrayIndex()) +
			exDetail.getMessage();
		}
		return text;
	}
	
	protected void authenticateCredentials() throws Exception {
		
		// Does its work at most once while a session is held; a second call does nothing.
		if (m_session == null) {
			
			IProcessSessionsPoolManager sessionManager = IProcessSessionsPoolManager.getInstance();
			
			// These four pool events correspond to the four callback methods at the end of this
			// class.
			IProcessObjectsPoolEvents[] interestedEvents = {
													IProcessObjectsPoolEvents.BEFORE_MAKE_OBJECT_EVENT,
							 						IProcessObjectsPoolEvents.AFTER_MAKE_OBJECT_EVENT,
							 						IProcessObjectsPoolEvents.PURGE_OBJECT_EVENT,
							 						IProcessObjectsPoolEvents.ON_BORROW_OBJECT_EVENT
													};
			
			m_entry = new IProcessObjectsPoolBase.IProcessObserverEntry(interestedEvents, this);
			// Subscribing comes before borrowObject, so pool events raised by that borrow can
			// reach this action's callbacks.
			sessionManager.subscribe(m_entry);
			
			// Needs setTestTask to have run, because the task's context resolves tags in the
			// identity; with no task this line throws a NullPointerException.
			String userName = IProcessActionUtils.getUser(m_identity, m_identityType, m_testTask.getContext(), m_connection);
			
			// The password always comes from the connection settings, even when the user name came
			// from a tag or a group.
			String password = m_connection.getConnectionInfo().getPassword();
			m_sessionKey = new IProcessSessionsPoolManager.SessionKey(m_connection.getConnectionInfo(), userName, password);
			// The pool returns a wrapper whose value is cast to the session; the key combines
			// connection info, user name and password.
			m_session = (sSession) sessionManager.borrowObject(m_sessionKey, this).getValue();
			
			if (m_session == null){
				// The message names the identity as configured, not the resolved user name.
				throw new GHException(GHMessages.IProcessAction_failObtainSessionForUser + m_identity);
			}
			
			m_currentSessionId = m_session.getSessionId();
			
			if(m_testTask.isLogging()){
				// The group field receives the configured identity, which is the group name when a
				// group was used; getUser can only return non-null here because a session is now
				// held.
				IProcessActionUtils.logIdentityDetailsForReport(m_logNode, m_currentSessionId, getUser().getUserId().getName(), m_identity);
			}
		}
	}
	
	/**
	 * The first call may borrow a session, so it can throw any error raised during authentication.
	 */
	public sSession getSession() throws Exception {
		if (m_session == null) {
			authenticateCredentials();
		}
		return m_session;
	}

	@Override
	public void initialise(TestTask task, Node<Action> subActions) {
		super.initialise(task, subActions);
		// The span of this action is created under its own node of the test tree.
		m_node = subActions;
	}

	/**
	 * Opens a new action span under the node saved by initialise, so both initialise and
	 * setTestTask must have run.
	 */
	protected DefaultLogNode getNewLogNode() {
		return m_testTask.newSpan(LogType.Action, m_node, getDescriptor());
	}

	protected void setTestTask(TestTask testTask) {
		this.m_testTask = testTask;
	}

	/**
	 * Created once from the session and cached; stays null while no session is held.
	 */
	protected sUser getUser() throws vException {
		if (m_user == null && m_session !=null){
			m_user = m_session.create_sUser();
		}
		
		return m_user;
	}
	
	/**
	 * Returns the session only if a key was created, but unsubscribing runs regardless.
	 */
	protected void releaseSession(){
		if (m_sessionKey != null) {
			IProcessSessionsPoolManager.getInstance().returnObject(m_sessionKey, this);
		}
		IProcessSessionsPoolManager.getInstance().unsubscribe(m_entry);
	}

	protected IProcessConnection getConnection() {
		return m_connection;
	}

	protected void setIdentity(String newValue) {
		m_identity = newValue;
	}

	protected void setIdentityType(BPMIdentityType newValue) {
		m_identityType = newValue;
	}
	
	@Override
	protected void setLogNode(DefaultLogNode logNode) {
		super.setLogNode(logNode);
		// Kept locally because authenticateCredentials writes identity details to this node.
		m_logNode = logNode;
	}
	
	@Override
	public void onBorrowObject() {
		logAtDebugLevel("Integration Tester is attempting retrieve and use session for this user from cache");
	}

	@Override 
	public void onMakeObjectAfter() {
		logAtDebugLevel("successfully created a session with the iProcess node. session id:" + m_currentSessionId);
	}

	@Override
	public void onMakeObjectBefore() {
		logAtDebugLevel("Negotiating with iProcess node's SAL layer to establish a new session ...");
	}

	@Override
	public void onPurgeObject() {
		logAtDebugLevel("Closing session with session id:" + m_currentSessionId + ". All held resources will be released. ");		
	}
}

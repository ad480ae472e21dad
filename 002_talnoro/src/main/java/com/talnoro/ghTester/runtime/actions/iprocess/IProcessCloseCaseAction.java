/*
 * Action that closes one case of a named procedure by case number. execute records the task, opens
 * a log span when logging is on, and runs X_doCloseCase. Any exception is logged, printed as a
 * console error and marks the iteration FAILED, and execute returns the task's fail action instead
 * of propagating it. X_doCloseCase borrows a session, finds the procedure, resolves tags in the
 * case number, lists cases matching SW_CASENUM, and closes by that filter only if the first match
 * is active. The session is released in a finally block whatever the outcome.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagNotFoundException;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vACaseContent;
import com.staffware.sso.data.vACaseCriteria;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.jbase.sCaseManager;
import com.staffware.sso.jbase.sPageableList;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class IProcessCloseCaseAction extends IProcessAction {
	
	private final String m_procedure;
	private final String m_caseNumber;
	/**
	 * Set by getLogNode or by X_setupLogNode; the error path in execute writes to it when logging
	 * is on.
	 */
	private DefaultLogNode m_logNode;
	private TestContext m_testContext;

	public IProcessCloseCaseAction(ActionDefinitionDescriptor actionDefinition,
			                       IProcessConnection conn,
			                       String identity, BPMIdentityType identityType,
	                               String procedure, String caseNumber){
		super(actionDefinition, conn, identity, identityType);
		
		m_procedure = procedure;
		m_caseNumber = caseNumber;
		
	}
	
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		
		setTestTask(task);
		// Stored before the log node is set up because X_setupLogNode reads it to resolve the case
		// number.
		m_testContext = task.getContext();
		
		fireActionStarted();
		
		// Stays NEXT_ACTION unless an exception is caught below.
		TaskControl ret = TaskControl.NEXT_ACTION;

		try{
				
			if (task.isLogging())
			{
				// Tag resolution in here can throw, which is handled as a failure before any
				// session is borrowed.
				X_setupLogNode(task);
			}
			
			X_doCloseCase(task);
			
		}
		catch (Exception ex) { 

			if(task.isLogging()){
				
				if (ex instanceof vException){
					// Server errors also get their code and group recorded in the report.
					IProcessActionUtils.logExceptionDetailsForReport(m_logNode, (vException)ex);
				}				
				m_logNode.setAttribute("error", ex.getMessage()); //$NON-NLS-1$
			}
			
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex.getMessage(), this, task));

			task.setIterationStatus(Status.FAILED);
			// The task decides what follows a failure; this action only hands back its fail
			// action.
			ret = task.getFailAction();
		}
		return ret;
		
	}
	
	/**
	 * If asked for before execute, a new span is created for the given node. execute replaces it
	 * when logging is on.
	 */
	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		if (m_logNode == null) {
			m_logNode = task.newSpan(LogType.Action, node, getDescriptor());
		}
			
		return m_logNode;

	}
	
	
	private void X_doCloseCase(TestTask task) throws Exception
	{

		// The outer try exists for the finally that releases the session; the inner one pairs each
		// TRANSACTION_START with an end point.
		try{
		
			// Get the case manager
			sCaseManager caseManager = getSession().create_sCaseManager();
			
			// Get the proc id
			vProcId procId = IProcessAPIUtils.getProcId(m_procedure, caseManager);
			
			// An unresolved procedure fails before any timing point fires.
			if(procId == null){
				throw new Exception(GHMessages.IProcessCloseCaseAction_unspecifiedProcedure);
			}
	
			try{
				// Resolve any tags
				String caseNumber = task.getContext().getTagReplacer().processTaggedString(m_caseNumber) + ""; //$NON-NLS-1$
				
				// The start point is hit first; the end point with PASSED on success and FAILED on
				// failure. Errors raised before tag resolution fire no timing point.
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
				
				// build criteria
	    		String filter = "SW_CASENUM=\"" + caseNumber +"\""; //$NON-NLS-1$ //$NON-NLS-2$
	    		
	    		// Example: case number 42 gives the filter SW_CASENUM="42", which is used both to
	    		// list and to close.
	    		vACaseCriteria vACCriteria = new vACaseCriteria();
	    		vACCriteria.setFilterExpression(filter);
	    		
	    		// Only cases of this procedure are listed, selected by the procedure's tag.
	    		sPageableList vaCase_List = caseManager.getACaseList(vACCriteria, 
	    				procId.getTag(), 
	    				new vACaseContent(true), 
	    				20);
	    		
				// Zero matches fail. With several matches only the first is checked for being
				// active, but the close applies to every case the filter matches.
				if(vaCase_List.getAvailableCnt() > 0)
				{   
					vACase vaCase = (vACase)vaCase_List.getItem(0);
					
					// An already closed case is refused, with its number in the message.
					if (!vaCase.isActive()) {
						throw new Exception(MessageFormat.format(GHMessages.IProcessCloseCaseAction_caseBeenClosedException, vaCase.getCaseNumber()));
					}
					
					caseManager.closeCasesByCriteria(filter, new String[] {procId.getTag()});

					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
				}
				else
				{
					throw new Exception(GHMessages.IProcessCloseCaseAction_noCaseMatchedException);
				}
			}
			catch (Exception ex){
				
				// Fires the failed end point and rethrows, so execute still reports the error and
				// fails the iteration.
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
				throw ex;
			}

		}
		finally{
			// Runs even when the procedure lookup or tag resolution fails, so a borrowed session
			// is returned on every path.
			releaseSession();	
		}
	}
	
	private void X_setupLogNode(TestTask task) throws TagNotFoundException {

	    m_logNode = getNewLogNode();

		m_logNode.createNode("iprocessNodeName", getConnection().getConnectionInfo().getNode()); //$NON-NLS-1$
		m_logNode.createNode("iprocessProcedure", m_procedure); //$NON-NLS-1$
		if(m_testContext != null) {
			// The case number is resolved and logged only when both the raw and resolved values
			// are non-blank; tag errors propagate to execute.
			if (StringUtils.isNotBlank(m_caseNumber)) {
				String cNumber = m_testContext.getTagReplacer().processTaggedString(m_caseNumber) + "";
				if (StringUtils.isNotBlank(cNumber)) {
					m_logNode.createNode("iprocessCloseCaseCaseNumber", cNumber);
				}
			}
		}
	}
}

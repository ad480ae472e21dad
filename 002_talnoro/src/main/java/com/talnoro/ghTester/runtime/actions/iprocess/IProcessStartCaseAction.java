package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.resources.iprocess.IProcessFieldData;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.SWSubProcPrecedenceType;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vACaseContent;
import com.staffware.sso.data.vACaseCriteria;
import com.staffware.sso.data.vAProc;
import com.staffware.sso.data.vAProcContent;
import com.staffware.sso.data.vExAProc;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.jbase.sCaseManager;
import com.staffware.sso.jbase.sPageableList;
import com.staffware.sso.jbase.sProcManager;
import com.staffware.sso.jbase.sSession;
import com.staffware.sso.jbase.sUser;

import org.apache.commons.lang.StringUtils;

/**
 * Action implementation for starting a Case in IPROCESS.
 *
 */
public class IProcessStartCaseAction extends IProcessAction {

	private final MessageFieldNode m_caseData;

	private boolean m_validateMessage = true;

	private final String m_procedure;
	private final String m_initialStep;
	private final String m_stepShortDescription;
	private final String m_msgVar;

	private final String m_caseDescription;

	private final MessageCompilationUtils.MessageCompilationResults m_caseDataPreCompileResults;

	private DefaultLogNode m_logNode;

	public IProcessStartCaseAction(ActionDefinitionDescriptor definitionDescriptor, IProcessConnection connection, String identity, BPMIdentityType identityType, String procedure, String initialStep,
			String stepShortDescription, String caseDescription, MessageFieldNode caseData, String msgVar, MessageCompilationUtils.MessageCompilationResults caseDataPreCompileResults) {
		super(definitionDescriptor, connection, identity, identityType);
		m_msgVar = msgVar;
		m_caseData = caseData;
		m_procedure = procedure;
		m_initialStep = initialStep;
		m_stepShortDescription = stepShortDescription;
		m_caseDataPreCompileResults = caseDataPreCompileResults;
		m_caseDescription = caseDescription;
	}

	/**
	 * @see Action#execute(TestTask, Node)
	 */
	@Override
	public  TaskControl execute(TestTask task, Node<Action> subActions) {
		setTestTask( task );

		fireActionStarted();

		TaskControl ret = TaskControl.NEXT_ACTION;
		try {

			// The log node is created only when logging, so getLogNode may be unset otherwise.
			if( task.isLogging() ) {
				X_setupLogNode();
			}

			if( !X_startCase( task ) ) {
				task.setIterationStatus( Status.FAILED );
				ret = task.getFailAction();
			}
		}
		catch( Exception ex ) {

			// Detailed vException information is added to the report only when the task is
			// logging.
			if( ex instanceof vException && task.isLogging() ) {
				IProcessActionUtils.logExceptionDetailsForReport( m_logNode, (vException)ex );
			}

			String msg = ex.getMessage();
			addLogAttribute( "error", msg );
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
			task.setIterationStatus(Status.FAILED);
			ret = task.getFailAction();
		}

		return 	ret;
	}

	/**
	 * Call this method to turn on (default behaviour) or off validation of the message.
	 * @see FieldActionCategory#VALIDATE
	 * @param flag
	 */
	public void setValidateMessage(boolean flag) {
		m_validateMessage = flag;
	}

	/**
	 * Looks up the started case by number within the procedure, e.g. case "123" gives the filter
	 * SW_CASENUM="123". Only the first match is used. Returns null when nothing matches.
	 */
	private Message X_constructHeaderPartOfMessageForCaseJustStarted(sSession session, vProcId procedureId, String caseNumber) throws vException, vExAProc, GHException {
		sCaseManager caseManager = session.create_sCaseManager();

		//prepare a criteria for retrieving a case: matching the procedure name and case number
		String caseCriteriaString = "SW_CASENUM=\"" + caseNumber + "\"";
		vACaseCriteria criteria = new vACaseCriteria();
		criteria.setFilterExpression(caseCriteriaString);
		//to retrieve as much info as possible
		sPageableList casesJustStarted = caseManager.getACaseList(criteria, procedureId.getTag(), new vACaseContent(true), 1);

		if (casesJustStarted != null
				&& casesJustStarted.getAvailableCnt() > 0){
			vACase caseJustStarted = (vACase)casesJustStarted.getItem(0);
			return IProcessAPIUtils.createCaseHeadersMessage(caseJustStarted);
		}

		logAtDebugLevel("Failed to retrieve full info on the case just started. Header (meta) data will be populated with maximum possible info");//$NON-NLS-1$

		return null;
	}

	/**
	 * @return the result collection to be used for the message processing
	 */
	private ActionResultCollection X_createActionResultSet() {
		ActionResultCollection resultSet = new ActionResultList();

		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);

		return resultSet;
	}

	/**
	 * @param task
	 * @return the field action context to be used for the message processing.
	 * The processing will consist of writing values from user and messaging config fields, so that formatters are processed.
	 */
	private FieldActionProcessingContext X_createMessageContext(TestTask task) {
		FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);

		ret.setActionFlag(FieldActionCategory.VALUE, true);
		ret.setActionFlag(FieldActionCategory.STORE, true);
		// VALUE and STORE always run. VALIDATE follows setValidateMessage, which defaults to on.
		ret.setActionFlag(FieldActionCategory.VALIDATE, m_validateMessage);

		return ret;
	}

	private void X_doStartCase(TestTask task, A3Message caseData) throws Exception {
		try {
			authenticateCredentials();
			sProcManager procManager = getSession().create_sProcManager();

			vProcId procedureId = IProcessAPIUtils.getProcId(m_procedure, procManager);

			// When the procedure is not found, no case is started and an exception is raised, so
			// the action fails.
			if( procedureId != null ) {
				IProcessFieldData data = new IProcessFieldData(caseData.getBody());

				try {
					String caseNumber = null;
					// The start timing point is hit before the start call; the end one with PASSED on success and
					// with FAILED on failure.
					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

					// A non-empty initial step selects the overload that takes the step and a
					// sub-process precedence. Otherwise the procedure's default start is used.
					if (m_initialStep != null && m_initialStep.length() > 0){
						caseNumber = getUser().startCase(procedureId.getTag(), X_getCaseDescriptionString(task), SWSubProcPrecedenceType.swPrecedenceR,
							m_initialStep, false, false,
							data.getFields());
					}
					else {
						caseNumber = getUser().startCase(procedureId.getTag(), X_getCaseDescriptionString(task), false, false,
								data.getFields());
					}

					//try to get the full header info from the case just started
					Message headerRoot = X_constructHeaderPartOfMessageForCaseJustStarted(getSession(), procedureId, caseNumber);

					// A null means the case lookup returned nothing. The fallback header is then
					// built from the values already known here.
					if (headerRoot != null){
						caseData.setHeader(headerRoot);
					}
					else {
						//no luck, populate the header root with whatever data we can
						caseData.setHeader(x_getHeaderMessageWithMaximumPossibleValues(procManager, procedureId, caseNumber, getUser()));
					}

					task.getContext().setVariableValue(m_msgVar, caseData);
					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
				}
				catch (Exception ex) {
					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
					throw ex;
				}
			}
			else {
				throw new Exception("Procedure not found: " + m_procedure);//$NON-NLS-1$
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The session is released on every path, including failures and an unknown procedure.
			releaseSession();
		}
	}


	/**
	 * Returns the case description with any tags replaced, or the default description
	 * when none has been set.
	 * @param task
	 */
	private String X_getCaseDescriptionString(TestTask task) {

		// A blank description falls back to the default text. Tag replacement runs only when tags
		// are present.
		if( !StringUtils.isBlank(m_caseDescription)) {
			if ( TagUtils.containsTags(new String[]{m_caseDescription} )) {
				return String.valueOf(task.getContext().getReportingTagReplacer().processTaggedString(m_caseDescription));
			} else {
				return m_caseDescription;
			}
		}

		return GHMessages.IProcessStartCaseAction_caseStartedByRIT;
	}

	/**
	 * Returns a message with header root populated with as many values as are known from the case that was just started.
	 * This may be used in the situation when there is a quirk in iProcess that prevents us from retrieving a full info on the case just started.
	 *
	 * @param user
	 * @param procedureId
	 * @param caseNumber
	 * @throws vException
	 */
	private Message x_getHeaderMessageWithMaximumPossibleValues(sProcManager procManager, vProcId procedureId, String caseNumber, sUser user) throws vExAProc, vException {

		Message headerRoot = new DefaultMessage();

		MessageField mfProcedureName = new MessageField("Procedure Name", procedureId.getName(), NativeTypes.STRING.getType());//$NON-NLS-1$
		MessageField mfCaseNum = new MessageField("Case Number", caseNumber, NativeTypes.STRING.getType());//$NON-NLS-1$
		MessageField mfStartedBy = new MessageField("Started By", user.getUserId().getName(), NativeTypes.STRING.getType());//$NON-NLS-1$

		vAProc[] proc = procManager.getAProcs(new String[] {procedureId.getTag()}, new vAProcContent(true));
		// Only the first returned procedure is read.
		String procNum = proc[0].getProcNumber();

		// The reference is procedure number, dash, case number, e.g. "7" and "123" give "7-123".
		// It is added first so it precedes the other fields, and it is omitted when the number is
		// empty.
		if (procNum != null && procNum.length() > 0){
			String strCaseRef = procNum + "-" + caseNumber;//$NON-NLS-1$
			MessageField caseRef = new MessageField("Case Reference", strCaseRef, NativeTypes.STRING.getType());//$NON-NLS-1$
			headerRoot.add(caseRef);
		}

		headerRoot.add(mfProcedureName);
		headerRoot.add(mfCaseNum);
		headerRoot.add(mfStartedBy);

		return headerRoot;
	}

	private void X_setupLogNode() {
		m_logNode = getNewLogNode();
		setLogNode( m_logNode );
		m_logNode.createNode( "iprocessNodeName", getConnection().getConnectionInfo().getNode() );
		m_logNode.createNode( "iprocessProcedure", m_procedure );
		m_logNode.createNode( "iprocessInitialStep", m_initialStep );
		m_logNode.createNode( "iprocessInitialStepShortDescription", m_stepShortDescription );
	}

	private boolean X_startCase(TestTask task) throws Exception {
		boolean result = false;

		FieldActionProcessingContext msgContext = X_createMessageContext(task);
		ActionResultCollection resultSet = X_createActionResultSet();

		// Field actions run on every execution, so tags and formatters take their values from this
		// run. The processed node returned here is what gets sent, not m_caseData itself.
		MessageFieldNode caseData = MessageProcessingUtils.processFieldActions(m_caseData, msgContext,
				task.getContext().getNodeFormatterSession(),
				resultSet,
				m_caseDataPreCompileResults,
				MFNModificationListener.NONE);

		// Any FATAL, WARNING or COMPILE result blocks the start, so a warning alone fails the
		// action. Only non-PASS results are reported to the log and console.
		if (resultSet.getStatusCount(ActionResultCollection.ResultLevel.FATAL) <= 0
				&& resultSet.getStatusCount(ActionResultCollection.ResultLevel.WARNING) <= 0
				&& resultSet.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) <= 0) {

			try {
				MessageField caseDataField = MessageFieldConversionUtils.createMessageField(caseData);
				// The header starts as an empty message. X_doStartCase fills it once the case
				// number is known.
				A3Message message = new A3Message(new DefaultMessage(), (Message)caseDataField.getValue());
				// Name and meta type are copied only when set, so a null never replaces the
				// message defaults.
				if (m_caseData.getName() != null) {
					message.setName(m_caseData.getName());
				}
				if (m_caseData.getMetaType() != null) {
					message.setMetaType(m_caseData.getMetaType());
				}

				setMessage( message );

				// Compiler results are cleared before the message is sent and stored as a
				// variable.
				message.clearCompilerResult();
				X_doStartCase(task, message);

				result = true;
			} catch (Exception ex) {
				String msg = ex.getMessage();
				addLogAttribute("error", msg);
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
				result = false;
				// Rethrown after logging, so execute also marks the iteration failed (status 2)
				// and returns the task's fail action.
				throw ex;
			}
		} else {
			for (ActionResult result2 : resultSet.asCollection()) {
				if (result2.getStatus() != ActionResultCollection.ResultLevel.PASS) {
					String msg = ActionResults.getConsoleMessage(result2);
					addChildTextLogNode( "validationMessage", msg );
					task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
				}
			}

			addLogAttribute("error", "Case data was invalid");
		}

		return result;
	}
}

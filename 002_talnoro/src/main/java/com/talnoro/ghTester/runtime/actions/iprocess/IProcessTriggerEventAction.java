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
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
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
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.SWStepType;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vACaseContent;
import com.staffware.sso.data.vACaseCriteria;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vField;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.data.vStepContent;
import com.staffware.sso.data.vStepId;
import com.staffware.sso.jbase.sCaseManager;
import com.staffware.sso.jbase.sPageableList;
import com.staffware.sso.jbase.sSession;
import com.staffware.sso.si.sProcManager;

import org.apache.commons.lang.StringUtils;

/**
 * Looks up a case of the configured procedure on the iProcess server and triggers the named event
 * step on it. The step's field data comes from the case data after value, store and validate field
 * actions have run.
 */
public class IProcessTriggerEventAction extends IProcessAction {

    /**
     * Form data going to be processed.
     */
    private final MessageFieldNode m_caseData;

    private final boolean m_validateMessage = true;

    private final String m_procedure;

    private final String m_eventStep;

    private final String m_eventStepShortDescription;

    /**
     * When this is null or blank, the case search runs with criteria that carry no filter
     * expression.
     */
    private String m_filterExpression;

    /* ********************************************************
     * INSTANCE DATA
     * ******************************************************** */
    /**
     * Thread that the test is running in - needed if the test needs to be
     * cancelled.
     */
    private Thread m_currentThread;

    /**
     * Returned by wasCancelled().
     */
    private boolean m_wasCancelled;


    private DefaultLogNode m_logNode;


    /**
     * Passed with m_caseData to processFieldActions, so it must belong to that same field tree.
     */
    private final MessageCompilationUtils.MessageCompilationResults m_caseFieldDataPreCompileResults;


    public IProcessTriggerEventAction(ActionDefinitionDescriptor descriptor,
                                      IProcessConnection connection,
                                      String identity,
                                      BPMIdentityType identityType,
                                      String procedure,
                                      String eventStep,
                                      String eventStepShortDescription,
                                      String filterExpression,
                                      MessageFieldNode caseFieldDataToUpdate,
                                      String msgVar,
                                      MessageCompilationUtils.MessageCompilationResults caseFieldDataPreCompileResults ) {
        super( descriptor, connection, identity, identityType );

        m_procedure = procedure;
        m_eventStep = eventStep;
        m_eventStepShortDescription = eventStepShortDescription;
        m_filterExpression = filterExpression;
        m_caseData = caseFieldDataToUpdate;
        m_caseFieldDataPreCompileResults = caseFieldDataPreCompileResults;

    }


    /******************************************************************
     * INHERITED METHODS
     ******************************************************************/

    /**
     * Marks the action as cancelled and interrupts the running thread.
     */
    @Override
    public void cancel( final TaskControl tc ) {
        m_wasCancelled = true;

        // cancel can arrive before execute has recorded its thread, so the interrupt is skipped in
        // that case.
        if ( m_currentThread != null )
            m_currentThread.interrupt();
    }

    /**
     * Triggers the configured event step.
     */
    @Override
    public TaskControl execute( final TestTask task, final Node<Action> subActions ) {
        // set the current task
        setTestTask( task );
        // Recorded so that cancel, called from another thread, can interrupt the thread running
        // this action.
        m_currentThread = Thread.currentThread();

        TaskControl ret = TaskControl.NEXT_ACTION;

        if ( task.isLogging() ) {
            // m_logNode is only created here, so any later use of it must also check isLogging.
            X_setupLogNode();
        }

        fireActionStarted();

        try {
            // Success paths end the timing point with PASSED and failure paths with FAILED. Both a false
            // result and an exception lead to iteration status FAILED and the task's fail action.
            task.fireTimingPointHit( this, TimingPoint.TRANSACTION_START, Status.PASSED );

            if ( X_startTriggerEvent( task ) ) {
                task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.PASSED );
            } else {
                task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.FAILED );
                task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error( "Failed to trigger event step", this, task ) ); //$NON-NLS-1$
                task.setIterationStatus( Status.FAILED );
                ret = task.getFailAction();
            }
        } catch ( final Exception ex ) {
            // The detailed vException report goes to m_logNode, which exists only when logging is
            // on.
            if ( ( ex instanceof vException ) && task.isLogging() ) {
                IProcessActionUtils.logExceptionDetailsForReport( m_logNode, ( vException ) ex );
            }

            task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.FAILED );
            task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error( ex.getMessage(), this, task ) );
            task.setIterationStatus( Status.FAILED );
            ret = task.getFailAction();
        }

        return ret;
    }

    @Override
    protected DefaultLogNode getNewLogNode() {
        return super.getNewLogNode();
    }

    /**
     * @return true if the action has been cancelled.
     */
    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    /******************************************************************
     * INSTANCE METHODS
     ******************************************************************/

    /**
     * createActionResultSet creates a new ActionResultCollection and initializes the
     * status flags appropriately.
     *
     * @return A newly created action result set.
     */
    private ActionResultCollection X_createActionResultSet() {
        // Built with no levels, then FATAL, WARNING and PASS are switched on so that their counts
        // can be checked after processing.
        final ActionResultCollection resultSet = new ActionResultList( new ResultLevel[0] );
        resultSet.setStatusFlag( ResultLevel.FATAL, true );
        resultSet.setStatusFlag( ResultLevel.WARNING, true );
        resultSet.setStatusFlag( ResultLevel.PASS, true );

        return ( resultSet );
    }

    /**
     * Create a processing context that applies value, store and validate
     * actions.
     *
     * @param validateOption
     *            Currently not used; validation actions are always processed.
     * @return The processing context.
     */
    private FieldActionProcessingContext X_createMessageContext( final TestTask task, final boolean validateOption ) {
        final FieldActionProcessingContext ret = task.createFieldActionProcessingContext( this );

        // always apply value, store and validate actions
        ret.setActionFlag( FieldActionCategory.VALUE, true );
        ret.setActionFlag( FieldActionCategory.STORE, true );
        ret.setActionFlag( FieldActionCategory.VALIDATE, true );

        return ret;
    }

    /**
     * setupLogNode creates a new log node and populates it with information
     * from the IProcess trigger event action
     */
    private void X_setupLogNode() {
        // Kept in a field as well, because vException details are written straight to this node in
        // execute.
        m_logNode = getNewLogNode();
        setLogNode( m_logNode );

        m_logNode.createNode( "iprocessNodeName",   getConnection().getConnectionInfo().getNode() ); //$NON-NLS-1$
        m_logNode.createNode( "iprocessProcedure",   m_procedure ); //$NON-NLS-1$
        m_logNode.createNode( "iprocessEventStep", m_eventStep ); //$NON-NLS-1$
        m_logNode.createNode( "iprocessStepShortDescription", m_eventStepShortDescription ); //$NON-NLS-1$
    }

    /**
     * startTriggerEvent processes the field data and starts server side event
     * step.
     *
     * @param task
     *            The test task running the action.
     * @return True if the event step was triggered successfully.
     * @throws Exception
     *             if a problem is encountered.
     */
    private boolean X_startTriggerEvent( final TestTask task ) throws Exception {

        boolean result = false;

        // Create the processing context
        final FieldActionProcessingContext msgContext = X_createMessageContext( task, false );

        // Create the validation results
        final ActionResultCollection resultSet = X_createActionResultSet();

        //TODO Should a listener be provided to trigger results checking?
        MessageFieldNode caseData = MessageProcessingUtils.processFieldActions( m_caseData, msgContext, task.getContext().getNodeFormatterSession(), resultSet, m_caseFieldDataPreCompileResults,
                MFNModificationListener.NONE );


        // See if any warnings or fatal errors occurred.
        if ( ( resultSet.getStatusCount( ResultLevel.FATAL ) > 0 ) ||
                ( resultSet.getStatusCount( ResultLevel.WARNING ) > 0 ) ||
                ( resultSet.getStatusCount( ResultLevel.COMPILE ) > 0 ) ) {

            // Reached when any FATAL, WARNING or COMPILE result exists, so a warning alone fails
            // the action before the server is contacted. Only non-PASS results are reported, each
            // to both the log and the console.
            for ( final ActionResult actionResult : resultSet.asCollection() ) {
                if ( actionResult.getStatus() != ResultLevel.PASS ) {
                    final String msg = ActionResults.getConsoleMessage( actionResult );
                    addChildTextLogNode( "validationMessage", msg ); //$NON-NLS-1$

                    task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error( msg, this, task ) );
                }
            }

            addLogAttribute( "error", "step field data was invalid" ); //$NON-NLS-1$ //$NON-NLS-2$
            // Returning false makes execute write its own failure message as well.
            return false;

        } else {

            try {

                // The body comes from the processed copy. The name and metatype below come from
                // the unprocessed m_caseData.
                final MessageField caseDataField = MessageFieldConversionUtils.createMessageField( caseData);


                // Create an A3Message from the MessageFieldNode data
                final A3Message message = new A3Message( new DefaultMessage(), (Message) caseDataField.getValue() );

                // Set the name of the request message field
                if ( m_caseData.getName() != null ) {
                    message.setName( m_caseData.getName() );
                }

                // Set the metatype of the request message field
                if ( m_caseData.getMetaType() != null ) {
                    message.setMetaType( m_caseData.getMetaType() );
                }

                // Set the message as the message for this action
                setMessage( message );

                // clear the compiler result if present
                message.clearCompilerResult();

                // Authentication and session release both happen inside this call. A true result
                // is returned only if it completes without throwing.
                X_TriggerEventStep( task, message );

                result = true;

                return result;

            } catch ( final Exception ex ) {

                final String msg = ex.getMessage();
                addLogAttribute( "error", msg ); //$NON-NLS-1$

                task.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error( msg, this, task ) );

                // Rethrown so that execute marks the failure. execute also writes the message to
                // the console and sets the iteration status.
                throw ex;
            }

        }

    }

    private void X_TriggerEventStep( final TestTask task, final A3Message caseData ) throws Exception {

        try {
            // Runs before the case manager is created. The session is released in the finally
            // block on every path, including failures.
            authenticateCredentials();

            final sCaseManager caseManager = getSession().create_sCaseManager();

            final vACaseCriteria filterCriteria = X_obtainServerSideFilterCriteria( task.getContext().getTagReplacer() );

            final vProcId procId = IProcessAPIUtils.getProcId( m_procedure, caseManager );

            /*
             * Page size is fixed at 20; only the first page of matching cases
             * is fetched.
             */
            final sPageableList filteredCaseList = caseManager.getACaseList( filterCriteria, procId.getTag(), new vACaseContent( true ), 20 );

            // A null list or no available cases is an error. With more than one match, the first
            // item is used and the choice is logged at debug level.
            if ( ( filteredCaseList == null ) || ( filteredCaseList.getAvailableCnt() == 0 ) ) {
                throw new GHException( GHMessages.IProcessTriggerEventAction_noMatchingCasesFoundException );
            } else if ( filteredCaseList.getAvailableCnt() > 1 ) {
                logAtDebugLevel( "More than one cases were found with particular filter criteria. Proceeding with the case - reference : " + ( (vACase) filteredCaseList.getItem( 0 ) ).getCaseReference() //$NON-NLS-1$
                                 + "/ case number : " + ( (vACase) filteredCaseList.getItem( 0 ) ).getCaseNumber() ); //$NON-NLS-1$
            }

            // The case manager, session and procedure id from this lookup are passed on, so the
            // trigger runs within the same session.
            X_doTrigger( caseManager, (vACase) filteredCaseList.getItem( 0 ), caseData, getSession(), procId );

            task.fireTimingPointHit( this, TimingPoint.TRANSACTION_END, Status.PASSED );
        } catch ( final Exception ex ) {
            throw ex;
        } finally {
            // Runs even when lookup or trigger throws, so the session never stays held after this
            // action.
            releaseSession();
        }
    }

    /**
     * Performs the trigger.
     */
    private void X_doTrigger( sCaseManager caseManager, vACase targetCase, final A3Message caseData, final sSession session, final vProcId procId ) throws vException, GHException {
        // The fields sent with the event come from the body of the built message.
        final IProcessFieldData iProcessFieldData = new IProcessFieldData( caseData.getBody() );
        final vField[] fieldData = iProcessFieldData.getFields();
        final sProcManager procedureManager = session.create_sProcManager();
        // Steps are matched to m_eventStep by exact, case-sensitive name.
        final vStepId[] stepIds = procedureManager.getSteps( procId.getTag(), new vStepContent( true, true, true ) );
        boolean stepFound = false;
        for ( final vStepId stepId : stepIds ) {
            if ( stepId.getName().equals( m_eventStep ) ) {
                stepFound = true;
                // A step with that name that is not an event step throws before any trigger is
                // sent.
                if ( stepId.getType() != SWStepType.swEvent ) {
                    throw new GHException( GHMessages.IProcessTriggerEventAction_selectedStepNotEventStepException );
                }
                // Active and inactive cases use different triggerEvent overloads. The two
                // overloads take their arguments in a different order.
                if ( targetCase.isActive() ) {
                    caseManager.triggerEvent( targetCase.getTag(), stepId.getName(), fieldData, true );
                } else {
                    caseManager.triggerEvent( targetCase.getTag(), stepId.getName(), true, fieldData );
                }
            }
        }
        if ( !stepFound ) {
            throw new GHException( "Event step not found in procedure: " + m_eventStep ); //$NON-NLS-1$
        }
    }

    /**
     * Obtain filter criteria for trigger.
     *
     * @param tagReplacer
     *            Tag replacer to resolve the tagged value.
     * @return vACaseCriteria filter criteria to obtain case data with.
     * @throws GHException
     *             if the tags in the filter expression cannot be resolved.
     */
    private vACaseCriteria X_obtainServerSideFilterCriteria( final TagReplacer tagReplacer ) throws GHException {
        final vACaseCriteria criteria = new vACaseCriteria();

        if ( StringUtils.isNotBlank( m_filterExpression ) && ( tagReplacer != null ) ) {
            try {
                // The tag replacer's result is turned into text. If that text is blank, the
                // criteria keep no filter expression.
                final String resolvedCritedriaString = String.valueOf( tagReplacer.processTaggedString( m_filterExpression ) );
                if ( StringUtils.isNotBlank( resolvedCritedriaString ) ) {
                    criteria.setFilterExpression( resolvedCritedriaString );
                }
            } catch ( final TagNotFoundException e ) {
                // Any unresolved tag in the filter expression aborts the trigger before a case
                // search is made.
                throw new GHException( GHMessages.IProcessTriggerEventAction_failResolveTagsException );
            }
        }

        return criteria;
    }
}

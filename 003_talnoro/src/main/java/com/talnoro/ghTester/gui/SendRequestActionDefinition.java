/*
 * Defines a send-request test action that compiles into a runtime SendRequestAction. The action is
 * built from the message definition's header and body, the transport, a request formatter, and a
 * reply formatter. The reply formatter comes from the first receive-reply action in the same test
 * whose send-request ID equals this definition's ID. When a failure path exists, the request is
 * placed inside a failure-path wrapper's "attempt" branch, and both are stored in the compile
 * context's send-request map under this ID. A held reply action follows this definition's
 * containing test and listeners, and is restored and added to the tree only for state serialised
 * as version 1.0.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.SendRequestAction;
import com.talnoro.ghTester.runtime.actions.SendRequestFailurePathAction;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the Request to send a message.
 */
public class SendRequestActionDefinition extends PublishActionDefinition {

    /** The version of the XML format as known to this class. */
    public static final String                       VERSION                = "1.1";
    /**
     * Returned by getType to identify this kind of definition.
     */
    public static final String                       DEFINITION_TYPE        = "send_request_action";

    /**
     * @deprecated
     * The reply action.
     */
    @Deprecated
    private ReceiveReplyActionDefinition m_replyAction;

    /**
     * Create an instance of this ActionDefinition
     *
     * @param project
     *            the Project.
     */
    public SendRequestActionDefinition(Project project) {
        super(project);
        // Created up front so the containing-test, listener and version 1.0 methods can delegate
        // to it directly; setReplyAction replaces it.
        m_replyAction = new ReceiveReplyActionDefinition(getProject());
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/sendRequest.png"; //$NON-NLS-1$
    }

    /*
     * @see com.talnoro.ghTester.gui.ActionDefinition#getType()
     */
    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    public EditableResource create(final Project project) {
        // Factory method: returns a new, empty definition for the given project, not a copy of
        // this one.
        return new SendRequestActionDefinition(project);
    }

    @Override
    public boolean appendActions(Node<Action> parent, CompileContext context) {
        try {
            // Cancellation is checked before any work; the thrown InterruptedException is caught
            // below, so a cancelled compile records an error and returns false.
            if (context.getProgressMonitor().isCanceled()) {
                throw new InterruptedException(GHMessages.SendRequestActionDefinition_compilationCancelled);
            }
            context.getProgressMonitor().setTaskName(getTechnicalDescription());

            // A skipped definition contributes a SkipAction placeholder instead of the request and
            // still counts as success.
            if (context.isSkipped(this)) {
                parent.addNode(new SkipAction(this));
                context.getProgressMonitor().worked(1);
                return true;
            }

            boolean outcome = appendDefinitionActions(parent, context);

            context.getProgressMonitor().worked(1);
            return outcome;
        } catch (Throwable t) {
            Logger.getLogger(ActionDefinition.class.getName()).log(Level.INFO, null, t);

            context.addCompileError(this, ExceptionUtils.throwableToString(t), t);

            // Any Throwable, cancellation included, is logged and recorded as a compile error
            // against this definition, and one unit of work is still reported as on the other two
            // exits.
            context.getProgressMonitor().worked(1);
            return false;
        }
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
        try {
            Transport transport = getTransport(cxt);

            MessageDefinition messageDefinition = getDefinitionProperties();
            MessageFormatter formatter = MessageFormatterManager.getFormatter(messageDefinition.getFormatter());

            int logMessageFlags = cxt.getLogFlags("Messages"); //$NON-NLS-1$

            // Stays null when there is no failure path; it is stored next to the request in the
            // send-request map either way.
            SendRequestFailurePathAction sendRequestFailAction = null;
            if (getFailurePath() != null) {
                sendRequestFailAction = new SendRequestFailurePathAction();
                Node<Action> failActionNode = parent.createNode(sendRequestFailAction);
                // With a failure path the tree becomes parent, then SendRequestFailurePathAction,
                // then synchronise "attempt", then the request. The failure path's own actions are
                // appended after the attempt node under the same wrapper. Reassigning parent is
                // what puts the request inside the attempt branch.
                parent = failActionNode.createNode(new SynchroniseAction("attempt")); //$NON-NLS-1$
                // If the failure path does not compile, no request is built and nothing is put in
                // the send-request map.
                if (!getFailurePath().appendDefinitionActions(failActionNode, cxt)) {
                    return false;
                }
            }

            // Replies use the request's formatter unless a matching receive-reply action names a
            // formatter the manager can resolve.
            MessageFormatter replyFormatter = formatter;

            // find a reply...
            ReceiveReplyActionProperties rrProps = null;
            // Scans the test's receive-reply definitions; the first whose send-request ID equals
            // getID() is used, so any later match is ignored.
            Collection<ActionDefinition> receiveReplys = getContainingTest().getActionDefinitionsOfType("receive_reply_action", true);
            for (ActionDefinition ad : receiveReplys) {
                ReceiveReplyActionProperties props = (ReceiveReplyActionProperties)((ReceiveReplyActionDefinition)ad).getDefinitionProperties();
                if (getID().equals(props.getSendRequestID())) {
                    rrProps = props;
                    break;
                }
            }

            // if we have found a matching reply action definition, then use
            // the properties to extract the reply format
            if (rrProps != null) {
                MessageFormatter replyFor = MessageFormatterManager.getFormatter(rrProps.getFormatter());
                // A formatter name that resolves to null leaves the request formatter in place.
                if (replyFor != null) {
                    replyFormatter = replyFor;
                }
            }

            MessageFieldNode settings = messageDefinition.getHeader();

            MessageFieldNode message = messageDefinition.getBody();
            // The body takes the header's node processor before either part is precompiled below.
            message.setNodeProcessor(settings.getNodeProcessor());

            MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(settings);
            MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage(message);

            SendRequestAction sra = new SendRequestAction(this, /* RR */transport, cxt.getTransportContext(transport,
                            TransportContext.Usage.PUBLISH), formatter, new A3MsgNode(settings.cloneNode(), message.cloneNode()),
                            logMessageFlags, /* RR */replyFormatter, /* RR */headerPreCompile, /* RR */messagePreCompile);
            // Validation is turned off only when a run profile exists and asks for it; otherwise
            // the action's default applies.
            if (cxt.getRunProfileProperties() != null && cxt.getRunProfileProperties().isDisableValidation()) {
                sra.setValidateMessage(false);
            }

            overrideHostAndPort(cxt, sra);
            parent.addNode(sra);

            // The request and its failure-path wrapper, which is null without a failure path, are
            // stored under this definition's ID, the ID that receive-reply properties are matched
            // against above.
            cxt.getSendRequestActionMap().put(getID(), new Object[] {sra, sendRequestFailAction});

            return true;
        } catch (Exception ex) {
            // Errors here are recorded as compile errors without the logging done in
            // appendActions.
            cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
            return false;
        }
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        super.restoreActionState(config, context);
        // Only format 1.0 state migrates a nested reply; other versions leave the reply action as
        // constructed.
        if (getSerialisedVersion().equals("1.0")) {
            X_setReceiveReplyFromVersion1_0Config(config, context);
        }
    }

    private void X_setReceiveReplyFromVersion1_0Config(Config config, ResourceDeserialisationContext context) {
        Config receiveReplyConfig = config.getChild("editableResource");
        // A missing "editableResource" child leaves the reply action empty. When the child is
        // present, the reply's send-request ID is set to this definition's technical description.
        if (receiveReplyConfig != null) {
            m_replyAction.restoreState(receiveReplyConfig, context);
            ((ReceiveReplyActionProperties) m_replyAction.getDefinitionProperties()).setSendRequestID(getTechnicalDescription());
        }
    }

    @Override
    public boolean appendNodes(TestNode parent) {
        // Format 1.0 definitions add the reply action as a separate sibling node after this one;
        // other versions use the inherited behaviour.
        if (getSerialisedVersion().equals("1.0")) {
            return X_appendNodesFromVersion1_0Config(parent);
        } else {
            return super.appendNodes(parent);
        }
    }

    private boolean X_appendNodesFromVersion1_0Config(TestNode parent) {
        // Each root is added to the parent, and its failure path, when supported and present, is
        // appended under that root; the method always returns true.
        parent.addChild(getRoot());
        if (supportsFailurePaths() && getFailurePath() != null) {
            getFailurePath().appendNodes(getRoot());
        }

        parent.addChild(m_replyAction.getRoot());
        if (m_replyAction.supportsFailurePaths() && m_replyAction.getFailurePath() != null) {
            m_replyAction.getFailurePath().appendNodes(m_replyAction.getRoot());
        }

        return true;
    }

    @Override
    public void setContainingTest(TestDefinition td) {
        super.setContainingTest(td);
        // The held reply action is placed in the same test as this definition.
        m_replyAction.setContainingTest(td);
    }

    public void setReplyAction(ReceiveReplyActionDefinition replyAction) {
        m_replyAction = replyAction;
    }

    @Override
    public void addEditableResourceListener(EditableResourceListener l){
        super.addEditableResourceListener(l);
        // Listeners are registered on the reply action as well, and removal below mirrors this.
        m_replyAction.addEditableResourceListener(l);
    }

    @Override
    public void removeEditableResourceListener(EditableResourceListener l){
        super.removeEditableResourceListener(l);
        m_replyAction.removeEditableResourceListener(l);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.SendRequestActionDefinition_sendRequest;
    }

    @Override
    public String getDisplayTypeForTitle() {
        return GHMessages.SendRequestActionDefinition_sendRequest;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.SendRequestActionDefinition_publishAMessage;
    }


    @Override
    protected MessageActionEditor createPublshMessageActionEditor(TagFrameProvider frameProvider) {
        // Stays null outside a test; the tag data store passed below is null in the same case.
        String referenceResourceID = null;
        if (getContainingTest() != null) {
            referenceResourceID = getContainingTest().getID();
        }
        final PublishMessageActionEditor other = new PublishMessageActionEditor(getProject(), getContainingTest() != null ? getContainingTest().getTagDataStore() : null, frameProvider, referenceResourceID, new MessageDefinitionProvider<MessageDefinition>() {

            @Override
            public MessageDefinition get() {
                // Each call builds a new properties instance through createPropertiesInstance.
                return createPropertiesInstance();
            }

        }, createImportTarget()) {
            @Override
            protected A3GUIPane createPublishPane(A3GUIFactory fac, Transport trans, TagSupport tagSupport) {
                // These overrides make the editor show the factory's send-request pane and report
                // the interaction as inbound.
                return fac.getSendRequestPane(trans, tagSupport);
            }

            @Override
            protected MessagingInteraction getInteractionType() {
                return MessagingInteraction.INBOUND;
            }
        };
        // Callers receive the result of init rather than the bare editor.
        return other.init();
    }

    @Override
    public String getXSLFilename() {
        return "sendRequest.xsl";
    }

    @Override
    public String getLogType() {
        return "sendRequest";
    }

}

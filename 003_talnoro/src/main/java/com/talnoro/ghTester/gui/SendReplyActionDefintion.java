/*
 * Defines a test action that sends a reply through the transport of an earlier receiving action,
 * either a message switch or a subscribe that supports replies, which it links to by ID. At
 * compile time appendDefinitionActions gets the message through the static propertyOptimiser and
 * checks the link. It then takes the formatter and transport from its own settings or from the
 * linked action, precompiles header and body, and adds a SendReplyAction under the parent node.
 * For editing it builds a SendReplyActionEditor fed by TestReceiveRequestProvider, which looks up
 * candidate receiving actions in the containing test. CustomCollapseSettings decides which
 * expanded body fields may be collapsed back during optimisation.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.fieldexpander.CollapseSettingsFactory;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.bytes.ByteArrayFieldExpander;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.SendReplyAction;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.lang.Visitor;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.ExceptionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendReplyActionDefintion extends MessageActionDefinition implements LinkedMessagingAction
    {

    /** The returned helper is using the optimised value of the message definition */
    static final ActionOptimiser<SendReplyActionMessage> propertyOptimiser = new ActionOptimiser<SendReplyActionMessage>()
    {
        // Casts the definition to SendReplyActionDefintion, so this optimiser only accepts that
        // class, and returns its properties object after passing header and body to
        // RuleCacheRegistry with true; getOptimisedObject relies on this as its starting point.
        @Override
        public SendReplyActionMessage getNonOptimisedObject( ActionDefinition def )
        {
            SendReplyActionMessage ret = (SendReplyActionMessage) ((SendReplyActionDefintion)def).getDefinitionProperties();
            RuleCacheRegistry.getInstance().apply(ret.getHeader(), true);
            RuleCacheRegistry.getInstance().apply(ret.getBody(), true);
            return ret;
        }

        // Builds the optimised message in three ordered steps on a clone: inline it, collapse
        // expanded body nodes, then walk the body breadth-first so that each field keeps only its
        // primary action. The compile log then records that assert and store actions were removed.
        @Override
        public SendReplyActionMessage getOptimisedObject( ActionDefinition def, CompileContext cxt )
        {
            // Cloning keeps the inlining, collapsing and pruning off the definition's own
            // properties, which getNonOptimisedObject returns and the editor also works on.
            SendReplyActionMessage ret = getNonOptimisedObject(def).clone();
            ret.inline();

            collapseExpandedNodes(def, cxt, ret.getBody());

            MessageFieldNodes.doBreadthFirstWalk(ret.getBody(), new Visitor<MessageFieldNode>(){

                @Override
                public void visit( MessageFieldNode visited )
                {
                    // retainAll with a one-element set leaves the group holding at most the
                    // primary action; if the group did not contain that action, the group ends up
                    // empty.
                    visited.getFieldActionGroup().retainAll( Collections.singleton(visited.getPrimaryAction()));
                }});

            // Logged once per optimisation, whether or not any field actually lost an action.
            cxt.getCompilationLogger().logInformation(  GHMessages.SendReplyActionDefintion_removedAssertAndStoreActions, def.getDisplayType() );

            return ret;
        }

        // Collapses the children of the given node in place, with settings whose nested expansions
        // are also processed. A FormatterException becomes a compile error plus a warning log
        // entry but is not rethrown, so getOptimisedObject still goes on to prune and return the
        // message; the success message is logged only when collapseChildren returns normally.
        private void collapseExpandedNodes( ActionDefinition def, CompileContext cxt, MessageFieldNode mfn )
        {
            // Don't do any expansion. If we get passed something which is incorrectly flagged for
            // expansion it would cause grief. So just do collapsing. Also ensure that nested
            // groups and repeats are collapsed recursively. The nested top-level nodes are
            // passed individually.
            CollapseSettingsFactory csf = new CustomCollapseSettings(false, true, true, false);
            try
            {
                FieldExpanderUtils.collapseChildren(mfn, csf);
                cxt.getCompilationLogger().logInformation( GHMessages.SendReplyActionDefintion_collapsedReplyMessage, def.getDisplayType() );
            }
            catch ( FormatterException e )
            {
                cxt.getCompilationLogger().logError( GHMessages.SendReplyActionDefintion_failedToCollapseReplyMessage, def.getTechnicalDescription(), e.getLocalizedMessage() );
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
            }
        }
    };

    /**
     * Path handed out by getIconURL.
     */
    private static String s_icon = "com/talnoro/ghTester/images/sendReply.png";

    /**
     * Version string returned by getVersion.
     */
    private final static String VERSION = "1.0"; //$NON-NLS-1$

    /** The unique type of this Action Definition. */
    public final static String DEFINITION_TYPE = "send_reply_action"; //$NON-NLS-1$

    public String getXSLFilename()
    {
        return "sendReply.xsl"; //$NON-NLS-1$
    }

    public String getLogType()
    {
        return "sendReply"; //$NON-NLS-1$
    }

    public SendReplyActionDefintion(Project project)
    {
        super(project);
    }

    /**
     * Each call makes a new provider; it holds no state of its own and reads the containing test
     * only when its methods are called.
     */
    public ReceiveRequestProvider createRequestProvider() {
    	return new TestReceiveRequestProvider();
    }

    public String getType()
    {
        return DEFINITION_TYPE;
    }

    public EditableResource create(Project project)
    {
        return new SendReplyActionDefintion(project);
    }

    /**
     * Builds and initialises the editor, then loads this definition's current properties into it.
     * The reference resource ID is the containing test's ID, or null when the action is not in a
     * test. The MessageDefinitionProvider hands the editor a new empty definition from
     * createPropertiesInstance on each call.
     */
    protected MessageActionEditor createMessageActionEditor(TagFrameProvider tagFrameProvider)
    {
        String referenceResourceID = null;
        if (getContainingTest() != null)
        {
            referenceResourceID = getContainingTest().getID();
        }
        MessageActionEditor editorPanel = new SendReplyActionEditor(getProject(), getTagDataStore(), tagFrameProvider, createRequestProvider(), referenceResourceID, new MessageDefinitionProvider<MessageDefinition>() {
            @Override
            public MessageDefinition get() {
                return createPropertiesInstance();
            }
        }, createImportTarget()).init();

        editorPanel.setMessageDefinition(getDefinitionProperties());

        return editorPanel;
    }

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

    /**
     * A reply is possible only to a message switch, or to a subscribe whose supportsReply is true;
     * null or any other type gives false, which appendDefinitionActions reports as a compile
     * error.
     */
    private boolean X_canReplyTo( ActionDefinition ad )
    {
        if (ad instanceof SwitchActionDefinition)
        {
            return true;
        }

        if (ad instanceof SubscribeActionDefinition && ((SubscribeActionDefinition) ad).supportsReply())
        {
            return true;
        }

        return false;
    }

    /**
     * A subscribe supplies its transport directly for the compile context. For a message switch,
     * the logical transport ID it holds is resolved to a concrete transport through the
     * TransportManager of the current environment and the project's application model.
     */
    protected final Transport getReceiveTransport( ActionDefinition ad, CompileContext cxt) throws UnboundResourceException
    {
        String logicalTransportId = null;

        if (ad instanceof SwitchActionDefinition)
        {
            logicalTransportId = ((SwitchActionDefinition) ad).getTransportID();
        }

        if (ad instanceof SubscribeActionDefinition)
        {
            return ((SubscribeActionDefinition) ad).getTransport( cxt );
        }

        TransportManager transportManager = getProject().getTransportManager(cxt.getEnvironmentID());
        return DomainModelUtils.getInstanceForLogical(transportManager, logicalTransportId, cxt.getEnvironment(), getProject().getApplicationModel());
    }

    /**
     * Takes the formatter ID from the switch or from the subscribe's properties and resolves it
     * through MessageFormatterManager. appendDefinitionActions calls this only when the reply's
     * own formatter setting is null or empty.
     */
    private MessageFormatter X_getReceiveFormatter( ActionDefinition ad )
    {
        String formatterId = ""; //$NON-NLS-1$

        if (ad instanceof SwitchActionDefinition)
        {
            formatterId = ((SwitchActionDefinition) ad).getFormatterID();
        }

        if (ad instanceof SubscribeActionDefinition)
        {
            formatterId = ((SubscribeActionDefinition) ad).getDefinitionProperties().getFormatter();
        }

        return MessageFormatterManager.getFormatter( formatterId );
    }

    /**
     * @see com.talnoro.ghTester.gui.MessageActionDefinition
     *      #appendDefinitionActions
     */
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt)
    {
        // Returns true only after a SendReplyAction has been added under parent. Every failing
        // check, and any exception, records a compile error and returns false, so nothing is
        // added. The checks run in order: the link is valid, the linked ID is already a defined
        // variable in the context, and the linked action can take replies.
        SendReplyActionMessage props = getRuntimeObject(cxt, propertyOptimiser);
        
        if (!isLinkToActionValid(props.getReceiveRequestID(), cxt)) {
            return false;
        }
        
        // look up the linked receive request
        ActionDefinition receieveActionDefintion = getReceiveActionDefinition(props);

        // The linked receiving action must already have defined its variable in this compile
        // context; if it has not, the reply comes before the request it answers, and compilation
        // stops here.
        if( !cxt.isVarDefined(props.getReceiveRequestID()) )
        {
            cxt.addCompileError(this, MessageFormat.format(GHMessages.SendReplyActionDefintion_defindedAfterAction, props.getReceiveRequestID()));
            return false;
        }

        if( !X_canReplyTo(receieveActionDefintion) )
        {
            cxt.addCompileError(this, MessageFormat.format(GHMessages.SendReplyActionDefintion_itIsNotPossible, props.getReceiveRequestID()));
            return false;
        }

        try
        {
            MessageFormatter formatter = null;
            // The reply's own formatter wins when it is non-null and non-empty; otherwise the
            // formatter of the linked receiving action is used.
            if (props.getFormatter() != null && props.getFormatter().length() > 0)
            {
                formatter = MessageFormatterManager.getFormatter( props.getFormatter() );
            } else {
                formatter = X_getReceiveFormatter(receieveActionDefintion);
            }

            // May throw UnboundResourceException when the transport cannot be resolved; the catch
            // below turns that into a compile error.
            Transport transport = getReceiveTransport(receieveActionDefintion, cxt);

            MessageFieldNode settings = props.getHeader();
            MessageFieldNode message = props.getBody();

            // Header and body are precompiled from the optimised nodes themselves, while the
            // envelope built next holds clones of those same nodes.
            MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(settings);
            MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage(message);

            // Cloning gives the runtime action its own copies of header and body, separate from
            // the optimised message object.
            @SuppressWarnings("unchecked") Envelope<MessageFieldNode> msgModel = (Envelope<MessageFieldNode>) (new A3MsgNode<MessageFieldNode>(settings.cloneNode(), message.cloneNode()));

            // The reply is sent on the receiving action's transport, with a context requested for
            // PUBLISH use; log flags come from the "Messages" category, and the linked action's ID
            // ties the reply to its request.
            SendReplyAction sra = new SendReplyAction(this, transport, cxt.getTransportContext(transport, TransportContext.Usage.PUBLISH), formatter, msgModel, receieveActionDefintion.getID(),
                    cxt.getLogFlags("Messages"), headerPreCompile, messagePreCompile); //$NON-NLS-1$
            // A run profile whose isDisableValidation is true turns off message validation for
            // this reply only.
            if (cxt.getRunProfileProperties() != null && cxt.getRunProfileProperties().isDisableValidation()){
            	sra.setValidateMessage(false);
            }
            parent.addNode(sra);
            return true;
        }
        catch (Exception ex)
        {
            // Any exception from formatter lookup, transport resolution, precompilation or action
            // construction is recorded with its full text and the exception itself, and the method
            // falls through to return false.
            cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
        }

        return false;
    }

    /**
     * Resolves the stored receive request ID in the containing test; that test is dereferenced
     * without a check, so this must only run while the action belongs to a test.
     */
    protected final ActionDefinition getReceiveActionDefinition(SendReplyActionMessage props) {
        return getContainingTest().getActionDefinitionFromID(props.getReceiveRequestID());
    }

    @Override
    public String getVersion()
    {
        return VERSION;
    }

    @Override
    public String getDisplayType()
    {
        return GHMessages.SendReplyActionDefintion_sendReply;
    }

    @Override
    public String getNewItemText()
    {
        return GHMessages.SendReplyActionDefintion_sendReplyNewText;
    }

    /**
     * A reply is sent rather than received, so it is treated as publish-based.
     */
    @Override
    public boolean isPublishBased()
    {
        return true;
    }

    @Override
    public String getDisplayDescription()
    {
        return GHMessages.SendReplyActionDefintion_respondTo;
    }

    public String getIconURL()
    {
        return s_icon;
    }

    /**
     * Creates a definition with transport, schema and message ID unset, and with separate empty
     * header and body roots of the native MESSAGE type.
     */
    public MessageDefinition createPropertiesInstance()
    {
        MessageDefinition def = new SendReplyActionMessage(
                null, // TransportID
                null, // SCHEMA
                null, // Message ID
                MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()),
                MessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()));
        return def;
    }

    /**
     * Answers the editor's questions about receiving actions by ID, looking each one up in the
     * containing test at call time; an ID that matches nothing yields null from the lookups and
     * false from receiveRequestExists.
     */
    private class TestReceiveRequestProvider implements ReceiveRequestProvider {
        public String getReceiveRequestDescription(String receiveRequestID) {
            ActionDefinition def = getContainingTest().getActionDefinitionFromID(receiveRequestID);
            if (def == null) {
                return null;
            }
            return def.getBusinessDescription();
        }

        public String getReceiveRequestName(String receiveRequestID) {
            ActionDefinition def = getContainingTest().getActionDefinitionFromID(receiveRequestID);
            if (def == null) {
                return null;
            }
            return def.getTechnicalDescription();
        }

        /**
         * Gives subscribe properties for a subscribe, or a switch's own subscribe properties; any
         * other action type yields null.
         */
        public SubscribeActionDefinitionProperties getReceiveRequestProperties(
                String receiveRequestID) {
            ActionDefinition def = getContainingTest().getActionDefinitionFromID(receiveRequestID);
            if (def == null) {
                return null;
            }
            if (def instanceof SubscribeActionDefinition) {
                return (SubscribeActionDefinitionProperties) ((SubscribeActionDefinition) def).getDefinitionProperties();
            }
            if (def instanceof SwitchActionDefinition) {
                return ((SwitchActionDefinition) def).getSubscribeProperties();
            }
            return null;
        }

        /**
         * Valid only when the ID names an action in the containing test and
         * X_isReceiveRequestProceeding also accepts it.
         */
        public boolean isValidReceiveRequestMapping(String receiveRequestID) {
            if (receiveRequestExists(receiveRequestID) && X_isReceiveRequestProceeding(receiveRequestID)) {
                return true;
            }
            return false;
        }

        public boolean receiveRequestExists(String receiveRequestID) {
            if (getContainingTest().getActionDefinitionFromID(receiveRequestID) != null) {
                return true;
            }
            return false;
        }

        /**
         * The returned list holds, in the order getPrecedingTestNodes yields them, the IDs of
         * preceding nodes whose resource type is receive_request_action, subscribe_action or
         * message_switch_action; nodes without a resource are skipped, and the caller gets a fresh
         * list.
         */
        public List<String> getPrecedingAvailableReceiveRequestIDs() {
            boolean addCurrentToList = false;
            String currentReceiveRequestID = ((SendReplyActionMessage)getDefinitionProperties()).getReceiveRequestID();
            List<String> unavailableRRIDs = new ArrayList<String>();
            for (ActionDefinition sendReply : getContainingTest().getActionDefinitionsOfType(SendReplyActionDefintion.DEFINITION_TYPE, false)) {
                String receiveRequestID = ((SendReplyActionMessage)((SendReplyActionDefintion)sendReply).getDefinitionProperties()).getReceiveRequestID();
                if (receiveRequestID != null) {
                    unavailableRRIDs.add(receiveRequestID);
                }
            }
            List<String> precedingRRIDs = new ArrayList<String>();
            for (TestNode node : getContainingTest().getPrecedingTestNodes(getID())) {
                EditableResource er = node.getResource();
                if (er != null && (er.getType().equals("receive_request_action")
                                   || er.getType().equals("subscribe_action")
                                   || er.getType().equals("message_switch_action"))) {
                    precedingRRIDs.add(er.getID());
                }
            }

            List<String> availableRRIDS = new ArrayList<String>(precedingRRIDs);
            if (addCurrentToList) {
                availableRRIDS.add(0, currentReceiveRequestID);
            }
            return availableRRIDS;
        }

        private boolean X_isReceiveRequestProceeding(String ReceiveRequestID) {
            for (TestNode testNode : getContainingTest().getPrecedingTestNodes(getID())) {

                if (testNode.getResource() != null
                        && testNode.getResource().getID().equals(ReceiveRequestID)) {
                    return true;
                }
            }
            return true;
        }

    }

    /**
     * Builds the summary from the technical view provider for this action and its linked
     * transport. A lookup failure gives a no-message text carrying the exception's message, and a
     * missing schema gives a no-schema text. Otherwise the name and schema are joined with a
     * space, for example name "Order" and schema "OrderSchema" give "Order OrderSchema", while a
     * null name gives the schema alone.
     */
    @Override
    public String generateTechnicalDescription()
    {
        StringBuilder b = new StringBuilder();

        MessageDefinition props = getDefinitionProperties();
        MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance;
        try
        {
            instance = MessageActionTechnicalViewPartRegistry.getProvider(this, getTransportId());
        }
        catch (Exception e1)
        {
            return MessageFormat.format(GHMessages.SendReplyActionDefintion_noMessageDefined, e1.getMessage());
        }

        String msgNamePart = instance.getMessageNamePart(getProject(), props);
        String schemaPart = instance.getSchemaPart(getProject(), props);

        // With neither part there is nothing to describe, so a fixed no-message text is returned
        // instead.
        if (msgNamePart == null && schemaPart == null)
        {
            return GHMessages.SendReplyActionDefintion_noMessageDefined1;
        }

        if (schemaPart == null)
        {
            return GHMessages.SendReplyActionDefintion_noMessageSchemaDefined;
        }

        if (msgNamePart != null)
        {
            b.append(msgNamePart);
        }

        // The separator is added only when a name part actually added text, so an empty name gives
        // the schema with no leading space.
        if (b.length() != 0)
        {
            b.append(' ');
        }

        b.append(schemaPart);

        return b.toString();
    }

    /**
     * The link is the receive request ID stored in the properties, so the editor, the compiler and
     * this interface all read the same value.
     */
    public String getLinkedActionId()
    {
        return ((SendReplyActionMessage)getDefinitionProperties()).getReceiveRequestID();
    }

    /**
     * Writes straight into the properties; appendDefinitionActions picks up the new link on its
     * next compile.
     */
    public void setLinkedActionId(String id)
    {
        ((SendReplyActionMessage)getDefinitionProperties()).setReceiveRequestActionID(id);
    }

    /**
     * Follows the link to a message action's transport ID or a switch's transport ID; for no
     * linked action, or any other type, the instanceof checks fail and null is returned.
     */
    public String getLinkedTransportId() {
        ActionDefinition linkedAction = getReceiveActionDefinition((SendReplyActionMessage) getDefinitionProperties());
        if (linkedAction instanceof MessageActionDefinition) {
            return ((MessageActionDefinition)linkedAction).getDefinitionProperties().getTransportID();
        } else if (linkedAction instanceof SwitchActionDefinition) {
            return ((SwitchActionDefinition)linkedAction).getTransportID();
        }
        return null;
    }

    /**
     * Matches the suffix used by SendReplyActionEditor.getHeaderMessageType, so definition and
     * editor name the same header schema.
     */
    public String getTransportHeaderSchemaNameSuffix()
    {
        return ".sendReply"; //$NON-NLS-1$
    }

    /**
     * Same resolution as getLinkedTransportId, but starting from getLinkedActionId; it is the
     * transport ID handed to the technical view registry.
     */
    private String getTransportId()
    {
        ActionDefinition ad = getContainingTest().getActionDefinitionFromID(getLinkedActionId());
        if (ad instanceof MessageActionDefinition)
        {
            return ((MessageActionDefinition) ad).getDefinitionProperties().getTransportID();
        }
        else if (ad instanceof SwitchActionDefinition)
        {
            return ((SwitchActionDefinition) ad).getTransportID();
        }

        return null;
    }

    /**
     * Collapse settings that, for every child, force nested expansions on and value setting off,
     * while keeping the parent's getValue and processNodes flags.
     */
    static final class CustomCollapseSettings extends DefaultCollapseSettings
    {
        CustomCollapseSettings(boolean getValue, boolean processNodes, boolean processNestedExpansions, boolean setValue)
        {
            super(getValue, processNodes, processNestedExpansions, setValue);
        }

        @Override
        public CollapseSettings createForChild(MessageFieldNode node)
        {
            return new CustomCollapseSettings(isGetValue(), isProcessNodes(), true, false);
        }

        /**
         * A node may collapse only if no tagged content would be lost. A byte-array expander is
         * judged by the expression of the node's first grandchild alone, read with the getValue
         * flag. For other expanders each subtree is checked recursively, and a leaf blocks
         * collapsing when its expression contains tags and its primary action does not collapse on
         * serialisation. A leaf with a null expression never blocks, and a node with no children
         * may always collapse.
         */
        @Override
        public boolean canCollapse(IFieldExpander expander, MessageFieldNode node)
        {
            if (expander instanceof ByteArrayFieldExpander)
            {
                // Reads the first child of the first child, so a byte-array expansion is expected
                // to nest its value two levels down.
                MessageFieldNode value = node.getChild(0).getChild(0);
                String nodeContents = value.getExpression(isGetValue());
                return !TagUtils.containsTags(nodeContents);
            }

            for (MessageFieldNode child : node.getChildren())
            {
                if (child.getChildren().size() > 0)
                {
                    // Any descendant that cannot collapse stops the scan at once and makes the
                    // whole node non-collapsible.
                    boolean value = canCollapse(expander, child);
                    if (!value)
                    {
                        return false;
                    }
                    continue;
                }

                String expression = child.getExpression();
                if (expression != null && TagUtils.containsTags(expression) && !child.getPrimaryAction().collapseOnSerialisation())
                {
                    return false;
                }
            }
            return true;
        }

    }
}

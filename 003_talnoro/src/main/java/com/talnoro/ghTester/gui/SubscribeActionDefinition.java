/*
 * Defines the subscribe test step. It supplies the editor, labels and icon, and at compile time
 * turns its stored properties into a tree of runtime actions. appendDefinitionActions reserves a
 * variable named after the step ID and builds a SubscribeAction, placed through FilterLoopAction.
 * It then adds a ValidateAction that reads that variable, followed by any pass path.
 * appendAcceptorActions and appendStubActions reuse the same properties for stub use.
 * restoreActionState migrates the saved subscriber config and header config before the superclass
 * reads them.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3ConfigMigrator;
import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.compilation.stubs.StubStarterDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.ThreadAction;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.actionconverter.ActionHeaderMigrator;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.ConnectionAcceptorAction;
import com.talnoro.ghTester.runtime.actions.FilterLoopAction;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.IssuePermitAction;
import com.talnoro.ghTester.runtime.actions.MessageAction;
import com.talnoro.ghTester.runtime.actions.SubscribeAction;
import com.talnoro.ghTester.runtime.actions.SubscriberFailurePathAction;
import com.talnoro.ghTester.runtime.actions.ValidateAction;
import com.talnoro.ghTester.runtime.messaging.providers.PrepopulatedA3MessageProvider;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SubscribeActionDefinition extends MessageActionDefinition implements StubStarterDefinition
{
    /**
     * Reported by getVersion as the version of this definition type.
     */
    private static final String VERSION = "1.0"; //$NON-NLS-1$

    public static final String DEFINITION_TYPE = "subscribe_action"; //$NON-NLS-1$

    public SubscribeActionDefinition(Project project)
    {
        super(project);
    }

    @Override
    public String getXSLFilename()
    {
        return "subscribe.xsl"; //$NON-NLS-1$
    }

    @Override
    public String getLogType()
    {
        return "subscribe"; //$NON-NLS-1$
    }

    @Override
    public String getType()
    {
        return DEFINITION_TYPE;
    }

    @Override
    public EditableResource create(Project project)
    {
        return new SubscribeActionDefinition(project);
    }

    @Override
    public String getIconURL()
    {
        return "com/talnoro/ghTester/images/subsmall.gif"; //$NON-NLS-1$
    }

    @Override
    public boolean hasEndTimingPoint()
    {
        return true;
    }

    @Override
    public boolean hasStartTimingPoint()
    {
        return true;
    }

    /**
     * Merges the superclass's body and settings tags with the tags saved in the subscriber config.
     * The HashSet drops duplicates and does not keep order. For example, {a,b} from the superclass
     * and {b,c} from the config give three tags in unspecified order.
     */
    @Override
	public String[] getTags(boolean includeStoreActions) {
        // Also collect the tags from the subscriber config
    	String[] bodyAndSettingTags = super.getTags(includeStoreActions);
    	List<String> bodyAndSettingCollection = Arrays.asList(bodyAndSettingTags);
    	// The cast relies on the definition properties being a
    	// SubscribeActionDefinitionProperties, which is the type createPropertiesInstance builds.
    	String[] configTags = MessageActionUtils.saveTagsFromState(((SubscribeActionDefinitionProperties) getDefinitionProperties()).getSubscriberConfig());
    	List<String> configCollection = Arrays.asList(configTags);

    	Set<String> allTags = new HashSet<String>();
    	allTags.addAll(bodyAndSettingCollection);
    	allTags.addAll(configCollection);

		return allTags.toArray(new String[allTags.size()]);
	}

    @Override
    protected MessageActionEditor createMessageActionEditor(TagFrameProvider tagFrameProvider)
    {
        // Stays null when the step is not inside a test, so the editor gets no reference resource.
        String referenceResourceID = null;
        if(getContainingTest() != null) {
        	referenceResourceID = getContainingTest().getID();
        }
        MessageActionEditor editorPanel = new SubscribeMessageActionEditor(getProject(), getTagDataStore(), 
        		tagFrameProvider, 
        		referenceResourceID,
        		new MessageDefinitionProvider<MessageDefinition>() {
        			// Gives the editor a way to make fresh, empty properties of the subscribe type
        			// on demand.
        			@Override
        			public MessageDefinition get() {
        				return SubscribeActionDefinition.this.createPropertiesInstance();
        			}
        		}
        		, createImportTarget()).init();
        // The editor is bound to the live properties object after init, so edits in the panel
        // change this definition's properties directly.
        editorPanel.setMessageDefinition(getDefinitionProperties());
        return editorPanel;
    }

    @Override
    public boolean hasResourceViewer()
    {
        return true;
    }

    @Override
    protected GHTesterAction createFailurePathAction()
    {
        // Keyed by the same variable as the subscribe action, so the failure path works on the
        // same received message.
        return new SubscriberFailurePathAction(getSubscribeMessageVar());
    }

    @Override
    protected void postAppendActionsOnFailurePath(Node<Action> failActionNode, Node<Action> runningChildNode) {
        // Acts only when the running node has more than two children. The child at index 2 is
        // taken as the start of the pass paths. With two or fewer children the failure node stays
        // where it is.
        if(runningChildNode.getChildren().size() > 2){
            Node<Action> passPath = runningChildNode.getChild(2);
            failActionNode.moveNodeAfter(null, passPath); // add failure path before pass paths
        }
    }

    /**
     * Applies the rule cache to both the body and the header in place. Both compile paths call
     * this before the message trees are passed to runtime actions.
     */
    private final void X_applyRuleCacheRules(SubscribeActionDefinitionProperties sad) {
    	RuleCacheRegistry.getInstance().apply(sad.getBody(), true);
    	RuleCacheRegistry.getInstance().apply(sad.getHeader(), true);
    }

    @Override
    protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt)
    {
        // Order matters below: reserve the variable, check the timeouts, build the subscribe
        // action, apply rules, add the filter and subscribe nodes, compile the header and body,
        // add validation, then the pass path.
        SubscribeActionDefinitionProperties sad = (SubscribeActionDefinitionProperties)getDefinitionProperties();

        try {
            Transport transport = getTransport(cxt);
            MessageFormatter formatter = MessageFormatterManager.getFormatter(sad.getFormatter());

            String msgVar = getSubscribeMessageVar();

            // The variable carries the received message to the validation and failure actions. A
            // second step with the same ID in one compile context is rejected rather than
            // overwriting the first.
            if(cxt.isVarDefined(msgVar))
            {
                cxt.addCompileError(this, getTechnicalDescription() + GHMessages.SubscribeActionDefinition_isNotUnique);
                return false;
            }
            else
            {
                cxt.defineVar(msgVar);
            }

            // Checked before any node is added; a bad value throws and is reported by the catch
            // below as a compile error.
            validateValue(sad.getTimeout(), GHMessages.SubscribeActionDefinition_timeout);
            validateValue(sad.getTimeoutTolerance(), GHMessages.SubscribeActionDefinition_tolerance);

            int logMessagesFlags = cxt.getLogFlags("Messages"); //$NON-NLS-1$

            // pseudoAcceptor is false here; only appendAcceptorActions builds the acceptor form.
            SubscribeAction sub = createSubscribeAction(this, transport,
                    cxt.getTransportContext(transport, TransportContext.Usage.SUBSCRIBE),
                    formatter, sad.getSubscriberConfig(), sad.getTimeout(), sad.getTimeoutTolerance(),
                    msgVar, logMessagesFlags, false);
            sub.setSubscriberContext(cxt.getCurrentSubscribeContext());
            // With a subscriber context, the nearest enclosing ThreadAction (this node or an
            // ancestor) controls the subscribe action. If there is none, no controlling action is
            // set.
            if(cxt.getCurrentSubscribeContext() != null){
                Node<Action> threadActionNode = parent.getAncestorOrSelf(ThreadAction.class);
                if(threadActionNode != null){
                    sub.setControllingAction(threadActionNode.getContent());
                }
            }
            // Runs before the body and header are read below, so the filter, compilation and
            // validation all see the trees after the rules are applied.
            X_applyRuleCacheRules(sad);

            MessageFieldNode bodyMessage = sad.getBody();
            MessageFieldNode headerMessage = sad.getHeader();

            addNodeBasedOnFilterSettings(parent, formatter, msgVar, sub, bodyMessage, headerMessage);

            // Both trees are compiled once here and the results are handed to ValidateAction.
            MessageCompilationUtils.MessageCompilationResults headerPreCompile = MessageCompilationUtils.compileMessage(headerMessage);

            MessageCompilationUtils.MessageCompilationResults messagePreCompile = MessageCompilationUtils.compileMessage(bodyMessage);
            // Only the body results are checked for SOAP header actions. The thrown GHException is
            // caught below and becomes a compile error.
            if (messagePreCompile.containsSOAPHeaderActions()) {
            	// SOAP header actions are not supported in a Subscribe action
            	throw new GHException(GHMessages.SubscribeActionDefinition_SOAPHeaderActionError);
            }
            ValidateAction valAction = new ValidateAction(this, msgVar, headerMessage, bodyMessage,
                    formatter, isIgnoreValidationErrors(), headerPreCompile, messagePreCompile);
            // With validation disabled in the run profile, the validate action still runs its
            // store actions, so values are still captured from the received message.
            if(cxt.getRunProfileProperties() != null && cxt.getRunProfileProperties().isDisableValidation()) {
                valAction.setOnlyStoreActions(true);
            }
            parent.addNode(valAction);

            // The pass path goes into the same parent after validation, so it runs after the
            // message is received and checked.
            if (getPassPath() != null) {
                getPassPath().appendActions(parent, cxt);
            }

            return true;
        } catch (Exception ex) {
            cxt.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
            return false;
        }
    }

    /**
     * Delegates to FilterLoopAction.appendActions, which adds the given action to the parent using
     * the header and body trees. Both the definition path and the acceptor path share it.
     */
    protected final void addNodeBasedOnFilterSettings(Node<Action> parent, MessageFormatter formatter, String msgVar, MessageAction action, MessageFieldNode bodyMessage, MessageFieldNode headerMessage) throws Exception {

        FilterLoopAction.appendActions(parent, this, msgVar, action, headerMessage, bodyMessage, formatter);

    }

    protected String getSubscribeMessageVar() {
        // The variable name is the step ID, so uniqueness of message variables depends on unique
        // step IDs.
        return getID();
    }

    protected SubscribeAction createSubscribeAction(ActionDefinitionDescriptor descriptor, Transport transport, TransportContext context, MessageFormatter formatter, Config config, String timeout, String timeoutTolerance, String msgVar, int loggingMessagesFlags, boolean pseudoAcceptor) {
        // Any failure in the template lookup is swallowed and the template stays null. The action
        // is still built, and the transport, context and config are passed to it unchanged.
        TransportTemplate template = null;
        try {
            TransportManager tm = getProject().getTransportManager();
            template = tm.getTemplate(tm.getTemplateType(transport.getID()));
        } catch (Exception e) {
        }
        return new SubscribeAction(descriptor, template, transport, context, formatter, config, timeout, timeoutTolerance, msgVar, loggingMessagesFlags, pseudoAcceptor);
    }

    protected boolean isIgnoreValidationErrors() {
        return false;
    }

    @Override
    public String getVersion()
    {
        return VERSION;
    }

    @Override
    public String getDisplayType()
    {
        return GHMessages.SubscribeActionDefinition_subscribe;
    }

    @Override
    public String getNewItemText()
    {
        return GHMessages.SubscribeActionDefinition_subscribeNewText;
    }

    @Override
    public boolean isPublishBased()
    {
        return false;
    }

    @Override
    public String getDisplayDescription()
    {
        return GHMessages.SubscribeActionDefinition_chooseATransport;
    }

    @Override
    public MessageDefinition createPropertiesInstance()
    {
        // Defaults are a null transport, an empty formatter name, an empty filter tree for the
        // header slot, a subscriber tree for the body and an empty subscriber config. Timeout and
        // tolerance are left null, so both read from the test editor preferences.
        return new SubscribeActionDefinitionProperties(null, "", //$NON-NLS-1$
                new FilterMessageFieldNode(null, NativeTypes.MESSAGE.getInstance()),
                SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()),
                new SimpleXMLConfig());
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context)
    {
        // The saved subconfig is removed and its migrated form is added back, so the superclass
        // restores from the migrated config. The re-added child goes through addChild, so it may
        // no longer sit where the original was.
        Config subconfig = config.getChild(SubscribeActionDefinitionProperties.SUBSCRIBER_CONFIG);
        if (subconfig != null) {
            config.removeChild(subconfig);
            config.addChild( migrateSubscriberConfig(getProject(), subconfig) );
        }

        Config mh = config.getChild("headerMessage"); //$NON-NLS-1$
        // The header config is migrated in place. mh may be null when the saved step has no header
        // child.
        ActionHeaderMigrator.migrateSubscribeHeaderConfig(mh);

        super.restoreActionState(config, context);
    }

    /**
     * <p>
     * Migrates the subscriber-only configuration.
     * </p>
     * Actually queries the template itself that implements {@link com.talnoro.a3.a3core.A3ConfigMigrator} to
     * deal with a "subconfig" migration. If the template does not then the original config subconfig will be returned.
     */
    public static Config migrateSubscriberConfig(Project project, Config subConfig) {
        // Migration happens only when each check holds: a project with an environment, a
        // "transport" alias in the config, a binding for that alias, and a template that
        // implements the migrator. If any check fails, the input config is returned as is.
        Environment e = project == null ? null : project.getEnvironmentRegistry().getEnvironment();
        if(e != null) {
        	String alias = subConfig.getString("transport"); //$NON-NLS-1$
        	if(alias != null) {
        		String id = e.getBinding(alias);
        		if(id != null) {
        			TransportTemplate tt = TransportUtils.getTransportTemplate(project, alias);
                	if(tt instanceof A3ConfigMigrator) {
                		A3ConfigMigrator migrator = (A3ConfigMigrator)tt;
                		return migrator.migrateConsumer(alias, id, subConfig);
                	}
        		}
        	}
        }

        return subConfig;
    }

    public boolean supportsReply()
    {
        return true;
    }

    @Override
    public FailurePathDefinition getFailurePathsInstance()
    {
        return new SubscriberFailurePathDefinition(getProject());
    }

    @Override
    public boolean supportsPassPaths()
    {
        return true;
    }

    protected void validateValue(String timeout, String valueName) throws Exception
    {
    	// With a tag data store, a value holding tags is not checked, since it is only known once
    	// tags are resolved. Otherwise the value must parse as a long. For example "5000" passes,
    	// and "5s" throws "Timeout must be a valid number! …".
    	if(getTagDataStore() != null) {
	    	if ( ! TagUtils.containsTags(new String[]{timeout}) ) {
		    	try
		        {
		            Long.parseLong(timeout);
		        }
		        catch (Exception ex)
		        {
		            throw new Exception(valueName + " must be a valid number! Use '0' to indicate no " + valueName.toLowerCase() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		        }
	    	}
    	}
    	else {
	        // Without a tag data store, every value must parse, so a tagged value or a null fails
	        // here.
	        try
	        {
	            Long.parseLong(timeout);
	        }
	        catch (Exception ex)
	        {
	            throw new Exception(valueName + " must be a valid number! Use '0' to indicate no " + valueName.toLowerCase() + "."); //$NON-NLS-1$ //$NON-NLS-2$
	        }
    	}
    }

    @Override
    public String generateTechnicalDescription()
    {
        // The technical description joins the name, resource, schema, timeout and transport parts
        // with single spaces. Null parts are skipped, so no leading or doubled spaces appear. For
        // example, name "Order", no resource, schema or timeout, and transport "JMS" give "Order
        // JMS".
        StringBuilder b = new StringBuilder();

        MessageDefinition props = getDefinitionProperties();

        MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance;
        try {
            instance = MessageActionTechnicalViewPartRegistry.getProvider(this, props.getTransportID());
        } catch (Exception e) {
            // A failed provider lookup returns the exception's message as the description text.
            return e.getMessage();
        }

        if (instance == null) {
            return GHMessages.SubscribeActionDefinition_noTechnical;
        }

        String msgNamePart = instance.getMessageNamePart(getProject(), props);
        String resourcePart = instance.getResourcePart(props);
        String schemaPart = instance.getSchemaPart(getProject(), props);
        String timeoutPart = instance.getTimeoutPart(props);
        String transportPart = instance.getTransportPart(this, props);

        if (msgNamePart != null) {
            b.append(msgNamePart);
        }

        if (resourcePart != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(resourcePart);
        }

        if (schemaPart != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(schemaPart);
        }

        if (timeoutPart != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(timeoutPart);
        }

        if (transportPart != null) {
            if (b.length() != 0) {
                b.append(' ');
            }
            b.append(transportPart);
        }

        return b.toString();
    }
    
    @Override
	public Transport getStubTransport(CompileContext context) {
		// An unbound transport resource gives null rather than an exception; callers must handle a
		// null transport.
		try {
			return getTransport(context);
		} catch (UnboundResourceException e) {
		}
		return null;
	}
    
    @Override
    public boolean appendStubActions(Node<Action> parent, CompileContext context, A3Message receivedMessage) {
    	// The normal step actions are compiled first; the stub setup below only changes the tree
    	// they produce.
    	if(!appendActions(parent, context)) {
    		return false;
    	}
    	
    	// Only the first subscribe action found in depth-first order is changed, even if the tree
    	// holds more.
    	Node<Action> sub = X_findFirstSubscribe(parent);
    	if(sub != null) {
    		SubscribeAction subscribe = (SubscribeAction)sub.getContent();
    		// The subscribe action gets a message provider built from the stub's received message.
    		subscribe.setA3MessageProviderDecoratorFactory(PrepopulatedA3MessageProvider.createFactory(receivedMessage));
    		// When the subscribe action sits inside a filter loop, the IssuePermitAction goes
    		// after the whole loop in the loop's parent. Otherwise it goes right after the
    		// subscribe action among its siblings.
    		if(sub.getParent().getContent() instanceof FilterLoopAction) {
    			Node<Action> fla = sub.getParent();
    			fla.getParent().moveNodeAfter(fla, sub.createNode(new IssuePermitAction(true)));
    		}
    		else {
    			sub.getParent().moveNodeAfter(sub, sub.createNode(new IssuePermitAction(true)));
    		}
    		return true;
    	}
    	// Reached when the compiled tree has no SubscribeAction at all.
    	context.addCompileError(this, GHMessages.SubscribeActionDefinition_noSubscribeStepWasDefined);
    	return false;
    }
    
    /**
     * Pre-order, depth-first search. It checks the node itself, then each child subtree in order,
     * and stops at the first match. It returns null if no node holds a SubscribeAction.
     */
    private Node<Action> X_findFirstSubscribe(Node<Action> parent) {
    	if(parent.getContent() instanceof SubscribeAction) {
    		return parent;
    	}
    	Node<Action> ret = null;
    	for(Node<Action> n : parent.getChildren()) {
    		ret = X_findFirstSubscribe(n);
    		if(ret != null) {
    			break;
    		}
    	}
    	return ret;
    }

    @Override
    public boolean appendAcceptorActions(Node<Action> parent, CompileContext context, Transport transport, TransportContext transportContext) {
        try {
            // Reserves the step ID as a variable, like the definition path. A clash throws and is
            // reported by the catch as a compile error.
            X_assertIDUnused(context);

            int logMessagesFlags = context.getLogFlags("Messages"); //$NON-NLS-1$

            MessageFormatter formatter = MessageFormatterManager.getFormatter(getDefinitionProperties().getFormatter());

            Action acceptor = null;

            SubscribeActionDefinitionProperties sad = (SubscribeActionDefinitionProperties)getDefinitionProperties();
            X_applyRuleCacheRules(sad);

            // A transport context that can open gets a ConnectionAcceptorAction only. Otherwise a
            // pseudo-acceptor subscribe action is built with a tolerance of "0" and placed through
            // the filter loop. This path adds no ValidateAction and no pass path.
            if(transportContext != null && transportContext.canOpen()) {
                acceptor = new ConnectionAcceptorAction(transport, getID());
                parent.addNode(acceptor);
            }
            else {
                acceptor = createSubscribeAction(this, transport,
                                    context.getTransportContext(transport, TransportContext.Usage.SUBSCRIBE),
                                    formatter, sad.getSubscriberConfig(), sad.getTimeout(), "0", getID(), logMessagesFlags, true); //$NON-NLS-1$
                addNodeBasedOnFilterSettings(parent, formatter, getID(), (SubscribeAction)acceptor,
                        sad.getBody(), sad.getHeader());
            }
        }
        catch(Exception ex) {
            context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
            return false;
        }

        return true;
    }

    private void X_assertIDUnused(CompileContext context) throws GHException {
        // Same uniqueness rule as appendDefinitionActions, but it throws instead of adding the
        // compile error directly.
        if(context.isVarDefined(getID())){
            throw new GHException(getID() + " is not unique."); //$NON-NLS-1$
        } else {
            context.defineVar(getID());
        }
    }

	@Override
	public String getTransportHeaderSchemaNameSuffix() {
		return ".subscribe"; //$NON-NLS-1$
	}

	/**
	 * Does nothing unless a transport ID is set and mapper utilities exist for it. If both hold,
	 * it sets the consumer type in the subscriber config.
	 */
	public void setWatch(boolean enabled)
	{
		SubscribeActionDefinitionProperties properties = (SubscribeActionDefinitionProperties) getDefinitionProperties();
		String transportID = properties.getTransportID();
		if(transportID != null)
		{
			TransportTemplate.TransportMapperUtils utils = TransportUtils.getTransportMapperUtils(getProject(), transportID);
			if(utils != null)
			{
				utils.setConsumerType(properties.getSubscriberConfig(), enabled);
			}
		}
	}
}

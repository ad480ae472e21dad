/*
 * Defines a message-switch action that subscribes to one transport and routes each received
 * message into one of several case branches, ending in a default branch. Transport, formatter and
 * subscriber settings live behind an Endpoint: either held locally, or fetched lazily from the
 * operation the action was generated from, in which case they are read-only. Compilation resolves
 * the transport, adds a subscribe or receive-request action, then a switch node whose children are
 * compiled from each case in tree order. In stubs a pass-through guard is appended, using settings
 * taken from overrides before the action's own. Saving and restoring use the same config child
 * names, and restore treats the last saved case as the default path.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.SubscribeFilterCompiler;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageActionUtils;
import com.talnoro.a3.a3utils.MessageConfig;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.stubs.StubStarterDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.ThreadAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubWorkerCompileContext;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeFilter;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.GetTransportNames;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.MessageActionTechnicalViewPartRegistry;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TransportTemplateRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughActionDefinition;
import com.talnoro.ghTester.passthrough.PassThroughGuardAction;
import com.talnoro.ghTester.project.TestMessageSwitchConsoleTxtVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Metrics;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ConnectionAcceptorAction;
import com.talnoro.ghTester.runtime.actions.IssuePermitAction;
import com.talnoro.ghTester.runtime.actions.ReceiveRequestAction;
import com.talnoro.ghTester.runtime.actions.SubscribeAction;
import com.talnoro.ghTester.runtime.actions.SwitchAction;
import com.talnoro.ghTester.runtime.messaging.providers.PrepopulatedA3MessageProvider;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.tests.actions.model.TestActionTemplateManagerUtils;
import com.talnoro.ghTester.utils.TransportUtils;
import com.talnoro.lang.Provider;
import com.talnoro.management.Manager;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.metric.client.Metric;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implements StubStarterDefinition, so a stub can use it as its starter: getStubTransport,
 * appendAcceptorActions and appendStubActions supply the transport, the accept step and the
 * per-message handling.
 */
public class SwitchActionDefinition extends ActionDefinition implements StubStarterDefinition {

	public static final String   TIMEOUT_CONFIG_NAME      = "timeout";        //$NON-NLS-1$
	public static final String   TRANSPORT_CONFIG_NAME    = "transport";      //$NON-NLS-1$
	public static final String   FORMATTER_CONFIG_NAME    = "formatter";      //$NON-NLS-1$
	/**
	 * The subscriber config is stored as a child with this name, and LocalEndPoint renames every
	 * subscriber config it holds to it, so save and restore find the same child.
	 */
	public static final String   SUBSCRIBE_CONFIG_NAME    = "settings";       //$NON-NLS-1$
	protected static final String ICON_URL = "com/talnoro/ghTester/images/switchaction.gif"; //$NON-NLS-1$
	private static final String  CASES_CONFIG_NAME        = "cases";          //$NON-NLS-1$
    private static final int     MSG_SWITCH_CONSOLE_TEXT_LIMIT_DEFAULT = 1000;
    /**
     * Read once, when the class loads, from a system property. Every switch execution then uses
     * this value as its console event budget.
     */
    private static int           MSG_SWITCH_CONSOLE_TEXT_LIMIT = findConsoleEventsLimit();
	public static final String   DEFINITION_TYPE = "message_switch_action";   //$NON-NLS-1$

	/**
	 * Hides where the transport, formatter and subscriber config come from. toLocal returns a
	 * plain holder with the current values, forcing any pending fetch.
	 */
	interface Endpoint {

		Config getSubscriberConfig();
		void setSubscriberConfig(Config subscriberConfig);

		String getTransportID();
		void setTransportID(String transportID);

		String getFormatterID();
		void setFormatterID(String formatterID);

		Endpoint toLocal();

	}

	/**
	 * Starts local so the getters work before any restore or generated-from setting.
	 */
	private Endpoint endpoint = new LocalEndPoint();
	private String timeout;
	/**
	 * Created lazily by getDefaultPath; it is also a child of the root node.
	 */
	private TestNode defaultPath;
	/**
	 * Stays null until it is restored, set, or built on demand by getPassThroughProperties.
	 */
	private PassThroughProperties passThroughProperties;

	public SwitchActionDefinition(Project project) {
		super(project);
	}

    /**
     * Returns the parsed value of the property, or 1000 when the property is absent or not an
     * integer. For example "250" gives 250, while "abc" logs a warning and gives 1000. Zero and
     * negative values are accepted as given.
     */
    private static int findConsoleEventsLimit() {
        String consoleEventsLimitVal =
                System.getProperty("gh.msgswitch.consoletext.limit"); //$NON-NLS-1$
        int consoleTextLimit = MSG_SWITCH_CONSOLE_TEXT_LIMIT_DEFAULT;
        if (consoleEventsLimitVal != null) {
            try {
                consoleTextLimit = Integer.parseInt(consoleEventsLimitVal);
            } catch (NumberFormatException e) {
                String message = MessageFormat.format(
                        GHMessages.SwitchActionDefinition_invalidConsoleEventsLimitSupplied,
                        "gh.msgswitch.consoletext.limit", //$NON-NLS-1$
                        consoleEventsLimitVal,
                        MSG_SWITCH_CONSOLE_TEXT_LIMIT_DEFAULT);

                Logger.getLogger(SwitchActionDefinition.class.getName()).log(Level.WARNING, message);
            }
        }
        return consoleTextLimit;
    }

	@Override
	@SuppressWarnings("serial")
	protected TestNode createRootNodeInstance() {
		// The root's children are the branches compiled in order by appendCases; the default path
		// is added here as the first child.
		SwitchActionTestNode switchTestNode = new SwitchActionTestNode(this);
		switchTestNode.addChild(getDefaultPath());
		return switchTestNode;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getDirectReferences() {
		// Counts the selected transport as a resource this action depends on.
		Set<String> ret = super.getDirectReferences();
		if (getTransportID() != null) {
			ret.add(getTransportID());
		}
		return ret;
	}

	/**
	 * Default path
	 *
	 * @return
	 *            never null
	 */
	public TestNode getDefaultPath(){
		// Built from a fresh DefaultCaseActionDefinition's root on first use; later calls return
		// the same node until setDefaultPath replaces it.
		if(defaultPath == null){
			DefaultCaseActionDefinition action = new DefaultCaseActionDefinition(getProject());
			defaultPath = action.getRoot();
		}
		return defaultPath;
	}

	/**
	 * Removes the current default path and creates a new
	 * default path for this action.
	 */
	public void renewDefaultPath(){
		setDefaultPath(null);
	}

	/**
	 * Set default path
	 * @param defaultPath
	 *            may be <code>null</code> to create a new default path
	 */
	public void setDefaultPath(TestNode defaultPath){

		// Detaches the old node from the root first, otherwise the root would keep both the old
		// and the new default path as branches.
		if(this.defaultPath != null){
			this.defaultPath.removeFromParent();
			this.defaultPath = null;
		}

		// Because the field was just cleared, a null argument makes getDefaultPath build a fresh
		// default case.
		this.defaultPath = defaultPath != null ? defaultPath : getDefaultPath();
		getRoot().addChild(this.defaultPath);
	}

	/**
	 * Maps the logical transport ID to the physical transport bound in the compile context's
	 * environment. It records a compile error and returns null when no ID is set or no binding
	 * exists. When the display name is null or contains "null", an error is recorded but the
	 * transport is still returned.
	 */
	protected Transport X_getTransport(CompileContext context){
		Transport transport = null;

		if (getTransportID() == null) {
			context.addCompileError(this, GHMessages.SwitchActionDefinition_noTransportSelected);
		}
		else {
			TransportManager transportManager = getProject().getTransportManager(context.getEnvironmentID());
			transport = (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, getTransportID(), context.getEnvironment(), getProject().getApplicationModel());
			if (transport == null) {
				String nameForID = ApplicationModelPathUtils.getNameForID(getTransportID(), getProject().getApplicationModel());
				String msg = MessageFormat.format(GHMessages.SwitchActionDefinition_transportHasNoPhysicalBinding,
				    nameForID, context.getEnvironment() == null ? null :
				    FileUtilities.getFilenameWithoutExtension(context.getEnvironment().getName(), "/"));  //$NON-NLS-1$
				context.addCompileError(this, msg);
			}
			else if (transport.getDisplayName() == null || transport.getDisplayName().contains("null")) {
				String nameForID = ApplicationModelPathUtils.getNameForID(getTransportID(), getProject().getApplicationModel());
				String msg = MessageFormat.format(GHMessages.SwitchActionDefinition_transportNotSetupCorrectly,
				    nameForID, context.getEnvironment() == null ? null :
				    FileUtilities.getFilenameWithoutExtension(context.getEnvironment().getName(), "/"));  //$NON-NLS-1$
				context.addCompileError(this, msg);
			}
		}

		return transport;
	}

	/**
	 * Looks up the template from the transport ID's template type; any exception yields null.
	 */
	private TransportTemplate X_getTransportTemplate(Transport transport) {
		try {
			TransportManager tm = getProject().getTransportManager();
			return tm.getTemplate(tm.getTemplateType(transport.getID()));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each action ID becomes a variable in the compile context. A second action with the same ID
	 * fails compilation, and defining it here reserves the ID for later ones.
	 */
	protected void assertIDUnused(CompileContext context) throws GHException {
		if (context.isVarDefined(getID())) {
			throw new GHException(MessageFormat.format(GHMessages.SwitchActionDefinition_notUnique, getID()));
		}
		context.defineVar(getID());
	}

	/**
	 * Resolves the timeout first, so an invalid timeout throws before any action is built and
	 * becomes a compile error in the caller.
	 */
	protected SubscribeAction X_createSubscribeAction(Transport transport, TransportContext transCxt, MessageFormatter formatter, int logMessagesFlags) throws Exception { String timeout = X_resolveTimeout(); return new SubscribeAction(this, X_getTransportTemplate(transport), transport, transCxt, formatter, getSubscriberConfig(), timeout, "0", getID(), logMessagesFlags);  //$NON-NLS-1$
	}

	/**
	 * Builds the receive-request action used on the stub paths: pseudoAcceptor is true from
	 * appendAcceptorActions and false from appendStubActions.
	 */
	private SubscribeAction X_createReceiveRequestAction(CompileContext cxt, Transport transport, TransportContext transCxt, MessageFormatter formatter, int logMessagesFlags, boolean pseudoAcceptor) throws Exception {
	  final String timeout = X_resolveTimeout();

        Config subscribeConfig = getSubscriberConfig();
        if ( !(cxt instanceof StubWorkerCompileContext)) {
          // Optimized filters are only added outside of a stub worker compile context.
          subscribeConfig = getOptimizedSubscriberConfig(transport, subscribeConfig, cxt);
	}

		// Each proxy router stored under this key may rewrite the subscriber config, in list
		// order, with each output passed to the next router.
		@SuppressWarnings("unchecked")
		List<ProxyRouter> prs = (List<ProxyRouter>)cxt.getProperty("com.talnoro.ghTester.gui.StubDefinition__proxyRouter"); //$NON-NLS-1$
		if (prs != null && prs.size() > 0) {
			for (ProxyRouter pr : prs) {
				subscribeConfig = pr.modifySubscribeConfig(subscribeConfig);
			}
		}

		return new ReceiveRequestAction(this, transport, transCxt, formatter, subscribeConfig, timeout, getID(), logMessagesFlags, pseudoAcceptor);
	}

	/**
	 * Applies only to transports that can compile subscribe filters. It collects the case
	 * definitions as filters and adds them to the subscriber config only when the default branch
	 * is empty and carries a valid no-op pass-through. For example, two cases plus an empty
	 * default with no-op pass-through yield a config carrying both filters. A default with child
	 * actions returns the config unchanged at once, and with no default branch nothing is added.
	 */
	private Config getOptimizedSubscriberConfig(Transport transport, Config subscribeConfig, CompileContext compileContext) {
		if (transport instanceof SubscribeFilterCompiler) {
			boolean passThroughByDefault = false;
			Collection<Envelope<MessageFieldNode>> filters = new ArrayList<>();
			for (Object o:getRoot().getChildArray()){
				TestNode cases = (TestNode) o;
				Object action = cases.getResource();
				if (action instanceof CaseActionDefinition) {
					filters.add((CaseActionDefinition) action);
				} else if (action instanceof DefaultCaseActionDefinition) {
					PassThroughProperties passThroughProperties = getPassThroughPropertiesFromOverrides(compileContext);
					if (passThroughProperties != null && cases.getChildArray().isEmpty() && passThroughProperties.isValid() && passThroughProperties.isNoop()) {
						passThroughByDefault = true;
					} else {
						return subscribeConfig;
					}
				}
			}
			if (passThroughByDefault && !filters.isEmpty()) {
				subscribeConfig = ((SubscribeFilterCompiler)transport).addFiltersToSubcriberConfig(subscribeConfig, filters);
			}
		}
		return subscribeConfig;
	}

	/**
	 * Attaches the subscription to the enclosing subscribe context. When one exists, the nearest
	 * ThreadAction at or above the parent becomes the controlling action.
	 */
	private void X_setupSubscribeContext(CompileContext context, Node<Action> parent, SubscribeAction sub) {
		sub.setSubscriberContext(context.getCurrentSubscribeContext());
		if (context.getCurrentSubscribeContext() != null) {
			Node<Action> threadActionNode = parent.getAncestorOrSelf(ThreadAction.class);
			if (threadActionNode != null) {
				sub.setControllingAction(threadActionNode.getContent());
			}
		}
	}

	/**
	 * Adds the switch node under the parent and compiles every root child into it. It returns
	 * false at the first child that fails, leaving the later children uncompiled.
	 */
	protected boolean appendCases(Node<Action> parent, CompileContext context) {

	    SwitchAction switchAction = new SwitchAction(this) {
	        @Override
	        public TaskControl execute(TestTask task, Node<Action> subActions) {
	            // On each execution the console text variable is cleared, then filled by a
	            // temporary console writer until the event budget runs out.
	            final TestMessageSwitchConsoleTxtVariable var = task.getContext()
	                    .getTagDataStore().getSystemVariable("TEST/MESSAGE_SWITCH/CONSOLE_TXT", //$NON-NLS-1$
	                            TestMessageSwitchConsoleTxtVariable.class);
	            var.clear();
	            // The counter is reset to the limit on every run, so each execution gets the full
	            // budget.
	            final AtomicInteger consoleEventsCounter = new AtomicInteger(MSG_SWITCH_CONSOLE_TEXT_LIMIT);
	            ConsoleWriter cw = new ConsoleWriter() {
	                @Override
	                public void writeToConsole(ConsoleEvent action) {
	                    // Because the counter is decremented before the check, a limit of 3 stores
	                    // events 1 and 2. The third event stores the limit notice instead, and the
	                    // writer removes itself.
	                    if (consoleEventsCounter.decrementAndGet() > 0) {
	                        var.add(action);
	                    } else {
	                        String message = MessageFormat.format(GHMessages.SwitchActionDefinition_consoleEventsLimitReached,
	                                MSG_SWITCH_CONSOLE_TEXT_LIMIT,
	                                "TEST/MESSAGE_SWITCH/CONSOLE_TXT"); //$NON-NLS-1$
	                        var.add(ConsoleEventFactory.debug(message));
	                        task.getContext().removeConsoleWriter(this);
	                    }
	                }
	            };
	            task.getContext().addConsoleWriter(cw);
	            try {
	                return super.execute(task, subActions);
	            } finally {
                    // Removes the writer even when execution throws, so no writer outlives its
                    // run.
                    task.getContext().removeConsoleWriter(cw);
                }
	        }
	    };

		Node<Action> switchNode = parent.createNode(switchAction);

		// Children are compiled in root order; each child's resource is cast to ActionDefinition.
		int childCount = getRoot().getChildCount();
		for (int i=0;i<childCount;i++){
			TestNode child = getRoot().getChild(i);
			ActionDefinition actionDefinition = (ActionDefinition)child.getResource();
			if (!actionDefinition.appendActions(switchNode, context)){
				return false;
			}
		}

		return true;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// The test path: the subscribe action and then the switch node are added as siblings under
		// the parent, and a missing transport stops compilation before anything is added.
		Transport transport = X_getTransport(context);
		if (transport == null) {
			return false;
		}

		try {
			assertIDUnused(context);
			int logMessagesFlags = context.getLogFlags("Messages");
			SubscribeAction sub = X_createSubscribeAction(transport, context.getTransportContext(transport, TransportContext.Usage.SUBSCRIBE), getContextMessageFormatter(), logMessagesFlags);
			X_setupSubscribeContext(context, parent, sub);
			parent.addNode(sub);
			return appendCases(parent, context);
		}
		catch (Exception ex) {
			// Any failure, including a duplicate ID or an invalid timeout, becomes a compile error
			// and returns false.
			ex.printStackTrace();
			context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
		}
		return false;
	}

	/**
	 * The provider rebuilds the list of case definitions each time the formatter asks, so it
	 * reflects the cases at that moment rather than when the formatter was made. The default
	 * branch is not included.
	 */
	private MessageFormatter getContextMessageFormatter() {
		MessageFormatter formatter = MessageFormatterManager.getFormatter(getFormatterID());
		return formatter.withContext(new Provider<Collection<Envelope<MessageFieldNode>>>() {
			@Override
			public Collection<Envelope<MessageFieldNode>> get() {
				Collection<Envelope<MessageFieldNode>> filters = new ArrayList<Envelope<MessageFieldNode>>(getRoot().getChildCount());
				for (Object o : getRoot().getChildArray()){
					TestNode cases = (TestNode) o;
					Object action = cases.getResource();
					if (action instanceof CaseActionDefinition) {
						filters.add((CaseActionDefinition) action);
					}
				}
				return filters;
			}
		});
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.SwitchActionDefinition_configureASubscriber;
	}
	@Override
	public String getDisplayType() {
		return GHMessages.SwitchActionDefinition_MessageSwitch;
	}
	@Override
	public String getNewItemText() {
		return GHMessages.SwitchActionDefinition_MessageSwitchNewText;
	}
	@Override
	public String getIconURL() {
		return ICON_URL;
	}
	@Override
	public String getXSLFilename() {
		return null;
	}
	@Override
	public String getGroupName() {
		return GROUP_NAME_MESSAGING;
	}
	@Override
	public EditableResource create(Project project) {
		return new SwitchActionDefinition(project);
	}
	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}
	@Override
	public String getVersion() {
		return "1.0";  //$NON-NLS-1$
	}
	@Override
	public boolean hasResourceViewer() {
		return true;
	}
	@Override
	public ActionEditor getResourceViewer() {
		return new SwitchActionDefinitionEditor(this);
	}
	@Override
	public String[] getTags(boolean includeStoreActions) {
		// Tags are derived only from the subscriber config.
		return MessageActionUtils.saveTagsFromState(getSubscriberConfig());
	}

	@Override
	protected void saveActionState(Config config) {
		// Writes, in order: transport, formatter, the subscriber child, the timeout when set,
		// pass-through when valid, and finally the cases.
		config.set(TRANSPORT_CONFIG_NAME, getTransportID());
		config.set(FORMATTER_CONFIG_NAME, getFormatterID());

		Config subscriberState = getSubscriberConfig();
		if( subscriberState != null ) {
			config.addChild(subscriberState);
		}

		if (timeout != null){
			config.set(TIMEOUT_CONFIG_NAME, timeout);
		}

		PassThroughProperties passThroughProperties = getPassThroughProperties();
		if (passThroughProperties.isValid()) { // pass through config is only stored when it is valid
			Config passThroughConfig = config.createNew("passThrough"); //$NON-NLS-1$
			passThroughProperties.save(passThroughConfig);
			config.addChild(passThroughConfig);
		}

		Config casesConfig = config.createNew(CASES_CONFIG_NAME);
		config.addChild(casesConfig);
		// The case tree is serialised with failure paths filtered out.
		TestDefinition.serialiseTree(casesConfig, getRoot(), TestNodeFilter.TestNodeFilters.NO_FAILURE_PATHS_FILTER);
	}

	@Override
	protected void restoreActionState(Config config,ResourceDeserialisationContext context) {
		// The endpoint is restored first, so a generated-from ID can wrap the saved values. The
		// timeout reads as null when absent.
		restoreEndpointState(config);
		timeout = config.getString(TIMEOUT_CONFIG_NAME, null);

		Config passThroughConfig = config.getChild("passThrough"); //$NON-NLS-1$
		if (passThroughConfig != null) {
			passThroughProperties = new PassThroughProperties(passThroughConfig);
		}

		Config actionConfig = config.getChild(CASES_CONFIG_NAME);
		// OVERWRITE mode hands the saved cases to the shared utility. Other modes rebuild each
		// saved case, and the last one is restored onto the existing default path instead of
		// becoming a new branch.
		if (context.getMode() == ResourceDeserialisationContext.Mode.OVERWRITE) {
            ActionDefinitionUtils.overwriteConfig(actionConfig, getRoot(), context);
        } else if (actionConfig != null) {
            for (Iterator<Config> i = actionConfig.getChildren().iterator(); i.hasNext();) {
                Config child = i.next();
                if (!i.hasNext()) { // last one is the default path
                    getDefaultPath().getResource().restoreState(child, context);
                } else {
                    // Entries that cannot be turned into an action definition are skipped.
                    ActionDefinition er = TestActionTemplateManagerUtils.createActionDefinition(getProject(), child, context);

                    if (er != null) {
                        er.appendNodes(getRoot());
                    }
                }
            }
        }
	}

	/**
	 * The saved values become a fallback. When the action has a generated-from ID, they are
	 * wrapped in an OperationEndPoint, which replaces them on first read if the referenced
	 * resource resolves.
	 */
	private void restoreEndpointState(final Config config) {
		final Endpoint fallback = new LocalEndPoint();
		fallback.setTransportID(config.getString(TRANSPORT_CONFIG_NAME, null));
		fallback.setFormatterID(config.getString(FORMATTER_CONFIG_NAME, null));
		fallback.setSubscriberConfig(config.getChild(SUBSCRIBE_CONFIG_NAME));

		String generatedFrom = getGeneratedFrom();
		if (generatedFrom != null) {
			endpoint = new OperationEndPoint(fallback, fetch(generatedFrom));
			return;
		}

		endpoint = fallback;
	}

	/**
	 * The returned provider runs lazily. A missing resource gives null, so the caller keeps its
	 * current endpoint. An OUT_ONLY operation throws. Otherwise stub endpoint 0 is copied into a
	 * new local endpoint.
	 */
	private Provider<Endpoint> fetch(final String resourceId) {
		return new Provider<Endpoint>() {
			@Override
			public Endpoint get() {
				Recordable recordable = (Recordable) getProject().getApplicationModel().getEditableResource(resourceId);

				if (recordable == null) {
					return null;
				}

				Endpoint local = new LocalEndPoint();

				MEPType type = recordable.getProperties().getMEPType();
				if (MEPType.OUT_ONLY == type){
					throw new RuntimeException(GHMessages.SwitchActionDefinition_unableToStubSubscribeBasedOperation);
				} else{
					setEndpoint(recordable.getProperties().getStubEndpointGetter(0), local);
				}

				return local;
			}
		};
	}

	@Override
	public void setGeneratedFrom(String generatedFrom) {
		// Acts only when the ID actually changes. The current endpoint is collapsed to a local
		// one, which forces any pending fetch, and is wrapped again only if the new item's type is
		// an operation resource.
		String before = getGeneratedFrom();
		super.setGeneratedFrom(generatedFrom);

		generatedFrom = getGeneratedFrom();
		if (!ObjectUtils.equals(before, generatedFrom)) {
			endpoint = endpoint.toLocal();
			if (X_isOperation(generatedFrom)) {
				endpoint = new OperationEndPoint(endpoint, fetch(generatedFrom));
			}
		}
	}

	private boolean X_isOperation(String itemId) {
		return "operation_resource".equals(getProject().getApplicationModel().getItemType(itemId));
	}

	/**
	 * Copies into the current endpoint; when that is an OperationEndPoint its setters ignore the
	 * values.
	 */
	public void setEndpoint(MEPProperties.EndpointGetter endpoint) {
		setEndpoint(endpoint, this.endpoint);
	}

	/**
	 * The source's header config becomes the subscriber config.
	 */
	private void setEndpoint(MEPProperties.EndpointGetter source, Endpoint target) {
		target.setTransportID(source.getTransportID());
		target.setFormatterID(source.getFormatterID());
		target.setSubscriberConfig(source.getHeaderConfig());
	}

	public Config getSubscriberConfig() {
		return endpoint.getSubscriberConfig();
	}

	public final void setSubscriberConfig(Config subscriberConfig) {
		endpoint.setSubscriberConfig(subscriberConfig);
	}

	public String getTransportID() {
		return endpoint.getTransportID();
	}

	public void setTransportID(String transportID) {
		endpoint.setTransportID(transportID);
	}

	public String getFormatterID() {
		return endpoint.getFormatterID();
	}

	public void setFormatterID(String formatterID) {
		endpoint.setFormatterID(formatterID);
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	/**
	 * A blank timeout resolves to "0". Numeric text is truncated to a whole number, so "2500.7"
	 * gives "2500" and "-1.5" gives "-1". Other text, such as a tag expression, is kept as written
	 * and must pass validation.
	 */
	private String X_resolveTimeout() throws Exception {
		String ret = timeout;

		if (StringUtils.isBlank(timeout)) {
			ret = "0";
		}
		else {
			try {
				ret = String.valueOf((long) Double.parseDouble(timeout));
			}
			catch (NumberFormatException e) {}

			X_validateTimeout(ret);
		}
		return ret;
	}

	/**
	 * Replaces tags from the tag data store when one exists, then requires the result to parse as
	 * a long or throws. A missing tag only logs a warning, so the raw text is checked instead.
	 * Validation does not change the value returned by X_resolveTimeout.
	 */
	private void X_validateTimeout(String timeout) throws Exception {
		String resolvedTimeout = timeout;
		if (getTagDataStore() != null) {
			TagReplacer tagReplacer = new TagDataStoreTagReplacer(getTagDataStore());
			try {
				resolvedTimeout = String.valueOf(tagReplacer.processTaggedString(timeout));
			}
			catch (TagNotFoundException tnfe){
				Logger.getLogger(getClass().getName()).log(Level.WARNING, tnfe.getLocalizedMessage(), tnfe);
			}
		}

		try {
			Long.parseLong(resolvedTimeout);
		}
		catch (NumberFormatException e) {
			throw new Exception(GHMessages.SwitchActionDefinition_timeoutMustBeAValidNumber1);
		}
	}


	/**
	 * The part provider is chosen by the transport's template; if lookup fails, the exception
	 * message is returned as the description. The resource, timeout and transport parts are joined
	 * with single spaces, and null parts are skipped.
	 */
	@Override
	public String generateTechnicalDescription() {
		StringBuilder b = new StringBuilder();

		MessageActionTechnicalViewPartRegistry.MessageActionTechnicalViewPartProvider instance = null;
		try {
			instance = MessageActionTechnicalViewPartRegistry.getProvider(new TransportTemplateRegistry() {
				@Override
				public TransportTemplate getTemplate(String transportID) throws Exception {
					return TransportUtils.getTransportTemplateUsingID(getProject(), transportID);
				}
			}, getTransportID());
		} catch (Exception e1) {
			return e1.getMessage();
		}

		SubscribeActionDefinitionProperties props = getSubscribeProperties();

		String resourcePart = instance.getResourcePart(props);
		String timeoutPart = instance.getTimeoutPart(props);
		String transportPart = instance.getTransportPart(new GetTransportNames() {
			@Override
			public String get(String transportID) {
				// An unknown transport ID yields null for the name.
				IApplicationItem item = getProject().getApplicationModel().getItem(transportID);
				if(item != null) {
					return item.getName();
				}
				return null;
			}
		}, props);

		if (resourcePart != null) {
			if (b.length() != 0) { b.append(' '); }
			b.append(resourcePart);
		}
		if (timeoutPart != null) {
			if (b.length() != 0) { b.append(' '); }
			b.append(timeoutPart);
		}
		if (transportPart != null) {
			if (b.length() != 0) { b.append(' '); }
			b.append(transportPart);
		}
		return b.toString();
	}

	public SubscribeActionDefinitionProperties getSubscribeProperties() {
		// Built fresh on each call from the current endpoint and timeout, so later edits are not
		// reflected in an earlier instance.
		return new SubscribeActionDefinitionProperties(
				getTransportID(),
				getFormatterID(),
				null,
				null,
				getSubscriberConfig(),
				getTimeout(), "0");
	}

	//Methods for Stubs
	@Override
	public Transport getStubTransport(CompileContext context){
		// Uses the same resolution and compile errors as the test path.
		return X_getTransport(context);
	}

	@Override
	public boolean appendStubActions(Node<Action> parent, CompileContext context, A3Message receivedMessage){
		// The stub path for one received message: a receive-request action prepopulated with that
		// message, a permit action, the switch node, then the pass-through guard. The ID is
		// defined without the uniqueness check used by appendDefinitionActions.
		Transport transport = X_getTransport(context);
		context.defineVar(getID());

		SubscribeAction sub = null;
		try {
			// Uses acceptor mode and log flags of 0 for this per-message subscription.
			sub = X_createReceiveRequestAction(context, transport, context.getTransportContext(transport, TransportContext.Usage.SUBSCRIBE,TransportContext.Mode.ACCEPTOR), getContextMessageFormatter(), 0, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
			return false;
		}
		// The decorator factory makes the action yield the message already received rather than
		// waiting on the transport.
		sub.setA3MessageProviderDecoratorFactory(PrepopulatedA3MessageProvider.createFactory(receivedMessage));
		X_setupSubscribeContext(context, parent, sub);
		parent.addNode(sub);
		parent.addNode(new IssuePermitAction(false));
		// The pass-through guard is added only after all cases compile; either failing returns
		// false.
		if (appendCases(parent, context)) {
			if (appendPassthroughAction(parent, context, transport)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Needs an enclosing acceptor; without one a compile error is recorded and false returned.
	 * Invalid pass-through settings add nothing and return true.
	 */
	protected boolean appendPassthroughAction(Node<Action> parent, CompileContext context, Transport transport) {
		TestNode acceptorNode = null;
		try {
			acceptorNode = StubDefinition.findAcceptorAncestor(this);
		} catch (Exception ghe) {
			context.addCompileError(this, ghe.getMessage());
			return false;
		}
		PassThroughProperties passThroughProperties = getPassThroughPropertiesFromOverrides(context);
		if (passThroughProperties.isValid()) {
			// The acceptor's ID names the variable that holds the incoming message.
			String msgVar = acceptorNode.getResource().getID();
			// The guard node holds the permit-spending action and the pass-through action.
			Node<Action> guard = parent.createNode(new PassThroughGuardAction());
			guard.addNode(createPermitAction(passThroughProperties));
			return PassThroughActionDefinition.appendAction(this, guard, context, passThroughProperties, transport, msgVar, false);
		}
		return true;
	}

	/**
	 * Chooses the metric recorded when a permit is spent. The metric starts as DISCARD, so
	 * behaviours not listed keep it. For DELAY, a blank delay, "0" or " 0 " gives the no-delay
	 * metric, while "500" or "00" gives the delay metric.
	 */
	private static Action createPermitAction(final PassThroughProperties passThroughProperties) {
		Metric tmpMetric = Metrics.STUB_EVENT_PASSTHROUGH_DISCARD;
		switch (passThroughProperties.getBehaviour()) {
		case DISCARD:
			tmpMetric = Metrics.STUB_EVENT_PASSTHROUGH_DISCARD;
			break;
		case DELAY:
			String delay = passThroughProperties.getBehaviourProperties().getDelay();
			if (StringUtils.isBlank(delay) || delay.trim().equals("0") ) {
				tmpMetric = Metrics.STUB_EVENT_PASSTHROUGH_NO_DELAY;
			} else {
				tmpMetric = Metrics.STUB_EVENT_PASSTHROUGH_DELAY;
			}
			break;
		case SIMULATE_ERROR:
			tmpMetric = Metrics.STUB_EVENT_PASSTHROUGH_ERROR;
			break;
		default:
			break;
		}
		final Metric metric = tmpMetric;
		return new ManagedAction() {
			@Override
			protected TaskControl doExecute(Task task, Node<Action> subActions) {
				// Spends the permit under the chosen metric, logs the behaviour at debug level and
				// continues with the next action.
				task.getContext().getPermit().spend(metric);
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug("PassThrough: " + passThroughProperties.getBehaviour()));
				return TaskControl.NEXT_ACTION;
			}
		};
	}

	@Override
	public boolean appendAcceptorActions(Node<Action> parent, CompileContext context, Transport transport, TransportContext transportContext) {
		try {
			assertIDUnused(context);
			Action acceptor = null;
			if (transportContext != null && transportContext.canOpen()) {
				acceptor = new ConnectionAcceptorAction(transport, getID());
			}
			else {
				int logMessagesFlags = context.getLogFlags("Messages");
				acceptor = X_createReceiveRequestAction(context, transport, transportContext, getContextMessageFormatter(), logMessagesFlags, true);
				((SubscribeAction)acceptor).setA3MessageProviderFactory(context.getA3MessageProviderFactory());
			}
			parent.addNode(acceptor);
			return true;
		} catch (Exception ex) {
			context.addCompileError(this, ExceptionUtils.throwableToString(ex), ex);
		}
		return false;
	}

	@Override
	public String getLogType() {
		return "receiveRequest";
	}


	/**
	 * @return the passThroughProperties
	 */
	public final PassThroughProperties getPassThroughProperties() {
		// Built and cached only when the action belongs to a test; otherwise the default is
		// returned without caching, so later calls try again.
		if( this.passThroughProperties == null && getContainingTest() != null) {
			this.passThroughProperties = makePassThroughProperties();
		}

		return this.passThroughProperties == null ? PassThroughProperties.getDefault() : this.passThroughProperties;
	}

	protected PassThroughProperties makePassThroughProperties() {
		// Defaults come from the transport's template type and are tagged with the generated-from
		// ID as an operation component.
		final PassThroughProperties properties = PassThroughProperties.getPropertiesFor(getTemplateTypeName());
		properties.setComponentId(getGeneratedFrom());
		properties.setComponentType(PassThroughProperties.ComponentType.OPERATION);

		return properties;
	}

	/**
	 * @param passThroughProperties
	 *            the passThroughProperties to set
	 */
	public void setPassThroughProperties(PassThroughProperties passThroughProperties) {
		this.passThroughProperties = passThroughProperties;
		// Notifies listeners so editors and saved state pick up the change.
		fireResourceChanged();
	}

	/**
	 * Precedence inside a stub: a PassThroughProperties entry in the compile context's override
	 * map for this ID, then the stub's own override for this ID, then this action's properties.
	 * Outside a stub, only this action's properties are used.
	 */
	private PassThroughProperties getPassThroughPropertiesFromOverrides(CompileContext compileContext) {
		TestDefinition testDefinition = getContainingTest();

		if (testDefinition instanceof StubDefinition) {
			StubDefinition stubDefinition = (StubDefinition) testDefinition;
			PassThroughProperties properties = stubDefinition.getPassThroughOverrides().containsKey(getID()) ?
					stubDefinition.getPassThroughOverrides().get(getID()) : getPassThroughProperties();

			Object contextPassThroughOverrides = compileContext.getProperty("__stubPassThroughOverrides");
			Object contextOverride = contextPassThroughOverrides instanceof Map ? ((Map<?, ?>) contextPassThroughOverrides).get(getID()) : null;

			return contextOverride instanceof PassThroughProperties ? (PassThroughProperties) contextOverride : properties;
		}
		return getPassThroughProperties();
	}

	public String getTemplateTypeName() {
		try {
			return TransportUtils.getTransportTemplateTypeForTransport(getProject(), getTransportID());
		} catch (Exception e) {
			// Checked failures from the template lookup surface as unchecked exceptions to
			// callers.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Every getter first triggers a one-time fetch from the operation; setters are ignored, so
	 * settings cannot be edited while the action is operation-backed.
	 */
	public class OperationEndPoint implements Endpoint {

		private Provider<Endpoint> fetch;
		private Endpoint endpoint;

		public OperationEndPoint(Endpoint endpoint, Provider<Endpoint> fetch) {
			this.fetch = fetch;
			this.endpoint = endpoint;
		}

		@Override
		public Config getSubscriberConfig() {
			fetch();

			// Returns a copy, so callers that modify the result do not alter the held config.
			Config safeCopy = new SimpleXMLConfig();
			endpoint.getSubscriberConfig().copyTo(safeCopy);
			return safeCopy;
		}

		/**
		 * The provider is cleared before it runs, so it is tried once. If it returns null or
		 * throws, the fallback endpoint stays. A successful fetch also refreshes the technical
		 * description.
		 */
		private void fetch() {
			Provider<Endpoint> f = fetch;
			if (f != null) {
				fetch = null;
				Endpoint e = f.get();
				if (e != null) {
					endpoint = e;
					refreshTechnicalDescription(true);
				}
			}
		}

		@Override
		public void setSubscriberConfig(Config subscriberConfig) {
		}

		@Override
		public String getTransportID() {
			fetch();

			return endpoint.getTransportID();
		}

		@Override
		public void setTransportID(String transportID) {
		}

		@Override
		public String getFormatterID() {
			fetch();

			return endpoint.getFormatterID();
		}

		@Override
		public void setFormatterID(String formatterID) {
		}

		@Override
		public Endpoint toLocal() {
			fetch();
			return this.endpoint;
		}
	}

	/**
	 * A plain holder. Its subscriber config is never null, because the constructor and setter
	 * replace null with an empty config.
	 */
	private final class LocalEndPoint implements Endpoint {

		private Config config;
		private String transportID;
		private String formatterID;

		public LocalEndPoint() {
			this.setSubscriberConfig(null);
		}

		@Override
		public Config getSubscriberConfig() {
			return config;
		}

		@Override
		public void setSubscriberConfig(Config subscriberConfig) {
			// A null config becomes a new empty one; others are migrated. Either way the config is
			// renamed to the settings key and given a version number before it is stored.
			if (subscriberConfig == null) {
				subscriberConfig = new SimpleXMLConfig();
			} else {
				subscriberConfig = SubscribeActionDefinition.migrateSubscriberConfig(getProject(), subscriberConfig);
			}
			subscriberConfig.setName(SUBSCRIBE_CONFIG_NAME);
			MessageConfig.populateVersionNumber(subscriberConfig);
			this.config = subscriberConfig;
		}

		@Override
		public String getTransportID() {
			return transportID;
		}

		@Override
		public void setTransportID(String transportID) {
			this.transportID = transportID;
		}

		@Override
		public String getFormatterID() {
			return formatterID;
		}

		@Override
		public void setFormatterID(String formatterID) {
			this.formatterID = formatterID;
		}

		@Override
		public Endpoint toLocal() {
			return this;
		}
	}
}

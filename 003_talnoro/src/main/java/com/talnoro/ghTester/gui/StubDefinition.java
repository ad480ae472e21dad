/*
 * Models a stub resource: it persists the stub's properties, session keys, registry and asset keys
 * and behaviours, and compiles the stub into an action tree that the engine runs.
 * appendInitActions installs a shared tag data store resolver, then proxy routers, then a ready
 * notification. appendMainActions finds the first enabled stub starter node and its transport, and
 * builds a forever-iterating loop that retries on subscribe timeouts around a StubStarterAction.
 * That action hands each received message to worker tasks. Metric tracking, response-time
 * configuration and any performance profile are attached through the shared CompileContext, as
 * properties and initialisation contributors. createVirtualStubDefinitions splits a
 * multi-operation stub into one clone per top-level child, and the clones share one
 * reference-counted worker executor.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourFactory;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.InitialisationContributors;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.compilation.proxyrouter.OperationProxyRouterFactory;
import com.talnoro.ghTester.compilation.stubs.StubStarterDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditorFactory;
import com.talnoro.ghTester.gui.workspace.preferences.ConsolePreferences;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.perfprofile.DelayDistributions;
import com.talnoro.ghTester.resources.perfprofile.DistributionConfiguration;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfilePhase;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;
import com.talnoro.ghTester.resources.perfprofile.PhaseNotifier;
import com.talnoro.ghTester.resources.registry.GovernanceResource;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.Metrics;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.StubCountingPermitIssuer;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.StubStarterAction;
import com.talnoro.ghTester.runtime.actions.SubscribeAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.ForeverIterator;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.retry.RetryAction;
import com.talnoro.ghTester.runtime.actions.retry.RetryStrategy;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.stub.QueueStubA3MessageProviderFactory;
import com.talnoro.ghTester.runtime.proxies.Activity;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.responsetimes.DelayParameter;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimeType;
import com.talnoro.ghTester.stub.responsetimes.SleepActionPropertiesUtils;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.ghTester.stub.ui.v2.DefaultStubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2ModelProvider;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.ReferenceCountedResource;
import com.talnoro.licence.Product;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.problems.Problem;
import com.talnoro.tags.SharedTagDataStoreResolver;
import com.talnoro.tags.SharedTagDataStoreResolverFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.concurrent.BlockingThreadPoolExecutorFactory;
import com.talnoro.utils.concurrent.ThreadFactorys;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.greenhat.metric.client.DefaultSession;
import com.ibm.greenhat.metric.client.Permit;
import com.ibm.greenhat.metric.client.PermitIssuer;
import com.ibm.greenhat.metric.client.ResourceRef;
import com.ibm.greenhat.metric.client.Tracker;
import com.ibm.greenhat.metric.client.WaitHandler;
import com.ibm.greenhat.quota.PriceModel;
import com.ibm.rational.rit.spi.common.util.Log;

import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * GUI representation of a stub.
 */
public class StubDefinition extends TestDefinition implements GovernanceResource, StubEditorV2ModelProvider, EnvironmentTasksUtiliser {


	/**
	 * Transport type name checked in appendMainActions; for a transport of this type the
	 * worker-bound-to-connection property is cleared before the connection check runs.
	 */
	private static final String IBM_IMS_CONNECT = "IBM IMS Connect";
	/**
	 * A single static factory shared by every StubDefinition; appendMainActions installs it into
	 * the compile context unless the stub is many-to-one.
	 */
	private static final A3MessageProviderFactory sharedMessageProviderFactory = new QueueStubA3MessageProviderFactory();

	public static final String NEW_ACTION_LABEL  = GHMessages.StubDefinition_CreateTooltip;
	public static final String RENAME_ACTION_LABEL  = GHMessages.StubDefinition_RenameTooltip;
	public static final String NEW_NAME_HINT = GHMessages.StubDefinition_NewNameHint;
	public static final String CHANGE_NAME_HINT = GHMessages.StubDefinition_ChangeNameHint;

	/**
	 * Name of the Config child that holds the saved behaviours.
	 */
	private final static String BEHAVIOUR_CONFIG = "behaviours"; //$NON-NLS-1$

    /**
     * Added by X_appendIterator only when the product restricts stubs and sets a positive minimum
     * response duration; during initialisation it writes the throttled-TPS notice to the task
     * console.
     */
    private static final CompileContext.InitialisationContributor THROTTLED_TPS_MESSAGE_ACTION_CONTRIBUTOR = new CompileContext.InitialisationContributor() {
            @Override
            public boolean appendInitialiseActions(Node<Action> initialiseNode, CompileContext ctx) {
                Node<Action> tpsMessageAction = initialiseNode.createNode(new ManagedAction() {
                    @Override
                    protected TaskControl doExecute(Task task, Node<Action> subActions) {
                        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.StubDefinition_throttledTPS));
                        return TaskControl.NEXT_ACTION;
                    }
                });
                // The node runs on termination as well, and NEXT_ACTION is its prerequisite state,
                // so the notice depends on the preceding initialise actions having continued
                // normally.
                tpsMessageAction.setExecutedOnTermination(true);
                tpsMessageAction.setPrerequisiteState(TaskControl.NEXT_ACTION);
                return true;
            }

            @Override
            public boolean appendTearDownActions(Node<Action> initialiseNode, CompileContext ctx) {
                // Contributes no teardown actions; returning true reports success to the compiler.
                return true;
            }
    };

	/**
	 * Keys for values that compilation stores in CompileContext properties: appendMainActions
	 * stores the cloned response-time properties and the operation ID, and
	 * X_addResponseProfileActions stores the phase notifier.
	 */
	public static final String STUB_RESPONSE_TIME_CONTEXT_PROPERTY = "__stubResponseTimeProperty";
	public static final String STUB_RESPONSE_TIME_UPDATED_PROPERTY = "__stubResponseTimeUpdated";
	public static final String STUB_PHASE_NOTIFIER_CONTEXT_PROPERTY = "__stubPhaseNotifierProperty";
	/**
	 * Read at run time as a task variable; when it is Boolean.TRUE, the performance-profile
	 * initialise action neither registers a phase listener nor starts the notifier.
	 */
	public static final String STUB_PREVENT_PHASE_LISTENER_PROPERTY = "__stubPreventPhaseListenerProperty";
	/**
	 * Holds the List of ProxyRouter built in appendInitActions; the class name prefix keeps the
	 * key apart from other context properties.
	 */
	public static final String STUB_PROXY_ROUTER = StubDefinition.class.getName() + "__proxyRouter";
    public static final String STUB_STATS_REPORTER_FACTORY = "__stubStatsReporterFactory";
    public static final String STUB_PASS_THROUGH_OVERRIDES = "__stubPassThroughOverrides";
    public static final String STUB_OPERATION = "__stubOperation";
    /**
     * searchForInputOverride looks up these two keys, first in the input overrides and then in the
     * compile context.
     */
    public static final String STUB_DISABLE_PERFORMANCE_OPTIMISATIONS_STATE = "stub.disablePerformanceOptimisationsState";
    public static final String STUB_WORKER_THREAD_COUNT = "stub.workerThreadCount";
    /**
     * When this compile property is set, X_getResponseTimeProperties uses a clone of it instead of
     * the stub's own response-time properties.
     */
    public static final String OVERRIDING_TIMING_PROPERTIES_COMPILATION_PROPERTY = "__overridingResponseTimesProperties";
    public static final String TEMPLATE_TYPE = "stub_resource";
    private static final String HTML_FOLDER_NAME = "stubs";

    /**
     * A worker count of exactly "0" selects many-to-one mode; appendMainActions then installs no
     * shared message provider factory and gives StubStarterAction no executor.
     * getWorkerThreadCount still maps "0" to one thread.
     */
    public final boolean isManyToOne() {
        return "0".equals(getProperties().getWorkers());
    }

    /**
     * Used by the RetryAction that X_appendIterator places inside the forever loop; only subscribe
     * timeout events cause a retry, and every other event ends the retry.
     */
    private static class StubStarterRetryStrategy implements RetryStrategy {

        @Override
        public boolean isRetryRequired(EventObject event) {
            return event instanceof SubscribeAction.TimeoutEvent;
        }
    }

	static final public String STUB_PROPS = "stubprops"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(StubDefinition.class.getName());

	/**
	 * Null until getProperties creates it lazily or restoreResourceState or setProperties assigns
	 * it; saveCloneState writes no stubprops child while it is null.
	 */
	private StubProperties m_props;
	/**
	 * Final, and observed by the SessionKeysSyncedWithTagDataStore listener that the constructor
	 * registers, so key changes reach the tag data store.
	 */
	private final StubSessionProperties m_sessionProperties = new StubSessionProperties();
	/**
	 * Persisted as "regKey" and "assetKey" by saveCloneState and read back with null as the
	 * default.
	 */
	private String m_registryKey = null;
	private String m_assetKey = null;
	/**
	 * Held only in memory; saveCloneState does not write the domain or the server URL.
	 */
	private String m_domain = null;
	private String m_serverURL = null;

	/**
	 * getBehaviours returns this live list, which callers may modify; X_restoreBehaviours clears
	 * and refills it in place.
	 */
	private final List<Behaviour> m_behaviours = new ArrayList<Behaviour>();

	public Collection<Behaviour> getBehaviours() { return m_behaviours; }

	public void setGHServerURL(String url) {
		m_serverURL = url;
	}

	public void setPublishToDomain(String domain) {
		m_domain = domain;
	}

	public String getGHServerURL() {
		return m_serverURL;
	}

	public String getPublishToDomain() {
		return m_domain;
	}

	/**
	 * Keeps exactly one SESSION/KEY/<key> tag in the tag data store for each current session key.
	 * For example, if the store holds SESSION/KEY/a and SESSION/KEY/b and the keys become {b, c},
	 * the tag for a is removed, the tag for b is kept and a tag for c is added.
	 */
	private final class SessionKeysSyncedWithTagDataStore extends StubSessionPropertiesAdapter {
		@Override
		public synchronized void keysChanged(Collection<String> keys) {
			// Works on a copy so the caller's collection is not changed; whatever is left in this
			// set after the first loop is a key that has no tag yet.
			final Set<String> transientKeysToAdd = new HashSet<String>(keys);

			// The names are copied first because the loop removes entries from the same store it
			// walks.
			final Collection<String> names = new ArrayList<String>(getTagDataStore().getNames());
			for (final String name : names) {
				if (name.startsWith("SESSION/KEY/")) { //$NON-NLS-1$
					final String key = name.substring("SESSION/KEY/".length()); //$NON-NLS-1$
					// remove returns false when the tag's key is no longer a session key, which
					// makes the tag stale.
					if (transientKeysToAdd.remove(key) == false) {
						getTagDataStore().remove(name);
					}
				}
			}
			for (final String commaSepNames : transientKeysToAdd) {
				// Each added tag is a mutable placeholder: reading it yields null and any value
				// written to it is discarded.
				getTagDataStore().add(new SystemTag(new SystemVariable("SESSION/KEY/" + commaSepNames) { //$NON-NLS-1$
					@Override
					public String getValue() {
						return null;
					}

					@Override
					public boolean isMutable() {
						return true;
					}

					@Override
					public void setValue(Object data) {
						// values are ignored
					}
				}));
			}
		}
	}

	/**
	 * Matches an enabled node whose resource is a StubStarterDefinition; X_locateAcceptorNode
	 * passes it to treeWalkLocateOne to find the acceptor node.
	 */
	private static TreeWalkPredicate<TestNode> FIRST_SUBSCRIBE_PREDICATE = new TreeWalkPredicate<TestNode>() {
		@Override
		public TestNode matches(TestNode node) {
			if (TestNodes.isEnabled(node) && node.getResource() instanceof StubStarterDefinition) {
				return node;
			}
			return null;
		}
	};

	public StubDefinition(Project project) {
		super(project);
		// Registering the listener here makes every later change to the session keys update the
		// SESSION/KEY/ tags.
		getSessionProperties().addStubSessionPropertiesListener(new SessionKeysSyncedWithTagDataStore());
	}

	@Override
	public String getHtmlFolderName()  {
		return HTML_FOLDER_NAME;
	}

	public StubProperties getProperties() {
		// Lazy creation means callers never receive null from this getter, even on a definition
		// that was never restored.
		if (m_props == null) {
			m_props = new StubProperties();
		}
		return m_props;
	}

	public void setProperties(final StubProperties props) {
		m_props = props;
	}

    /**
     * Optional overrides that take precedence over compile-context properties for the worker
     * thread count and the optimisation flag; createVirtualStubDefinitions gives each clone the
     * same reference.
     */
    private Properties inputOverrides;

    public void setInputOverrides(Properties props) {
        this.inputOverrides = props;
    }

	@Override
	public void saveResourceState(Config config) {


	  // Writes the state first and replaces the tag data store identifier afterwards, so the
	  // in-memory store carries a fresh UID after each save; saveCloneState alone leaves the
	  // identifier unchanged.
	  saveCloneState(config);

		// generate a new identifier for the tag data store
		getTagDataStore().setIdentifier(new UID().toString());
	}

	@Override
	protected void saveCloneState(Config config) {
	  // Calls the superclass saveResourceState directly rather than this class's override, so
	  // cloning does not regenerate the tag data store identifier.
	  super.saveResourceState(config);
	  if (m_props != null) {
	    Config stubConfig = config.createNew(STUB_PROPS);
	    m_props.saveState(stubConfig);
	    config.addChild(stubConfig);
	  }

	  // Null keys are written as they are and restored as null through the default of getString.
	  config.set("regKey", m_registryKey); //$NON-NLS-1$
	  config.set("assetKey", m_assetKey); //$NON-NLS-1$

	  // Session properties and behaviours come last; restoreResourceState reads them back from the
	  // same config.
	  StubSessionProperties.save(getSessionProperties(), config);
	  StubDefinition.X_saveBehaviours(getBehaviours(), config);
	}


	//Restore State

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		// m_props is replaced only when a stubprops child exists; otherwise the current value
		// stays, and getProperties creates defaults if it is null.
		super.restoreResourceState(config, context);
		final Config stubConfig = config.getChild(STUB_PROPS);
		if (stubConfig != null) {
			m_props = new StubProperties();
			m_props.restoreState(stubConfig);
		}

		StubSessionProperties.load(getSessionProperties(), config);

		m_registryKey = config.getString("regKey", null); //$NON-NLS-1$
  	m_assetKey = config.getString("assetKey", null); //$NON-NLS-1$

  	// X_restoreBehaviours clears the list first, so a config without a behaviours child leaves the
  	// stub with no behaviours.
  	X_restoreBehaviours(getBehaviours(), config);

	}



	/**
	 * {@inheritDoc}
	 */
	@Override
    public ResourceViewer<?> getResourceViewer() {
	        return TestEditorFactory.createStubEditor(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public ResourceViewer getResourceViewer(final String editorId) {
		// The "test_resource" editor id opens the generic test editor on this stub; any other id,
		// including null, falls back to the stub editor.
		if ("test_resource".equals(editorId)) {
			return TestEditorFactory.createTestEditor(this);
		}
		return getResourceViewer();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EditableResource create(Project project) {
		// New stubs take their logging level from the workspace preference
		// "Workspace.stubLoggingLevel", or from the console preferences default when that
		// preference is not set.
		StubDefinition ret = new StubDefinition(project);

		ConsoleWriter.Level level = WorkspacePreferences.getInstance().getPreference("Workspace.stubLoggingLevel",
				ConsolePreferences.WORKSPACE_STUB_LOGGING_LEVEL_DEFAULT);
		ret.getLoggingConfiguration().setLoggingLevel(level);

		return ret;
	}


	@Override
	public String getType() {
		return "stub_resource"; //$NON-NLS-1$
	}

	@Override
	public String getRegistryResourceKey() {
		return m_registryKey;
	}

	@Override
	public String getAssetKey() {
		return m_assetKey;
	}

	@Override
	public void setRegistryResourceKey(String key) {
		m_registryKey = key;
	}

	@Override
	public void setAssetKey(String key) {
		m_assetKey = key;
	}

	/**
	 * Appends an iterator using the given parent node. The returned node is the
	 * <b>child</b> node of the appended iterators.
	 *
	 * @param cxt
	 *            the compilation context
	 * @param parent
	 *            the parent node, which must <b>not</b> be <code>null</code>
	 *
	 * @return the child node of the iterator.
	 */
	@SuppressWarnings("unchecked")
	private Node<Action> X_appendIterator(CompileContext cxt, Node<Action> parent) {
		// Builds parent → forever IterateAction → RetryAction and returns the retry node, under
		// which appendMainActions adds the acceptor actions and the StubStarterAction.
		IterateAction iterateAction;
		final ForeverIterator iterator = new ForeverIterator(null);

		// The minimum-duration iterator is used only when both conditions hold; a restricted
		// product with a zero or negative minimum duration gets the plain forever iterator and no
		// throttle notice.
		if (Product.getProduct().isStubRestricted(cxt.isWorkbench()) && Product.getProduct().getStubMinimumResponseDuration() > 0) {
			iterateAction = IterateAction.createWithMinimumDuration(iterator, Product.getProduct().getStubMinimumResponseDuration());
			cxt.addInitialisationContributor(THROTTLED_TPS_MESSAGE_ACTION_CONTRIBUTOR);
		} else {
			iterateAction = new IterateAction(iterator);
		}

		final Node<Action> n = parent.createNode(iterateAction);
		return n.createNode(new RetryAction(new StubStarterRetryStrategy(), ConsoleEventType.TIMEOUT));
	}

	/**
	 * Throws when no enabled stub starter node exists; appendMainActions reports the exception as
	 * a compile error, while appendInitActions falls back to the first child of the action tree.
	 */
	private TestNode X_locateAcceptorNode() throws GHException {
		final TestNode firstSub = treeWalkLocateOne(getActionTree(), FIRST_SUBSCRIBE_PREDICATE);
		if (firstSub == null) {
			throw new GHException(GHMessages.StubDefinition_NoSuitableActionException);
		} else {
			return firstSub;
		}
	}

	/**
	 * Returns true when errors were found, which is the inverse of the usual append result, so
	 * appendMainActions negates it. On success it adds the worker compile context's logger
	 * contributor to the real context.
	 */
	private boolean X_appendStubCompileErrors(CompileContext cxt,EditableResourceFetcher fetcher) {
		/*
		 * Append the worker actions to a throwaway node only to collect
		 * compile errors; the initialise actions are not appended here.
		 */
		final CompileContext testCompileContext = new StubWorkerCompileContext(cxt, null);
		testCompileContext.setResourceFetcher(fetcher);
		testCompileContext.setTestDefinition(cxt.getTestDefinition());
		testCompileContext.setEnvironment(cxt.getEnvironmentID(), cxt.getEnvironment());
		// A detached node: the actions appended to it are only used to collect errors, and the
		// node is dropped afterwards.
		final Node<Action> testNode = new Node<Action>();
		if (!getActionTree().appendActions(testNode, testCompileContext)) {
			// The worker context's problems are copied into the real context so they appear
			// against the stub's own compilation.
			for (Problem p : testCompileContext.getCompileErrors()) {
				cxt.addCompileProblem(p);
			}
			return true;
		}
		cxt.addInitialisationContributor(testCompileContext.createCompilationLoggerContributor());
		return false;
	}

	@Override
	final protected boolean appendMainActions(Node<Action> parent, CompileContext cxt) {
		boolean ret = true;

		// Wrapped in a cache and shared between the worker task factory and
		// X_appendStubCompileErrors, so the two lookups use the same fetcher.
		EditableResourceFetcher fetcher = new CacheEditableResourceFetcher(new ProjectEditableResourceFetcher(getProject().getApplicationModel()));
		try {
		  if (!isManyToOne()) {
		      cxt.setA3MessageProviderFactory(sharedMessageProviderFactory);
            }
			// Input overrides win over context properties, and both win over the stub's own
			// optimise flag; see getPerformanceOptimisingState.
			cxt.setIsOptimising(getPerformanceOptimisingState(inputOverrides, cxt));
			TestNode stubStarterNode = X_locateAcceptorNode();
			final StubStarterDefinition stubStarterDef = (StubStarterDefinition) stubStarterNode.getResource();
			final Transport transport = stubStarterDef.getStubTransport(cxt);
			// A missing transport ends compilation with false; no compile error is added here and
			// the worker error check is skipped.
			if (transport == null) {
				return false;
			}
			// The worker thread count is passed to the transport context; with the property at "0"
			// and no override, the count is 1.
			TransportContext transportContext = cxt.getTransportContext(transport, TransportContext.Usage.SUBSCRIBE,
					TransportContext.Mode.ACCEPTOR, getWorkerThreadCount(inputOverrides, cxt));

			if (IBM_IMS_CONNECT.equals(transport.getType())) {
				getProperties().setWorkerBoundToConnection(false);
			}

			// A worker bound to a connection needs a transport context. Only ret is cleared, so
			// the loop, metrics and starter are still built and later errors are still collected.
			if (getProperties().isWorkerBoundToConnection() && transportContext == null) {
				cxt.addCompileError(this, GHMessages.StubDefinition_onlyConnection);
				ret = false;
			}

			final Node<Action> acceptorLoopAction = X_appendIterator(cxt, parent);

            // The wait handler watches the tracker for quota limits; the permit issuer wraps the
            // same tracker. The contributor places both in the task context during initialisation
            // and clears them in teardown.
            final Tracker tracker = createMetricTracker(cxt, transport, newWaitHandler(cxt, parent));
            final StubCountingPermitIssuer permitIssuer = new StubCountingPermitIssuer(tracker);
            cxt.setExtendedMetrics(permitIssuer);
            cxt.addInitialisationContributor(StubDefinition.createMetricActionsContributor(permitIssuer, tracker));

			if (!stubStarterDef.appendAcceptorActions(acceptorLoopAction, cxt, transport, transportContext)) {
			   ret = false;
			}

			final String resourceId = stubStarterNode.getResource().getID();
			// The factory creates each worker task from this stub's action tree, starting at the
			// acceptor node and using the same transport, context and fetcher.
			StubStarterAction.StubWorkerTaskFactory swtf = new StubWorkerTaskFactoryImpl(this, getActionTree(), stubStarterNode, transport, cxt, fetcher);

			// Get the pre-configuration for the response times.
			SleepActionProperties responseTimes = X_getResponseTimeProperties(cxt).clone();
			String operationId = X_getOperationId();
	        // Applies the operation's response configuration to the clone before the response-time
	        // provider is built. For a performance profile, it also adds the contributor whose
	        // listener later changes this same object.
	        X_addResponseProfileActions(cxt, operationId,responseTimes);
			Object sei = cxt.getProperty("stub.server.executionId");
			// Only a String value is used; any other type, or no value, leaves the server
			// execution id null.
			final String serverExecutionId = sei instanceof String ? (String)sei : null;
			// Many-to-one stubs pass no executor. Otherwise the executor is the shared one set on
			// virtual-stub clones, or a new reference-counted pool.
			StubStarterAction ssa = new StubStarterAction(isManyToOne() ? null : X_getRefCountedExecutorService(cxt), swtf, resourceId, StubStarterAction.createResponseTimeProvider(responseTimes), transport, serverExecutionId, cxt.isWorkbench());

			// performance stats are only logged when not running in the workbench
			ssa.setPerformanceStatLogging(!cxt.isWorkbench());

			// store the response times object in the context
			cxt.setProperty(STUB_RESPONSE_TIME_CONTEXT_PROPERTY, responseTimes);
            cxt.setProperty(STUB_OPERATION, operationId);

			acceptorLoopAction.createNode(ssa);
		} catch (Exception ghe) {
			cxt.addCompileError(this, ghe.getMessage(), ghe);
			ret = false;
		}

		// Worker actions are checked for compile errors only when the main actions were built
		// without error.
		if (ret) {
			ret = (X_appendStubCompileErrors(cxt, fetcher) == false);
		}

		return ret;

	}

    /**
     * Create {@link WaitHandler} that terminates the stub job if the quota
     * limit has been reached.
     */
    private static WaitHandler newWaitHandler(final CompileContext cxt, final Node<Action> mainRoot) {
        // Registered as a job-created listener and attached to the tracker as its wait handler. It
        // claims the first launched job whose main root is this stub's main node. When the tracker
        // reports that the limit has been reached, it terminates that job with LIMIT_REACHED.
        // Every wait reason is logged to the infrastructure console.
        final class TerminatingWaitHandler implements Predicate<ILaunch>, WaitHandler {
            private final Log log;
            private final Object mainSteps;
            /**
             * Set once by apply and read by onWait; both access it under this object's monitor.
             */
            private ILaunch job;

            TerminatingWaitHandler(final CompileContext cxt, final Node mainRoot) {
                this.log = X_configureLogService(cxt, ConsoleEventType.INFRASTRUCTURE);
                this.mainSteps = mainRoot;
            }

            @Override
            public void onWait(Permit permit, Reason reason) {
                if (Reason.LIMITED_REACHED == reason) {
                    // Reads the job under the same lock that apply uses to set it; before any job
                    // has been claimed, the limit only gets logged.
                    synchronized (this) {
                        if (job != null) {
                            job.terminate(TerminationTrigger.LIMIT_REACHED);
                        }
                    }
                }
                log.logInformation(GHMessages.StubDefinition_waitingDueTo, reason.toString());
            }
            @Override
            public synchronized boolean apply(final ILaunch job) {
                // The first matching job wins; any later launch is rejected even if it matches.
                if (this.job != null) {
                    return false;
                }
                // Takes the second child of the job's terminate root and compares it with the main
                // root. For example, with children [init, main, teardown], skip(1) selects main. A
                // missing link in the chain yields an empty Optional, which counts as no match.
                final Optional<Node<Action>> root =
                        Optional.of(job)
                            .map(ILaunch::getData)
                            .map(JobData::getTestTask)
                            .map(TestTask::getTerminateRoot)
                            .flatMap(r->r.getChildren().stream().skip(1).findFirst())
                            .filter(mainSteps::equals);
                if (root.isPresent()) {
                    this.job = job;
                    return true;
                } else {
                    return false;
                }
            }

        }
        final TerminatingWaitHandler terminatingWaitHandler = new TerminatingWaitHandler(cxt, mainRoot);
        cxt.addJobCreatedListener(terminatingWaitHandler);
        return terminatingWaitHandler;
    }

    /**
     * Three linked resource types for metric tracking: a project requires a child, a stub requires
     * a project parent, and a stub configuration requires a stub parent and needs no name.
     */
    final static ResourceRef.Type TYPE_PROJECT = new ResourceRef.Type("on_prem_project") {
        @Override
        public boolean isChildRequired() {
            return true;
        }
    };
    final static ResourceRef.Type TYPE_STUB = new ResourceRef.Type("stub_resource") {

        @Override
        public ResourceRef.Type getRequiredParent() {
            return TYPE_PROJECT;
        }

    };

    final static ResourceRef.Type TYPE_STUB_CONFIGURATION = new ResourceRef.Type("stub_configuration") {

        @Override
        public ResourceRef.Type getRequiredParent() {
            return TYPE_STUB;
        }

        @Override
        public boolean isNameRequired() {
            return false;
        }

    };

    /**
     * Builds the path project → stub, with a third stub-configuration element only when the
     * "stub.server.managedStubId" context property is set. For example, a managed id of "m1" gives
     * a path of three elements.
     */
    private ResourceRef[] createTrackedResourcePath(CompileContext ctx) {

        final List<ResourceRef> path = new ArrayList<ResourceRef>();

        path.add(new ResourceRef(TYPE_PROJECT,
                getProject().getProjectDefinition().getName(),
                getProject().getId()));

        path.add(new ResourceRef(TYPE_STUB,
                getProject().getApplicationModel().getItem(getID()).getName(),
                getID()));

        String managedStubId = (String)ctx.getProperty("stub.server.managedStubId");
        if (managedStubId != null) {
            path.add(new ResourceRef(TYPE_STUB_CONFIGURATION,
                    null,
                    managedStubId));
        }


        return path.toArray(new ResourceRef[path.size()]);
    }

	private Tracker createMetricTracker(final CompileContext ctx, final Transport transport, final WaitHandler waitHandler) {

	    // Uses the session singleton; the price model depends on whether compilation targets the
	    // workbench, and incoming and matched stub events are the two tracked metrics.
	    return DefaultSession.getInstance()
	            .newTrackerBuilder(
	                    new PriceModel(Product.getProduct().getPriceModel(ctx.isWorkbench())),
	                    transport.getType(),
	                    Metrics.STUB_EVENT_IN,
	                    Metrics.STUB_EVENT_MATCH,
	                    createTrackedResourcePath(ctx))
	            .setWaitHandler(waitHandler)
	            .build();
	}

	/**
	 * On TASK_COMPLETE it tells the session that the tracker has terminated and logs the result.
	 * IllegalArgumentException and IllegalStateException are written to the console as errors
	 * instead of being thrown, and other event types are ignored.
	 */
	static TaskListener createTrackerTearDownListener(final Tracker tracker, final ConsoleWriter console) {
		return new TaskListener() {
			@Override
			public void taskStatus(final TaskEvent e) {
				if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
					try {
						DefaultSession.getInstance().terminated(Collections.singleton(tracker));
						console.writeToConsole(ConsoleEventFactory
								.info(GHMessages.StubDefinition_metricTrackerTerminated));
					} catch (final IllegalArgumentException | IllegalStateException ex) {
						console.writeToConsole(ConsoleEventFactory.error(MessageFormat.format(
								GHMessages.StubDefinition_couldNotTearDownMetricTracker, ex.getLocalizedMessage(), e)));
					}
				}
			}
		};
	}

	/**
	 * Its initialise action publishes the issuer and tracker under the StubMetricFilter property
	 * keys, and its teardown action resets both keys to null.
	 */
	private static CompileContext.InitialisationContributor createMetricActionsContributor(final PermitIssuer issuer, final Tracker tracker) {
		return new CompileContext.InitialisationContributor() {
			@Override
			public boolean appendInitialiseActions(final Node<Action> initialiseNode, final CompileContext cxt) {
				final ManagedAction startMetricAction = new ManagedAction() {
					@Override
					protected TaskControl doExecute(final Task task, final Node<Action> subActions) {
						task.getContext().setProperty(StubMetricFilter.ISSUER_PROPERTY, issuer);
						task.getContext().setProperty(StubMetricFilter.TRACKER_PROPERTY, tracker);

						return TaskControl.NEXT_ACTION;
					}
				};

				initialiseNode.addNode(startMetricAction);
				return true;
			}

			@Override
			public boolean appendTearDownActions(final Node<Action> tearDownNode,
					final CompileContext cxt) {
				final ManagedAction releaseMetricAction = new ManagedAction() {
					@Override
					protected TaskControl doExecute(final Task task, final Node<Action> subActions) {
						task.getContext().setProperty(StubMetricFilter.ISSUER_PROPERTY, null);
						task.getContext().setProperty(StubMetricFilter.TRACKER_PROPERTY, null);

						return TaskControl.NEXT_ACTION;
					}
				};

				tearDownNode.addNode(releaseMetricAction);
				return true;
			}
		};
	}

    /**
     * The override key names a disable flag, so its value is inverted. For example, "true" gives
     * false (not optimising), while "false" or any unrecognised text such as "yes" gives true.
     * Without an override, the stub's optimise property decides.
     */
    private boolean getPerformanceOptimisingState(Properties props, CompileContext cxt) {
        String overrideValue = searchForInputOverride(props, cxt, StubDefinition.STUB_DISABLE_PERFORMANCE_OPTIMISATIONS_STATE);
        if (overrideValue != null) {
            final Boolean value = Boolean.valueOf(overrideValue) == false;
            if (value) {
                LOGGER.log(Level.INFO, "Performance optimisations enabled"); // internal - no need for localised string
            } else {
                LOGGER.log(Level.INFO, "Performance optimisations disabled"); // internal - no need for localised string
            }
            return value;
        }
        return getProperties().isOptimise();
    }

    /**
     * A numeric override is returned as it is, without clamping, so an override of "0" returns 0.
     * An unparseable override is logged and ignored. The property value is clamped to at least 1;
     * for example, "0" gives 1 and "4" gives 4.
     */
    private int getWorkerThreadCount(Properties props, CompileContext cxt) {
        String overrideValue = searchForInputOverride(props, cxt, StubDefinition.STUB_WORKER_THREAD_COUNT);
        if (overrideValue != null) {
            try {
                Integer value = Integer.parseInt(overrideValue);
                LOGGER.log(Level.INFO, "Overriding worker thread count with value: {0}", value); // internal - no need for localised string

                return value;
            } catch (NumberFormatException e) {
                LOGGER.log(Level.INFO, "Could not set the worker thread count override for the stub. The override value is not a number.", e); // internal - no need for localised string
            }
        }

        // Integer.parseInt throws NumberFormatException if the workers property is not numeric.
        int workers = Integer.parseInt(getProperties().getWorkers());

        if(workers > 0) {
            return workers;
        } else {
            return 1;
        }
    }

    /**
     * Checks the Properties first and the compile context second; either may be null. A String is
     * returned as it is, a Boolean as "true" or "false", and any other type is logged and treated
     * as absent. Example: the context holds Boolean.TRUE and props has no entry, so the result is
     * "true".
     */
    private static String searchForInputOverride(Properties props, CompileContext cxt, String key) {
        Object overrideValue = null;

        if(props != null) {
            // Properties.getProperty returns only String values, so a non-String entry here falls
            // through to the context lookup.
            overrideValue = props.getProperty(key);
        }

        if(overrideValue == null) {
            if(cxt != null) {
                overrideValue = cxt.getProperty(key);
            }
        }

        if(overrideValue != null) {
            if(overrideValue instanceof String) {
                return (String)overrideValue;
            } else if(overrideValue instanceof Boolean) {
                return Boolean.toString((Boolean)overrideValue);
            } else {
                LOGGER.log(Level.WARNING, String.format("Override value for key %s detected for stub but the content could not be read.", key)); // internal - not translated
            }
        }
        return null;
    }

    private ReferenceCountedResource<ExecutorService> X_getRefCountedExecutorService(CompileContext cxt) {
        // Clones made by createVirtualStubDefinitions reuse their shared executor; otherwise each
        // call builds a new reference-counted executor.
        return m_refCountedExecutorService == null ? X_createRefCountedExecutorService(cxt) : m_refCountedExecutorService;
    }


    private ReferenceCountedResource<ExecutorService> X_createRefCountedExecutorService(CompileContext cxt) {

        // The thread count is resolved once here and captured, so every executor that create()
        // builds later uses the same size.
        final int numWorkers  = getWorkerThreadCount(inputOverrides, cxt);
        // Either of the two system property names selects the blocking-queue pool; if neither is
        // set, the fixed pool below is used.
        boolean useFixedBlockingQueue = Boolean.getBoolean("greehat.stub.threadpool.blocking") || Boolean.getBoolean("greenhat.stub.threadpool.blocking");
        Logger.getLogger(getClass().getName()).info("Using blocking queue thread pool for stub = " + useFixedBlockingQueue);
        if (useFixedBlockingQueue){
            return ReferenceCountedResource.createFor(new ReferenceCountedResource.ResourceManager<ExecutorService>() {

                @Override
                public ExecutorService create() {
                    // Core and maximum sizes are both numWorkers, and the pool's threads are named
                    // with the "StubWorker" prefix.
                    return BlockingThreadPoolExecutorFactory.newLinkedBlockingThreadPool(numWorkers, numWorkers, "StubWorker");
                }

                @Override
                public void destroy(ExecutorService resource) {
                    // shutdownNow interrupts running workers and drops queued work when the last
                    // reference is released.
                    resource.shutdownNow();
                }
            });
        } else {
            return ReferenceCountedResource.createFor(new ReferenceCountedResource.ResourceManager<ExecutorService>() {
                @Override
                public ExecutorService create() {
                    // Executors.newFixedThreadPool returns a ThreadPoolExecutor, which the casts
                    // below rely on; letting core threads time out after 30 seconds idle lets the
                    // pool shrink to zero threads.
                    ExecutorService ret = Executors.newFixedThreadPool(numWorkers, ThreadFactorys.newPrefixNamedThreadFactory("StubWorker"));
                    ((ThreadPoolExecutor) ret).setKeepAliveTime(30, TimeUnit.SECONDS);
                    ((ThreadPoolExecutor) ret).allowCoreThreadTimeOut(true);
                    return ret;
                }

                @Override
                public void destroy(ExecutorService resource) {
                    resource.shutdownNow();
                }
            });
        }
    }


    /**
     * Set only on clones by createVirtualStubDefinitions, so all virtual stubs from one split
     * share one worker pool.
     */
    private ReferenceCountedResource<ExecutorService> m_refCountedExecutorService;

	private SleepActionProperties X_getResponseTimeProperties(CompileContext cxt) {
		// An override from the compile context is cloned before use; otherwise the stub's own
		// properties object is returned, and appendMainActions clones it.
		SleepActionProperties ret = (SleepActionProperties) cxt.getProperty(OVERRIDING_TIMING_PROPERTIES_COMPILATION_PROPERTY);
		if (ret == null) {
			ret = getProperties().getResponseTimeProperties();
		} else {
			ret = ret.clone();
		}
		return ret;
	}

	public StubSessionProperties getSessionProperties() {
		return m_sessionProperties;
	}

	public static final String SESSION_STATE_TAG_NAME = "SESSION/STATE";
	/**
	 * Same prefix that SessionKeysSyncedWithTagDataStore uses for the per-key tags.
	 */
	public static final String SESSION_KEY_PREFIX_TAG_NAME = "SESSION/KEY/";

	@Override
	protected void addTags(final TagDataStore tagDataStore) {
		super.addTags(tagDataStore);
		// The tag reads the session's initial state on each access, so it follows later edits;
		// writes to it are ignored.
		tagDataStore.add(new SystemTag(new SystemVariable(SESSION_STATE_TAG_NAME, GHMessages.StubDefinition_thisContain) {
			@Override
            public String getValue() {
				return getSessionProperties().getInitialState();
			}

			@Override
			public boolean isMutable() {
				return true;
			}

			@Override
			public void setValue(Object data) {
				// currently unsupported
			}
		}));
	}

	/**
	 * Returns the live key collection of the containing stub, or an empty set when the definition
	 * is not inside a stub.
	 */
	public static Collection<String> getStubSessionKeys(final ActionDefinition definition) {
		if (definition.getContainingTest() instanceof StubDefinition) {
			return ((StubDefinition) definition.getContainingTest()).getSessionProperties().getKeys();
		}
		return Collections.emptySet();
	}

	/**
	 * Returns null rather than an empty object when the definition is not inside a stub, so
	 * callers must check.
	 */
	public static StubSessionProperties getStubSession(final ActionDefinition definition){
    	if (definition.getContainingTest() instanceof StubDefinition){
    		return ((StubDefinition) definition.getContainingTest()).getSessionProperties();
    	}
    	return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean appendInitActions(final Node<Action> parent, final CompileContext cxt) {
		// Runs first at initialisation: it pushes a shared tag data store resolver named after the
		// task's environment, so later actions in the task resolve shared tags for that
		// environment.
		parent.createNode(new ManagedAction() {
			@Override
			public TaskControl doExecute(Task task, Node<Action> subActions) {
				// register the shared tag data store resolver for the environment
				task.getContext().pushImplementation(SharedTagDataStoreResolver.class,
						SharedTagDataStoreResolverFactory.DEFAULT
								.newInstance(((TestTask) task).getContext().getEnvironment().getName()));

				return TaskControl.NEXT_ACTION;
			}

			@Override
			public String toString() {
				return GHMessages.StubDefinition_installStub;
			}
		});

        TestNode acceptorNode;
        try {
            acceptorNode = X_locateAcceptorNode();
        } catch (GHException e) {
            // Without an enabled stub starter, the first child of the action tree is used instead,
            // so a top-level switch can still supply its operation ID.
            acceptorNode = getActionTree().getChild(0);
        }

        // Proxy routing uses the switch's generated-from ID when that is not blank, and the stub's
        // own ID otherwise. For example, a switch generated from operation "op1" routes by "op1".
        String stubOrOperationId = this.getID();
        if (acceptorNode != null){
            EditableResource switchRes = acceptorNode.getResource();
            if (switchRes != null && switchRes instanceof SwitchActionDefinition) {
                String genFrom = ((SwitchActionDefinition)switchRes).getGeneratedFrom();
                if (StringUtils.isNotBlank(genFrom)){
                    stubOrOperationId = genFrom;
                }
            }
        }

        try {
            final String stubId = this.getID();

            // Each call to X_configureLogService also registers an initialisation contributor for
            // the log it creates.
            final Log logService = X_configureLogService(cxt, ConsoleEventType.INFRASTRUCTURE);
            ObjectCommunicatorImpl.SecurityToken securityToken = cxt.getSecurityToken();
            // A token from the compile context takes priority over the project's own security
            // token.
            if (securityToken == null) {
                securityToken = getProject().getProjectDefinition().getSecurityToken();
            }
            final IApplicationItem item = getProject().getApplicationModel().getItem(stubId);

            // Filled by the factory; stored in the context only when it is not empty, so a missing
            // property means no routing activities.
            final List<Activity> activities = new ArrayList<Activity>();
            final List<ProxyRouter> prs = OperationProxyRouterFactory.forStub(logService,
                                                                        getProject(),
                                                                        cxt.getEnvironment(),
                                                                        stubOrOperationId,
                                                                        item.getID(),
                                                                        item.getName(),
                                                                        securityToken,
                                                                        activities);
            if (!activities.isEmpty()) {
                cxt.setProperty(ROUTING_ACTIVITY_LIST_PROPERTY, activities);
            }
            cxt.setProperty(STUB_PROXY_ROUTER, prs);
            // One ProxyRouterAction per router, added in list order before the ready notification,
            // so the routers are in place before the stub reports that it is ready.
            for (final ProxyRouter pr : prs) {
                parent.createNode(new ProxyRouterAction(pr));
            }
            parent.createNode(new ManagedAction() {

                @Override
                protected TaskControl doExecute(Task task, Node<Action> subActions) {
                    // Each client is optional; the ready notification goes to whichever of the two
                    // is present, with the environment's readable name.
                    final RuntimeClient runtimeClient = getProject().getRuntimeClient();
                    if (runtimeClient != null) {
                        runtimeClient.stubReady(stubId, EnvironmentUtils.getReadableName(cxt.getEnvironment()));
                    }
                    final ServerEngineClient serverEngineClient = getProject().getServerEngineClient();
                    if (serverEngineClient != null) {
                        serverEngineClient.stubReady(stubId, EnvironmentUtils.getReadableName(cxt.getEnvironment()));
                    }
                    return TaskControl.NEXT_ACTION;
                }

            });
        } catch (final ProxyRoutingRuleTransportContributor.ContributionException e) {
            // If router contribution fails, no routers and no ready notification are added.
            // Instead, an action writes the error to the console, marks the iteration as failed
            // and returns BREAK.
            parent.createNode(new ManagedAction() {
                @Override
                protected TaskControl doExecute(Task task, Node<Action> subActions) {
                    ((TestTask)task).getContext().getConsoleWriter().writeToConsole(
                        ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, ConsoleCategory.ERROR,
                                                        MessageFormat.format(GHMessages.StubDefinition_failedToInitialize, e.getLocalizedMessage())));
                    if (task instanceof TestTask) {
                        ((TestTask)task).setIterationStatus(Status.FAILED);
                    }
                    return TaskControl.BREAK;
                }
            } );
        }

        // The superclass initialise actions are appended after the stub-specific ones.
        return super.appendInitActions(parent, cxt);
    }

    /**
     * Creates a console log service for the given event type and registers an initialisation
     * contributor for it with the context.
     */
    private static Log X_configureLogService(final CompileContext cxt, final ConsoleEventType eventType) {
        final ConsoleLogService log = ConsoleLogService.create(eventType);
        cxt.addInitialisationContributor(InitialisationContributors.fromConsoleLogService(log));
        return log;
    }

	public static final String ROUTING_ACTIVITY_LIST_PROPERTY = "ROUTING_ACTIVITY_LIST_PROPERTY";

    @Override
    public boolean isExecutedAsVirtualApp() {
        // Clones from createVirtualStubDefinitions set the override flag, so they never split
        // again. Only stubs that the editor model can represent qualify; for example, one
        // operation with no behaviours gives false, and two operations give true.
        if (hasModel() && !m_overrideVAppExecution) {
            final StubEditorV2Model model = getModel();
            if (model.getOperationIds().size() <= 1 && model.getResource().getBehaviours().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the generated-from ID of the first top-level child when that child is an
     * ActionDefinition, and null otherwise; this ID selects the operation's response
     * configuration.
     */
    private String X_getOperationId() {
        TestNode root = getActionTree();
        if (root.getChildCount() > 0) {
            TestNodeResource tnr = getActionTree().getChild(0).getResource();
            if (tnr instanceof ActionDefinition) {
                return ((ActionDefinition) tnr).getGeneratedFrom();
            }
        }
        return null;
    }

    @Override
    public List<StubDefinition> createVirtualStubDefinitions() {
        // Produces one clone per top-level child of the action tree, each keeping only that child
        // and the original ID. For example, three switches give three definitions with one switch
        // each.
        List<StubDefinition> defs = new ArrayList<StubDefinition>();
        int switchCount = getActionTree().getChildCount();
        // Created with a null context, so the thread count comes only from the input overrides or
        // the workers property.
        ReferenceCountedResource<ExecutorService> refCountedExecutorService = X_createRefCountedExecutorService(null);
        for (int i = 0; i < switchCount; i++) {
            StubDefinition sd = (StubDefinition) clone();
            sd.m_refCountedExecutorService = refCountedExecutorService;
            sd.inputOverrides = inputOverrides;
            TestNode at = sd.getActionTree();
            // The child is read before removeAllChildren so it can be re-added as the clone's only
            // child.
            TestNode switchNode = at.getChild(i);
            at.removeAllChildren();
            at.addChild(switchNode);
            sd.setID(this.getID());
            sd.m_overrideVAppExecution = true;
            defs.add(sd);
        }
        return defs;
    }

    @Override
    public StubEditorV2Model getModel() {
        // Each call builds a new model over this stub; nothing is cached.
        return new DefaultStubEditorV2Model(this);
    }

    public boolean hasModel(final List<String> reasons) {
        // reasons may be null when the caller does not need the reasons for a refusal.
        return DefaultStubEditorV2Model.canRepresent(this, reasons);
    }

    @Override
    public boolean hasModel() {
        return hasModel(null);
    }

    /**
     * True only on virtual-stub clones, where it makes isExecutedAsVirtualApp return false.
     */
    private boolean m_overrideVAppExecution = false;

	private static void X_saveBehaviours(final Collection<Behaviour> behaviours, final Config config) {
		// No behaviours child is written for an empty list; on restore the list is then cleared
		// and stays empty.
		if (behaviours.size() > 0) {
			Config behaviors = config.createNew(BEHAVIOUR_CONFIG);
			for (final Behaviour b : behaviours) {
				b.saveState(behaviors);
			}

			config.addChild(behaviors);
		}
	}

	private void X_restoreBehaviours(final Collection<Behaviour> behaviours, final Config config) {
		behaviours.clear();
		Config behavouirs = config.getChild(BEHAVIOUR_CONFIG);
		if (behavouirs != null) {
			// Only children named "behaviourInstance" are read, and each is turned into a
			// Behaviour by BehaviourFactory in config order.
			for (final Iterator<Config> it = behavouirs.getChildrenCalled("behaviourInstance").iterator(); it.hasNext();) {
				behaviours.add(BehaviourFactory.create(it.next()));
			}
		}
	}

	@Override
	protected String formatEmptyActionTreeCompilationMessage() {
		return GHMessages.StubDefinition_noActions;
	}

	@Override
	public EnvironmentTasksSelectionProperties getEnvironmentTasksSelectionProperties() {
		return getProperties().getEnvironmentTaskSelectionProps();
	}

	public static TestNode findAcceptorAncestor(final ActionDefinition def) {
		// Returns null for definitions outside a stub; otherwise a depth-first search from the
		// test root looks for an enabled StubStarterDefinition.
		if (!(def.getContainingTest() instanceof StubDefinition)) {
			return null;
		}

		return TestNodes.doDepthFirstSearch(def.getContainingTest().getRoot(), new Predicate<TestNode>() {
			@Override
			public boolean apply(TestNode t) {
				if (TestNodes.isEnabled(t) && t.getResource() instanceof StubStarterDefinition) {
					return true;
				}
				return false;
			}
		},new Predicate<TestNode>() {
			@Override
			public boolean apply(TestNode t) {
				// The second predicate relates each visited node to the definition's own root
				// through TestNodes.isDescendant; doDepthFirstSearch decides how the two
				// predicates combine.
				return TestNodes.isDescendant(def.getRoot(), t);
			}
		});

	}

	/**
	 * Its initialise action attaches a phase listener that rewrites the shared response-time
	 * properties at each phase start and then starts the notifier. Its teardown action stops the
	 * notifier, even when the prevent-listener variable kept it from starting.
	 */
	private CompileContext.InitialisationContributor X_createPerformanceProfileContributor(final PhaseNotifier notifier,
			final String profileName, final SleepActionProperties sap) {
		return new CompileContext.InitialisationContributor() {

			@Override
			public boolean appendInitialiseActions(Node<Action> initialiseNode, CompileContext cxt) {
				initialiseNode.addNode(new GHTesterAction() {
					@Override
					public TaskControl execute(TestTask task, Node<Action> subActions) {
						if (Boolean.TRUE.equals(task.getContext().getVariableValue(StubDefinition.STUB_PREVENT_PHASE_LISTENER_PROPERTY))) {
							return TaskControl.NEXT_ACTION;
						}
						task.getContext().getConsoleWriter()
								.writeToConsole(ConsoleEventFactory.info(GHMessages.StubDefinition_Using_Performance_Profile + profileName));
						notifier.addListener(new PhaseNotifier.PhaseListener() {

							@Override
							public void phaseStart(long phaseDuration, DelayDistributions delayDistribution,
									PerformanceProfilePhase phase) {
								// Example: a UNIFORM phase with MIN 100 and MAX 300 sets min
								// "100", max "300" and the uniform type; FIXED sets only min.
								// Other distributions leave the properties unchanged, but the new
								// description is still logged.
								switch (delayDistribution) {
								case FIXED:
									sap.setDistType(SleepActionConstants.EDIT_TIME_FIXED);
									sap.setMin(String.valueOf(phase.getConfiguration(DistributionConfiguration.MIN)));
									break;
								case UNIFORM:
									sap.setMin(String.valueOf(phase.getConfiguration(DistributionConfiguration.MIN)));
									sap.setMax(String.valueOf(phase.getConfiguration(DistributionConfiguration.MAX)));
									sap.setDistType(SleepActionConstants.EDIT_TIME_UNIFORM);
									break;
								case GAUSSIAN:
									sap.setMin(String.valueOf(phase.getConfiguration(DistributionConfiguration.MIN)));
									sap.setMax(String.valueOf(phase.getConfiguration(DistributionConfiguration.MAX)));
									sap.setDistType(SleepActionConstants.EDIT_TIME_GAUSSIAN);
									break;
                                default:
                                    break;
								}
								task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(MessageFormat.format(GHMessages.StubDefinition_Response_time_set_to, sap.getDescription())));
							}
						});
						notifier.start();
						return TaskControl.NEXT_ACTION;
					}
				});
				return true;
			}

			@Override
			public boolean appendTearDownActions(Node<Action> tearDownNode, CompileContext cxt) {
				tearDownNode.addNode(new GHTesterAction() {
					@Override
					public TaskControl execute(TestTask task, Node<Action> subActions) {
						notifier.stop();
						return TaskControl.NEXT_ACTION;
					}
				});
				return true;
			}

		};
	}

	/**
	 * Returns null when the response-times data model has no entry for the operation.
	 */
	private ResponseConfig X_responseConfigForOperation(String operationId) {
		return getProperties().getResponseTimesDataModel().getData().get(operationId);
	}

	private void X_addResponseProfileActions(CompileContext cxt, String operationId, SleepActionProperties sap){
		ResponseConfig responseConfig = X_responseConfigForOperation(operationId);
		// Without a configuration for the operation, the response-time properties keep the values
		// they had.
		if (responseConfig == null){
			return;
		}
		SleepActionPropertiesUtils.setFromConfig(responseConfig, sap);
		// Any configuration is applied to the properties; only a performance-profile configuration
		// goes on to build a notifier.
		if (responseConfig.getType() != ResponseTimeType.PERFORMANCE_PROFILE){
			return;
		}

		String resourceId = responseConfig.getValue(DelayParameter.RESOURCE_ID);
		// The IllegalStateExceptions thrown here and below are caught in appendMainActions and
		// reported as compile errors.
		if (StringUtils.isBlank(resourceId)) {
			throw new IllegalStateException(GHMessages.StubDefinition_No_Performance_Profile_Specified);
		}
		// Ensure that the resource exists.
		IApplicationModel appModel = getProject().getApplicationModel();
		IApplicationItem item = appModel.getItem(resourceId);
		// The profile must be resolvable through the compile context; the application item looked
		// up above only supplies the profile's display name.
		EditableResource er = cxt.getReferencedResource(resourceId);
		if (er == null) {
			throw new IllegalStateException(GHMessages.StubDefinition_Specified_Performance_Profile_no_longer_exists);
		}
		// build the notifier
		PhaseNotifier.Builder builder = PhaseNotifier.createBuilder((PerformanceProfileResource)er);
		String strOffset = responseConfig.getValue(DelayParameter.INITIAL_OFFSET);
		if (!StringUtils.isBlank(strOffset)) {
			try {
				// A setOffset that rejects the offset raises IllegalStateException, which is
				// rethrown with a localised message. A NumberFormatException from parseLong is not
				// caught here and reaches appendMainActions.
				builder.setOffset(Long.parseLong(strOffset));
			} catch (IllegalStateException e) {
				throw new IllegalStateException(GHMessages.StubDefinition_Configured_start_time_falls_outside_of_the_Performance_Profile);

			}
        }
        PhaseNotifier notifier = builder.build();
		// The contributor and the context property share this notifier, and the contributor
		// changes the same properties object that appendMainActions gives to the response-time
		// provider.
		cxt.addInitialisationContributor(X_createPerformanceProfileContributor(notifier, item.getName(), sap));
		cxt.setProperty(STUB_PHASE_NOTIFIER_CONTEXT_PROPERTY, notifier);
	}

	/**
	 * A live, mutable map exposed to callers; this class neither saves nor restores it.
	 */
	private final Map<String, PassThroughProperties> m_passThroughOverrides = new HashMap<String, PassThroughProperties>();

	public Map<String, PassThroughProperties> getPassThroughOverrides() {
		return m_passThroughOverrides;
	}

	public boolean isDataModelSet(){
	    // True when the data model reference has a non-empty name.
	    return StringUtils.isNotEmpty(getDataModelRef().getName());
	}
}

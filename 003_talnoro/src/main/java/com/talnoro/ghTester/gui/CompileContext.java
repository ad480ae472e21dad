package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.InitialisationContributors;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.dsm.DSMDataSourceDefinition;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.environment.model.EnhancedTransportContextProvider;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.RuntimeTagDataStore;
import com.talnoro.ghTester.project.automationserver.ServerSecretResolver;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.ILaunchExtendedMetrics;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.minidev.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds the state of one compilation. A child context looks up properties, environment,
 * environment ID and progress monitor through its parent, and referenced resources too when it has
 * no fetcher of its own. Everything else is kept per context.
 */
public class CompileContext {

  /**
   * Every stage is appended in this class.
   */
  public boolean shouldAppendStage(TestStage ts) {return true;}

  public interface InitialisationContributor {
    /**
     * Appends Actions into the root Node for test initialisation
     * @param connectORoot
     */
    boolean appendInitialiseActions(Node<Action> connectORoot, CompileContext m_context);

    /**
     * Appends Actions into the root Node for test tear down
     * @param connectORoot
     */
    boolean appendTearDownActions(Node<Action> connectORoot, CompileContext m_context);
  }

  private ConsoleLogService m_compilationLogger = null;

  public void addInitialisationContributor(InitialisationContributor contrib) {
    if (m_initContributors == null) {
      m_initContributors = new ArrayList<>();
    }
    m_initContributors.add(contrib);
  }

  public Log getCompilationLogger() {
    if (m_compilationLogger == null) {
      m_compilationLogger = ConsoleLogService.create(ConsoleEventType.COMPILATION);
    }
    return m_compilationLogger;
  }

  /**
   * Reads the field directly, so getCompilationLogger must be called first. Otherwise null is
   * passed.
   */
  public InitialisationContributor createCompilationLoggerContributor(){
    return InitialisationContributors.fromConsoleLogService(m_compilationLogger);
  }
  
  /**
   * Returns a read-only view. When no contributor has been added, an empty list is returned rather
   * than null.
   */
  public List<InitialisationContributor> getInitialisationContributors() {
    if (m_initContributors == null) {
      return Collections.emptyList();
    }
    return Collections.unmodifiableList(m_initContributors);
  }

  private List<InitialisationContributor> m_initContributors;

  public enum TestStage { MONITOR, INIT, MAIN, TEAR_DOWN };

  public interface GetLogFlagsStrategy {
    int getLogFlags(String category);
  }

  // COMPILE TIME PROPERTIES -------------------------------------------------------------------------------------------------------------------------------------------------------
  private final Map<String,Object> m_properties = new HashMap<>();
  private GetLogFlagsStrategy m_getLogFlagsStrategy; // used to return the log flags for a particular group of logging actions (e.g. SOAP)
  private IterateActionParameter m_runProfileProperties;
  private Map<String, String> m_inboundBindings;
  private Map<String, String> m_outboundBindings;
  private long m_nextVarId = 0;
  private Set<String> m_definedVars;
  private List<Problem> m_compileErrors = new ArrayList<>();
  private TestDefinition m_testDefinition;
  private ProjectTagDataStore m_tagDataStore;

  private Map<Transport, TransportContext> m_transportContexts;
  private TaskControl m_failAction;
  private TestLogger m_logger;

  private final CompileContext m_parent;
  private TestIterator m_sharedIterator;
  private String m_resourceID; // the resource ID of the test resource for which this compile context has been set up

  // A3 Project state --------------------------------------------------------------------------------------------------

  public final static String MASTER_API_PROPERTY = "masterAPI";

  public final static String LOG_MEASUREMENT_WRITER_FACTORY = "logMeasurementWriterFactory";

  public final static String PERFORMANCE_TEST_ID = "performanceTestId";

  public final static String PERFORMANCE_TEST_START = "performanceTestStart";

  public final static String PERFORMANCE_TEST_IS_BACKGROUND = "performanceTestIsBackground";


  private final Map<String, Object[]> m_sendRequestActionMap = new HashMap<>();

  private final Stack<SubscriberContext> m_subscribeContexts;

  private EditableResourceFetcher m_fetcher;

  /**
   * The environment to use for this compile context.
   */
  private Environment m_environment;
  private String m_environmentID;
  /**
   * The default monitor.
   */
  private IProgressMonitor m_monitor = new NullProgressMonitor();

  private boolean m_lazy = false;

  private Context m_parentExecutionContext;

  private ObjectCommunicatorImpl.SecurityToken securityToken;

  /**
   * Provides access to the a3MessageProviderFactory
   */
  private A3MessageProviderFactory a3MessageProviderFactory;

  private final ResultsWriter m_resultsWriter;

  private ILaunchExtendedMetrics extendedMetrics;



  private final boolean m_inWorkbench;

  private final Collection<Predicate<ILaunch>> jobCreatedListeners = new LinkedList<>();


  /**
   * Constructor for a root (top level) compile context.
   */
  public CompileContext(ResultsWriter resultsWriter, boolean inWorkbench) {
    this(null, resultsWriter, inWorkbench);
  }

  /**
   * Constructor for a child compile context.
   * @param parent The parent, whose results writer and workbench flag are inherited.
   */
  public CompileContext(CompileContext parent) {
    // Only the results writer and the workbench flag are copied from the parent; the other values
    // are resolved through the parent when they are read.
    this(parent, parent.getResultsWriter(), parent.isWorkbench());
  }

  public boolean isWorkbench() {
    return m_inWorkbench;
  }

  /**
   * Constructor for a compile context.
   * @param parent The parent. If not specified then this is a root (top level) compile context.
   */
  private CompileContext(CompileContext parent, ResultsWriter resultsWriter, boolean inWorkbench) {
    m_subscribeContexts = new Stack<>();
    // Null marks the root context, where the upward searches stop.
    m_parent = parent;
    // The default strategy reads this context's run profile properties, not the parent's.
    m_getLogFlagsStrategy = new DefaultGetLogFlagsStrategy();
    m_resultsWriter = resultsWriter;
    m_inWorkbench = inWorkbench;
  }

  /**
   * Set the parent's execution context.
   * @param parentExecutionContext
   * @see #getParentExecutionContext()
   */
  public void setParentExecutionContext(Context parentExecutionContext) {
    m_parentExecutionContext = parentExecutionContext;
  }

  /**
   * Get the parent's execution context.
   * @return The parent's execution context. May be <code>null</code>
   * @see #setParentExecutionContext(Context)
   */
  public Context getParentExecutionContext() {
    return m_parentExecutionContext;
  }


  public void setResourceFetcher(EditableResourceFetcher fetcher) {
    m_fetcher = fetcher;
  }

  public EditableResource getReferencedResource(String reference) {
    EditableResource override = getSystemOverride(reference);
    if (override != null) {
      return override;
    }
    // A system override takes precedence over the fetcher. When this context has no fetcher, the
    // lookup goes to the parent, so a root context must have a fetcher (setTestDefinition installs
    // one) before any reference is resolved.
    return m_fetcher == null ? m_parent.getReferencedResource(reference) : m_fetcher.fetch(reference);
  }

  /**
   * Creates a new subscribe context and enters it.
   */
  public final void enterSubscribeContext() {
    m_subscribeContexts.push(new SubscriberContext());
  }

  /**
   * Leaves the current subscribe context.
   */
  public final void leaveSubscribeContext() {
    m_subscribeContexts.pop();
  }

  public void setA3MessageProviderFactory(A3MessageProviderFactory a3MessageProviderFactory) {
    this.a3MessageProviderFactory = a3MessageProviderFactory;
  }

  public A3MessageProviderFactory getA3MessageProviderFactory() {
    return a3MessageProviderFactory;
  }

  /**
   * Returns null before any enterSubscribeContext. Enter and leave calls must pair, because
   * leaving with nothing entered makes Stack.pop throw EmptyStackException.
   */
  public final SubscriberContext getCurrentSubscribeContext(){
    if (m_subscribeContexts.size() == 0) {
      return null;
    }
    return m_subscribeContexts.peek();
  }

  public void setFailAction(TaskControl failAction) {
    m_failAction = failAction;
  }

  public TaskControl getFailAction() {
    return m_failAction;
  }


  public void setGetLogFlagsStrategy(GetLogFlagsStrategy strategy) {
    m_getLogFlagsStrategy = strategy;
  }

  /**
   * Returns the logging flags for the given category.
   * @return the logging flags as determined by the current log flags strategy
   */
  public final int getLogFlags(String category) {
    // The default strategy reads the run profile properties at call time and returns 0 when none
    // are set.
    return m_getLogFlagsStrategy.getLogFlags(category);
  }

  /**
   * Returns the logger that the currently executing action should use to output logging
   * messages.
   * @return the logger for use by the currently executing action
   */
  public TestLogger getLogger() {
    return m_logger;
  }

  public void setLogger(TestLogger logger) {
    m_logger = logger;
  }

  public void setResourceID(String id){
    m_resourceID = id;
  }

  public String getResourceID(){
    return m_resourceID;
  }

  public void setRunProfileProperties(IterateActionParameter properties) {
    m_runProfileProperties = properties;
  }

  public IterateActionParameter getRunProfileProperties() {
    return m_runProfileProperties;
  }

  /**
   * Reports if the compilation is from a RunProfile
   * @return
   */
  public boolean isCompilingFromProfile(){
    // Compiling from a profile means only that run profile properties have been set.
    if (m_runProfileProperties != null) {
      return true;
    }
    return false;
  }



  /**
   * Nothing happens when the same definition object is passed again. The tag data store takes the
   * environment as it stands at this moment, so setEnvironment must come first for the store to
   * see it. A fetcher is installed only if none is set, so one set explicitly is kept. Passing
   * null clears the tag store but leaves the fetcher in place.
   */
  public void setTestDefinition(TestDefinition td) {
    if (td != m_testDefinition) {
      ProjectTagDataStore pds = td == null ? null : td.getTagDataStore();
      if (pds != null) {
        pds.setEnvironment(getEnvironment());
        m_tagDataStore = new RuntimeTagDataStore(pds, ServerSecretResolver.create((GHTesterProject) td.getProject()));
      } else {
        m_tagDataStore = null;
      }

      m_testDefinition = td;
      if(td != null && m_fetcher == null) {
        setResourceFetcher(new ProjectEditableResourceFetcher(td.getProject().getApplicationModel()));
      }
    }
  }

  public TestDefinition getTestDefinition() {
    return m_testDefinition;
  }

  /**
   * Returns a "compiled" tag data store for the test being run for which there is a 1:1 mapping between
   * each tag being used and its value.
   * @return the current runtime tag data store which can be used to perform tag replacement
   */
  public final ProjectTagDataStore getCompiledTagDataStore() {
    return m_tagDataStore;
  }

  /**
   * Gives "__0", then "__1", and so on. The counter belongs to this context alone, so a parent and
   * a child can hand out the same id.
   */
  public String getUniqueVarId() {
    StringBuilder buf = new StringBuilder("__");
    buf.append(m_nextVarId++);
    return buf.toString();
  }

  public void addCompileError(EditableResource source, String error) {
    if (m_compileErrors == null) {
      m_compileErrors = new ArrayList<>();
    }
    ProblemSource problemSource = new ResourceCompilationProblemSource(source);
    Problem problem = new ResourceCompilationProblem(problemSource, error, Problem.ERROR);
    // Duplicate problems are kept; nothing is de-duplicated.
    addCompileProblem(problem);
  }

  public void addCompileError(EditableResource source, String error, Throwable problemCause) {
    if (m_compileErrors == null) {
      m_compileErrors = new ArrayList<>();
    }
    ProblemSource problemSource = new ResourceCompilationProblemSource(source);
    Problem problem = new ResourceCompilationProblem(problemSource, error, Problem.ERROR, problemCause);
    addCompileProblem(problem);
  }

  public void addCompileProblem(Problem problem){
    m_compileErrors.add(problem);
  }

  /**
   * Returns the live list, so callers see problems added later and can change it.
   */
  public List<Problem> getCompileErrors() {
    return m_compileErrors;
  }

  public CompileContext getParent() {
    return m_parent;
  }

  public void defineVar(String varName) {
    if (m_definedVars == null) {
      m_definedVars = new HashSet<>();
    }
    // Variables are tracked per context and are not visible to parent or child contexts.
    m_definedVars.add(varName);
  }

  public void undefineVar(String varName) {
    if (m_definedVars != null) {
      m_definedVars.remove(varName);
    }
  }

  public boolean isVarDefined(String varName) {
    if (m_definedVars != null && m_definedVars.contains(varName)) {
      return true;
    }
    return false;
  }

  public boolean isSkipped(ActionDefinition actionDefinition) {
    return !actionDefinition.isEnabled();
  }

  /**
   * Also drops the transport contexts, so the next getTransportContext call creates new ones.
   */
  public void resetVars() {
    m_definedVars = null;
    m_transportContexts = null;
  }

  public TransportContext addTransportContext(Transport transport, TransportContext cxt) {
    if (m_transportContexts == null) {
      m_transportContexts = new HashMap<>();
    }
    // Returns the context that was previously mapped to this transport, or null if there was none.
    return m_transportContexts.put(transport, cxt);
  }

  public TransportContext getTransportContext(Transport transport, TransportContext.Usage usage) throws GHException {
    // -1 is passed as the stub worker count when the caller gives none.
    return getTransportContext(transport, usage, TransportContext.Mode.MESSAGING, -1);
  }

  public TransportContext getTransportContext(Transport transport, TransportContext.Usage usage, TransportContext.Mode mode) throws GHException {
    return getTransportContext(transport, usage, mode, -1);
  }

  public TransportContext getTransportContext(Transport transport, TransportContext.Usage usage, TransportContext.Mode mode, int stubWorkerCount) throws GHException {
    // A context is created at most once per transport. A transport mapped to null stays null and
    // is not rebuilt. The usage is recorded on every call, including calls that reuse an existing
    // context.
    if (m_transportContexts == null || !m_transportContexts.containsKey(transport)) {
      if(transport instanceof EnhancedTransportContextProvider) {
        addTransportContext(transport, ((EnhancedTransportContextProvider)transport).createEnhancedTransportContext(mode,
            getEnvironment(),
            (m_testDefinition == null) ? null : m_testDefinition.getProject(),
                (m_testDefinition == null) ? null : new TagDataStoreTagReplacer(m_testDefinition.getTagDataStore()),
                    stubWorkerCount));
      } else {
        addTransportContext(transport, transport.createTransportContext(mode));
      }
    }
    TransportContext ret = m_transportContexts.get(transport);
    if (ret != null) {
      ret.addUsage(usage);
    }
    return ret;
  }


  /**
   * Returns null, not an empty collection, when no transport context has been created.
   */
  public Collection<TransportContext> getTransportContexts() {
    if (m_transportContexts == null) {
      return null;
    }
    return Collections.unmodifiableCollection(m_transportContexts.values());
  }


  /**
   * Get the iterator for the test
   * @return the current level of iterators
   */
  public TestIterator getSharedIterator() {
    return m_sharedIterator;
  }

  public void setSharedIterator(TestIterator iterator) {
    m_sharedIterator = iterator;
  }

  /**
   * The map itself is returned, not a copy, so callers share and change it.
   */
  public Map<String, Object[]> getSendRequestActionMap() {
    return m_sendRequestActionMap;
  }

  /**
   * @return the outboundBindings
   */
  public Map<String, String> getOutboundBindings() {
    return m_outboundBindings;
  }

  /**
   * @return the inboundBindings
   */
  public Map<String, String> getInboundBindings() {
    return m_inboundBindings;
  }

  /**
   * @param outboundBindings the outboundBindings to set
   */
  public void setOutboundBindings(Map<String, String> outboundBindings) {
    m_outboundBindings = outboundBindings;
  }

  /**
   * @param inboundBindings the inboundBindings to set
   */
  public void setInboundBindings(Map<String, String> inboundBindings) {
    m_inboundBindings = inboundBindings;
  }

  /**
   * Adds a compile time property.  This property will be searched for up
   * the compile context hierarchy when looked up. If the current context
   * already contains a property with the same name the value in the current
   * context is replaced.
   * @param name the name of the property
   * @param value the value to store associated with the name of the property
   * @see #getProperty(String)
   */
  public final void setProperty(String name, Object value) {
    m_properties.put(name, value);
  }

  /**
   * Adds a compile (context) time properties.  This property will be searched for up
   * the compile context hierarchy when looked up. If the top level product context
   * already contains a property with the same name an java.lang.IllegalArgumentException is
   * thrown.
   * @param name the name of the property
   * @param value the value to store associated with the name of the property
   * @see #getProperty(String)
   */
  public final void setRootProperty(String name, Object value) throws IllegalStateException {
    // Always writes to the top-level context, whatever context it is called on. Only other
    // setRootProperty calls are serialised by the lock; setProperty on the root does not take it.
    // A second call with a name that is already set throws IllegalArgumentException.
    CompileContext root = this;
    while(root.m_parent != null)
    {
      root = root.m_parent;
    }

    synchronized (root) {
      if (root.m_properties.containsKey(name)) {
        throw new IllegalArgumentException("Property: " + name + " is already set in the context");
      }

      root.m_properties.put(name, value);
    }
  }

  /**
   * Retrieves a property from the compile time context. The context will be searched after
   * the location the call is made increasing in levels going up the context heirarchy.
   * @param name the name of the property to retrieve
   * @return the value associated with the name of the property
   * @see #setProperty(String, Object)
   */
  public final Object getProperty(String name) {
    // containsKey is used rather than a null test, so a null stored in a child hides the parent's
    // value for that name.
    if (m_properties.containsKey(name)) {
      return m_properties.get(name);
    }
    else if (m_parent != null) {
      return m_parent.getProperty(name);
    }

    return null;
  }

  private class DefaultGetLogFlagsStrategy implements GetLogFlagsStrategy {
    @Override
    public int getLogFlags(String category) {
      int ret = 0;
      IterateActionParameter rpp = getRunProfileProperties();
      if (rpp != null) {
        ret = rpp.getLogFlags(category);
      }
      return ret;
    }
  }

  /**
   * The environment and its ID are inherited separately. setEnvironment replaces both, so set them
   * together.
   */
  public Environment getEnvironment() {
    return (m_environment != null)
        ? m_environment
        : ((m_parent != null)
            ? m_parent.getEnvironment()
            : null);
  }

  /**
   * Provide access to the id of the environment which was used to compile this compile context
   * @return the environment ID
   */
  public String getEnvironmentID() {
    return (m_environmentID != null)
        ? m_environmentID
        : ((m_parent != null)
            ? m_parent.getEnvironmentID()
            : null);

  }

  public void setEnvironment(String environmentID, Environment environment) {
    m_environmentID = environmentID;
    m_environment = environment;
  }
  
  /**
   * Each event text is "source: report". A resource problem only produces an event when its
   * resource is an ActionDefinition. Other resource problems are dropped, not reported as plain
   * errors.
   */
  public List<ConsoleEvent> getConsoleEventErrors() {
    
    List<Problem> errors = getCompileErrors();
    
    if(!errors.isEmpty()) {
      List<ConsoleEvent> ret = new ArrayList<>(); 
      for(Problem error : errors) {
        String output = error.getSource().toString() + ": " + error.getReport();
        ProblemSource source = error.getSource();
        
        if(source instanceof ResourceProblemSource) {
          ResourceProblemSource testResourceProblemSource = (ResourceProblemSource) source;
          EditableResource resource = testResourceProblemSource.getResource();
          
          if(resource instanceof ActionDefinition) {
            ActionDefinition failedAction = (ActionDefinition) resource;
            ret.add(ConsoleEventFactory.error(output,failedAction, failedAction.getContainingTest().getID()));
          }
          continue;
        }
        ret.add(ConsoleEventFactory.error(output));
      }
      return ret;
    } 
    return Collections.emptyList();
  }

  /**
   * Sets the progress monitor for monitoring progress during the compile.
   */
  public void setProgressMonitor(IProgressMonitor monitor) {
    m_monitor = monitor;
  }

  /**
   * The progress monitor for monitoring progress during the compile.
   * @return A non-null ProgressMonitor.
   */
  public IProgressMonitor getProgressMonitor() {
    // A child always returns the root's monitor, and any monitor set on the child is ignored. If
    // the root's monitor was set to null, a NullProgressMonitor is created, so the result is never
    // null.
    if(m_parent != null) {
      return m_parent.getProgressMonitor();
    } else if(m_monitor == null) {
      m_monitor = new NullProgressMonitor();
    }

    return m_monitor;
  }


  public void setLazy(boolean lazy) {
    m_lazy = lazy;
  }

  public boolean isLazy() {
    return m_lazy;
  }


  private final static String OPTIMISING_PROPERTY = "__optimising";
  
  public final void setIsOptimising(boolean optimising) {
    // Stored as a property, so child contexts inherit the setting unless they override it.
    setProperty(OPTIMISING_PROPERTY, optimising);
  }
  
  public final boolean isOptimising() {
    Boolean val = (Boolean)getProperty(OPTIMISING_PROPERTY);
    // Reads as false when the property has never been set anywhere in the hierarchy.
    return val == null ? false : val.booleanValue();
  }

  public void setSecurityToken(ObjectCommunicatorImpl.SecurityToken securityToken) {
    this.securityToken = securityToken;
  }

  public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
    return securityToken;
  }

  public TestDataSetOptions getTestDataSetOptions()
  {
    // Uses the compiled tag store, which stays null until a test definition with a tag data store
    // has been set.
    return TestDataSetOptions.createFromEnvironment(getCompiledTagDataStore(), getEnvironmentID());
  }

  public DataSource getSharedStaticTestDataSet(DataSourceDefinition testDataDefinition) throws DataSourceException
  {
    return testDataDefinition.createTestDataSet(getTestDataSetOptions(), getProgressMonitor());
  }

  public ResultsWriter getResultsWriter() {
    return m_resultsWriter;
  }


  public ILaunchExtendedMetrics getExtendedMetrics() {
    return extendedMetrics;
  }

  public void setExtendedMetrics(ILaunchExtendedMetrics extendedMetrics) {
    this.extendedMetrics = extendedMetrics;
  }

  public void addJobCreatedListener(Predicate<ILaunch> listener) {
    synchronized (jobCreatedListeners) {
      jobCreatedListeners.add(listener);
    }
  }

  /**
   * A listener that returns true is removed, so returning true makes it one-shot. A listener that
   * adds another listener from apply will make the iterator throw ConcurrentModificationException.
   */
  public void notifyJobCreatedListeners(ILaunch job) {
    synchronized (jobCreatedListeners) {
      Iterator<Predicate<ILaunch>> i = jobCreatedListeners.iterator();
      while(i.hasNext()) {
        Predicate<ILaunch> p = i.next();
        if (p.apply(job)) {
          i.remove();
        }
      }
    }
  }

  private EditableResource getSystemOverride(String reference) {
    // Overrides are only looked up once a test definition, and so a project, is known.
    if(m_testDefinition == null){
      return null;
    }
    return DSMDataSourceDefinition.getServerOverride(reference, m_testDefinition.getProject());
  }

  private Node<Action> compiledRootNode;

  public void setRootNode(Node<Action> root) {
    compiledRootNode  = root;
  }

  public Node<Action> getRootNode() {
    return compiledRootNode;
  }

  private JSONObject selectedRule;

  public JSONObject getSelectedRule() {
      return selectedRule;
  }

  public void setSelectedRule(final JSONObject selectedRule) {
      this.selectedRule = selectedRule;
  }

}

/*
 * Holds the runtime context of one test: its tag data store, logger, project and environment, and
 * the routing of console events. Each event written through getConsoleWriter is stamped with the
 * session key and recorded in the TEST/ERRORS and TEST/LATEST_ERROR system variables. It is then
 * passed to every registered writer unless an exclusion filter drops it. The constructor binds the
 * tag store to this context, hooks debug logging of tag reads and writes for runtime stores, and
 * can register a writer that saves events to the logger. The tag, input, database, cursor,
 * inspection and defaults interfaces are each passed on to a handler built from this context.
 * Reading and setting the console level are passed up to a parent TestContext that has a logger.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.datamodel.runtime.DataModelAccess;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.ContextAware;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.expressions.CursorProvider;
import com.talnoro.ghTester.expressions.DbConnectionPoolProvider;
import com.talnoro.ghTester.expressions.TagDefaults;
import com.talnoro.ghTester.expressions.TagInspector;
import com.talnoro.ghTester.expressions.TagStorer;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.RuntimeTagDataStore;
import com.talnoro.ghTester.project.SystemIterationVariable;
import com.talnoro.ghTester.project.TestErrorListVariable;
import com.talnoro.ghTester.project.TestLatestErrorVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.LoggingActionFileWriter;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.tags.ReadWriteListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class TestContext extends Context implements TagReplacer, TagStorer, InputProvider, DbConnectionPoolProvider, CursorProvider, TagInspector, TagDefaults {

    private static final Logger LOGGER = Logger.getLogger(TestContext.class.getName());

    /**
     * This single entry point is what getConsoleWriter returns; every event, including the tag
     * read/write debug events, passes through it.
     */
    private final ConsoleWriter m_consoleWriter = new ConsoleWriter() {
        @Override
        public final void writeToConsole(final ConsoleEvent event) {

            // The session key is taken from the SESSION_KEY_ID variable in its string form. When
            // that variable is null, the event's key is left untouched.
            Object curKeyToCheck = getVariableValue("SESSION_KEY_ID"); //$NON-NLS-1$
            if (curKeyToCheck != null) {
                event.setSessionKey(String.valueOf(curKeyToCheck));
            }

            // The error variables are updated before any writer runs, so a writer that reads
            // TEST/LATEST_ERROR sees this event. A missing variable only logs a warning and
            // dispatch continues.
            if (getTagDataStore() != null) {
                try {
                    ((TestErrorListVariable)getTagDataStore().getSystemVariable("TEST/ERRORS")).addErrors(event); //$NON-NLS-1$
                } catch (final TagNotFoundException e) {
                    LOGGER.log(java.util.logging.Level.WARNING, "Failed to set message on TestErrorListVariable as the system variable was missing."); //$NON-NLS-1$
                }
                try {
                    ((TestLatestErrorVariable)getTagDataStore().getSystemVariable("TEST/LATEST_ERROR")).updateLatestError(event); //$NON-NLS-1$
                } catch (final TagNotFoundException e) {
                    LOGGER.log(java.util.logging.Level.WARNING, "Failed to set message on TestLatestErrorVariable as the system variable was missing."); //$NON-NLS-1$
                }
            }

            // Iterating the CopyOnWriteArrayList works on a snapshot, so writers added or removed
            // while an event is being dispatched only affect later events.
            for(final ConsoleWriter cw : m_consoleWriters) {
                // Events without a stack are skipped when an exclusion filter matches their type

                if (event.isStackNull() && isFiltered(event.getEventType())) {
                    // Events that carry a stack always reach every writer, whatever filters are
                    // registered.
                    continue;
                }

                cw.writeToConsole(event);
            }
        }

        // Returns true when any registered predicate matches the type. With no filters it always
        // returns false.
        private boolean isFiltered(final ConsoleEventType consoleEventType) {
            for (final Predicate<ConsoleEventType> filterPred : m_consoleEventFilters) {
                if (filterPred.apply(consoleEventType)) {
                    return true;
                }
            }

            return false;
        }
    };
    /**
     * Writers are called in list order. addConsoleWriter appends to the end, and
     * addPriorityConsoleWriter inserts at the front.
     */
    private final List<ConsoleWriter> m_consoleWriters = new CopyOnWriteArrayList<ConsoleWriter>();

    /**
     * Each interface method of this class forwards to the matching handler. The handlers are built
     * at the end of the constructor, each with this context.
     */
    private final TagReplacer m_tagReplacerHandler;
    private final TagStorer m_tagStorerHandler;
    private final InputProvider m_inputProviderHandler;
    private final DbConnectionPoolProvider m_dbConnectionPoolProviderHandler;
    private final CursorProvider m_cursorProviderHandler;
    private final TagInspector m_tagInspectorHandler;
    private final TagDefaults m_tagDefaultsHandler;

    private final TestLogger m_logger;
    private final Project m_project;
    private final TagDataStore m_tagDataStore;
    private final TagReplacer m_tagReplacer;

    /**
     * Volatile so that a level set on one thread is seen by threads checking it while the test
     * runs.
     */
    private volatile ConsoleWriter.Level m_consoleWriterLevel;

    /**
     * Set by setFatalErrorHasOcurred; nothing in this class clears it.
     */
    private boolean m_fatalErrorHasOcurred;

    /**
     * Created on the first call to getNodeFormatterSession and reused after that.
     */
    private NodeProcessorSession m_nodeFormatterSession;

    /**
     * Null means getEnvironment falls back to the project's registry environment.
     */
    private Environment m_environment;

    private final Collection<Predicate<ConsoleEventType>> m_consoleEventFilters = new CopyOnWriteArrayList<Predicate<ConsoleEventType>>();

    private final CompileContext m_compileContext;

    /**
     * For any tests which don't have a project or parent context
     */
    public TestContext(final CompileContext compileContext) {
        // With no project, getFileWriter and getDefaultEnvironment cannot be used, because both
        // read from the project.
        this(compileContext, null, null);
    }

    /**
     * For any tests which don't have a parent context
     */
    public TestContext(final CompileContext compileContext, final TagDataStore tds, final Project project) {
        // With a null logger the level starts at NONE. The saving writer is still registered, but
        // it skips every event while getLogger returns null.
        this(null, compileContext, tds, project, null, true);
    }

    public TestContext(final Context parent, final CompileContext compileContext, final Project project) {
        // The tag store and the logger both come from the compile context, so compileContext must
        // not be null here.
        this(parent, compileContext, compileContext.getCompiledTagDataStore(), project, compileContext.getLogger(), true);
    }

    public TestContext(final Context parent, final CompileContext compileContext, final TagDataStore tagDataStore, final Project project, final TestLogger logger, final boolean saveConsoleEvents) {
        super(LogType.Test, "Test", parent, compileContext); //$NON-NLS-1$
        this.m_compileContext = compileContext;

        this.m_tagDataStore = tagDataStore;
        // A null logger gives level NONE, so tag read/write debug logging stays off unless a
        // parent context or setConsoleWriterLevel changes the level.
        if (logger == null) {
            m_consoleWriterLevel = ConsoleWriter.Level.NONE;
        }
        else {
            m_consoleWriterLevel = logger.getConsoleLevel();
        }

        // Resolve the TagDataStore already loaded from the project into this
        // context
        if (tagDataStore instanceof ContextAware) {
            ((ContextAware) tagDataStore).setContext(this);
        }
        // Only runtime stores get the listener that echoes tag reads and writes to the console.
        if (tagDataStore instanceof RuntimeTagDataStore) {
            // The listener uses its own replacer because m_tagReplacer has not been assigned yet
            // at this point in the constructor.
            final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
            ((RuntimeTagDataStore) tagDataStore).addReadWriteListener(new ReadWriteListener() {
                @Override
                public void write(final String tag, final Object value) {
                    if (isEnabled(tag)) {
                        log(tag, "Tag write: " + tag + " (" + asString(value) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    }
                }

                private Object asString(final Object value) {
                    if(value != null) {
                        // Byte arrays are shown as hex. Other values have their embedded tags
                        // expanded. A null value is appended to the text as "null".
                        return value instanceof byte[] ? GeneralUtils.toHex((byte[]) value) : replacer.processTaggedString(value.toString());
                    }
                    return value;
                }

                @Override
                public void read(final String tag, final Object value) {
                    if (isEnabled(tag)) {
                        log(tag, "Tag read : " + tag + " (" + asString(value) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    }
                }

                private void log(final String tag, final String text) {
                    // Goes through the main console writer, so these debug events are also
                    // stamped, recorded in the error variables and filtered like any other event.
                    getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(text));
                }

                private boolean isEnabled(final String tag) {
                    // Data-model tags are never echoed. Other tags are echoed only when the level
                    // equals DEBUG exactly, since isConsoleWriterLevel tests for equality.
                    if (!UserTagConstants.isDataModelTag(tag)) {
                        return isConsoleWriterLevel(ConsoleWriter.Level.DEBUG);
                    }
                    return false;
                }
            });
        }

        this.m_project = project;
        this.m_logger = logger;
        // getTagDataStore returns the field assigned above, so a null store passed in still gives
        // a replacer over null.
        this.m_tagReplacer = new TagDataStoreTagReplacer(getTagDataStore());

        // Add console writer to save console events to the test logger
        if (saveConsoleEvents) {
            // Registered before any caller can add writers, so it runs first unless a priority
            // writer is later inserted ahead of it. The logger is checked on each event.
            this.addConsoleWriter(new ConsoleWriter() {
                @Override
                public void writeToConsole(final ConsoleEvent event) {
                    if (getLogger() != null) {
                        getLogger().saveConsole(event);
                    }
                }
            });
        }

        // The handlers are built last, after every field they might read through this context has
        // been set.
        m_tagReplacerHandler = new TagReplacerHandler(this);
        m_tagStorerHandler = new TagStorerHandler(this);
        m_inputProviderHandler = new InputProviderHandler(this);
        m_dbConnectionPoolProviderHandler = new DbConnectionPoolProviderHandler(this);
        m_cursorProviderHandler = new CursorProviderHandler(this);
        m_tagInspectorHandler = new TagInspectorHandler(this);
        m_tagDefaultsHandler = new TagDefaultsHandler(this);
    }

    @Override
    public void close() {
        // The tag store is disposed before the base context closes.
        final TagDataStore tds = getTagDataStore();
        if (tds != null) {
            tds.dispose();
        }
        super.close();
    }


    /**
     * @return the file writer to use for persistence actions.
     */
    public LoggingActionFileWriter getFileWriter() {
        // Builds a new writer on every call, rooted at the project root, so a project is required.
        return new LoggingActionFileWriter(m_project.getRoot());
    }

    public boolean addConsoleWriter(final ConsoleWriter cw) {
        return m_consoleWriters.add(cw);
    }

    public boolean removeConsoleWriter(final ConsoleWriter cw) {
        return m_consoleWriters.remove(cw);
    }

    public void addPriorityConsoleWriter(final ConsoleWriter cw) {
        // Index 0 makes this writer run before every writer already registered.
        m_consoleWriters.add(0, cw);
    }

    @Override
    public ConsoleWriter getConsoleWriter() {
        return m_consoleWriter;
    }

    /**
     * Adds a filter to the console. If the predicate returns true it will stop this {@link ConsoleEvent} from being logged to the console.
     */
    public void addConsoleEventExclusion(final Predicate<ConsoleEventType> filterPred) {
        // Null is rejected because isFiltered would call apply on it for every event that has no
        // stack.
        if(filterPred == null) {
            throw new IllegalArgumentException("Filter Predicate cannot be null.");
        }

        m_consoleEventFilters.add(filterPred);
    }

    /**
     * Removes a filter which had been previously added to the console.
     */
    public void removeConsoleEventExclusion(final Predicate<ConsoleEventType> filterPred) {
        if(filterPred == null) {
            throw new IllegalArgumentException("Filter Predicate cannot be null.");
        }

        // Removal matches by equals, so callers must pass the same predicate instance they added.
        m_consoleEventFilters.remove(filterPred);
    }

    public final int getIterationNumber() {
        // Stays -1 when reading the variable throws a RuntimeException, for example a null tag
        // store or a variable of another type; the exception is only logged at INFO.
        int ret = -1;
        try {
            final SystemIterationVariable siv = (SystemIterationVariable)getTagDataStore().getSystemVariable("TEST/ITERATION/NUMBER"); //$NON-NLS-1$
            ret = siv.getIterationNumber();
        } catch(final RuntimeException e) {
            LOGGER.log(java.util.logging.Level.INFO, null, e);
        }

        return ret;
    }

    public TestLogger getLogger() {
        return m_logger;
    }

    public NodeProcessorSession getNodeFormatterSession() {
        // Built once from this context's tag store and the shared AuthenticationManager, then
        // reused on later calls.
        if (m_nodeFormatterSession == null) {
            AuthenticationManager am = AuthenticationManager.getInstance();
            m_nodeFormatterSession = new NodeProcessorSession(getTagDataStore(), am);
        }
        return m_nodeFormatterSession;
    }

    public Project getProject() {
        return m_project;
    }

    public TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    public TagReplacer getTagReplacer() {
        return m_tagReplacer;
    }

    public TagReplacer getReportingTagReplacer() {
        DataModelAccess access = get(DataModelAccess.class);
        // When a DataModelAccess is registered, reporting uses its replacer that leaves data-model
        // tags out; otherwise the plain tag replacer is used.
        return access == null ? getTagReplacer() : access.getReplacerExcludingDataModel();
    }

    public boolean hasFatalErrorOcurred() {
        return m_fatalErrorHasOcurred;
    }

    public boolean isConsoleWriterLevel(final ConsoleWriter.Level level) {
        // When the parent is a TestContext with a logger, the answer comes from the parent. That
        // call recurses up to the highest such ancestor, and this context's own level is ignored.
        if(getParentContext() instanceof TestContext && ((TestContext)getParentContext()).getLogger() != null) {
           return ((TestContext)getParentContext()).isConsoleWriterLevel(level);
        }

        // The match is exact, not a threshold: with level NONE a check for DEBUG returns false,
        // and so does any other mismatch.
        if (m_consoleWriterLevel == level) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets the console writer level held by this context.
     */
    public ConsoleWriter.Level getConsoleWriterLevel() {
        return m_consoleWriterLevel;
    }

    public void setConsoleWriterLevel(final ConsoleWriter.Level level) {
        // Passes the new level up to a logging parent first, then stores it here too, so
        // getConsoleWriterLevel matches the level that was set.
        if(getParentContext() instanceof TestContext && ((TestContext)getParentContext()).getLogger() != null) {
            ((TestContext)getParentContext()).setConsoleWriterLevel(level);
         }

        m_consoleWriterLevel = level;
    }

    public void setFatalErrorHasOcurred() {
        m_fatalErrorHasOcurred = true;
    }

    public Environment getEnvironment() {
        // An explicitly set environment wins. Otherwise the project's registry environment is
        // used, which needs a non-null project.
        return m_environment == null ? getDefaultEnvironment() : m_environment;
    }

    public void setEnvironment(final Environment environment) {
        this.m_environment = environment;
    }

    protected Environment getDefaultEnvironment() {
        return getProject().getEnvironmentRegistry().getEnvironment();
    }

    @Override
    protected SpanAdapter createRootSpan(final SpanAdapter parentSpan, final String spanName) {
        // No span is created here. getRootSpan uses the logger's test span instead, or returns
        // null when there is no logger.
        return null;
    }

    @Override
    public SpanAdapter getRootSpan() {
        TestLogger tl = getLogger();
        return tl != null ? tl.getTestSpan() : null;
    }

    /**
     * The compile context this test context was created from; may be null.
     */
    public CompileContext getCompileContext() {
        return m_compileContext;
    }

    public JobData createGHTesterJobData(final TestTask task) {
        // The second JobData argument is always null here.
        return new JobData(task, null);
    }

    @Override
    public Object processTaggedString(final String str) {
        // This method and those below contain no logic of their own; each forwards to the matching
        // handler built in the constructor.
        return m_tagReplacerHandler.processTaggedString(str);
    }

    @Override
    public Object processTaggedString(final String str, final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) throws TagNotFoundException {
        return m_tagReplacerHandler.processTaggedString(str, context, result, sourceObject);
    }

    @Override
    public boolean setTagValue(final String tagName, final Object tagValue) {
        return m_tagStorerHandler.setTagValue(tagName, tagValue);
    }

    @Override
    public String convertOptionToString(final int option) {
        return m_inputProviderHandler.convertOptionToString(option);
    }

    @Override
    public int getInput(final Map<String, String> properties, final int mode, final String title, final String message, final long timeout) {
        return m_inputProviderHandler.getInput(properties, mode, title, message, timeout);
    }

    @Override
    public DbConnectionPool getDbConnectionPoolFromLogicalPath(final String dbServerPath) {
        return m_dbConnectionPoolProviderHandler.getDbConnectionPoolFromLogicalPath(dbServerPath);
    }

    @Override
    public Cursor getCursor(final String dataSetPath) {
        return m_cursorProviderHandler.getCursor(dataSetPath);
    }

    @Override
    public Iterable<String> getTagNames() {
        return m_tagInspectorHandler.getTagNames();
    }

    @Override
    public Object getTagValue(final String tagName) {
        return m_tagInspectorHandler.getTagValue(tagName);
    }

    @Override
    public void resetValue(final String name) throws TagNotFoundException {
        m_tagDefaultsHandler.resetValue(name);
    }
}

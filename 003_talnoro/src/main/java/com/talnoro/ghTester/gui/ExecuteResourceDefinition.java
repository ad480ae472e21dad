/*
 * Compiles an action that runs another project resource as a child test, and appends a serial or
 * parallel task node for it to the caller's action tree. appendDefinitionActions looks up the
 * target item. Unless the compile context is lazy, it compiles the target at once into a child
 * context and checks for call cycles and for tag bindings that do not match the tag stores on
 * either side. The compiled data, or a provider that recompiles on each request, goes to a task
 * provider that the task action calls at run time to build the child task. All configuration is
 * one ExecuteResourceProperties instance, saved and restored through Config and read both during
 * compilation and when child tasks are created.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.resourceviewer.execeditor.ExecuteResourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestContext;
import com.talnoro.ghTester.runtime.ChildTestTask;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.ParallelChildTestTask;
import com.talnoro.ghTester.runtime.SerialChildTestTask;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ParallelTaskAction;
import com.talnoro.ghTester.runtime.actions.SerialTaskAction;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action definition that runs another test resource, either serially or in parallel.
 *
 */
public class ExecuteResourceDefinition extends ActionDefinition {

    private static final String ICON = "com/talnoro/ghTester/images/execute.png";

    /**
     * Containers this action may be placed in: the defaults without ENV_TASK, built once in the
     * static block below and wrapped so it cannot be modified.
     */
    private static final Set<ActionDefinitionContainer> CUSTOM_CONTAINERS;

    public static final String DEFINITION_TYPE = "execute_resource_action";

    /**
     * Sole configuration state of this definition. The inner task providers read it through the
     * enclosing instance when a child task is created, so subscriber settings are taken at that
     * moment rather than at compile time.
     */
    private final ExecuteResourceProperties m_properties = new ExecuteResourceProperties(null, true, false, new Bindings(), new Bindings());

    static {
        Set<ActionDefinitionContainer> containers = new HashSet<ActionDefinitionContainer>(DEFAULT_CONTAINERS);
        containers.remove(ActionDefinitionContainer.ENV_TASK);
        CUSTOM_CONTAINERS = Collections.unmodifiableSet(containers);
    }

    /**
     * Immutable bundle of one compilation of the called resource (child compile context, action
     * tree root and the child's compiled tag store), passed as a unit from the compiler providers
     * to createTestTask.
     */
    private static class TestTaskProviderData {

        /** The compilation context to be used by this instance. */
        private final CompileContext context;

        /** The compiled action tree of the called resource. */
        private final Node<Action> root;

        /**
         * Tag store compiled for the child; the child test context is built on it, so the child
         * works with its own tags rather than the caller's.
         */
        private final TagDataStore store;

        public TestTaskProviderData(CompileContext context, Node<Action> root, TagDataStore store) {
            this.context = context;
            this.root = root;
            this.store = store;
        }

        public CompileContext getContext() {
            return context;
        }

        public Node<Action> getRoot() {
            return root;
        }

        public TagDataStore getStore() {
            return store;
        }

    }

    /**
     * Shared run-time half of the serial and parallel variants: gets compiled data from the
     * provider, links logging to the launch node, lets the subclass build the task, then applies
     * run-profile and subscriber settings.
     */
    private abstract class ParentAndChildTestTaskProvider implements ChildTestTaskProvider {

        /**
         * Not final because the launch node is created after this provider: the provider is passed
         * into the task action, the action is added to the tree, and only then is the resulting
         * node set here.
         */
        private Node<Action> m_parentAction;
        private final IApplicationItem m_item;

        /**
         * Either a cache built over data compiled at compile time, or a provider that compiles the
         * resource afresh on each get call, as chosen in appendDefinitionActions.
         */
        private final Provider<TestTaskProviderData> m_data;

        protected ParentAndChildTestTaskProvider(IApplicationItem item, Provider<TestTaskProviderData> data) {
            m_item = item;
            m_data = data;
        }

        @Override
        public final ChildTestTask getChildTask(final TestTask parent) {
            // Any exception is logged and turned into a null task. This includes the
            // NullPointerException raised when the provider returns null because the resource
            // could not be fetched.
            try {
                final TestTaskProviderData data = m_data.get();

                Node<Action> root = data.getRoot();
                TestLogger logger = parent.getContext().getLogger();

                // Ties the child's log output to the launch node in the parent tree and to the
                // child's own root; with no logger the child is created without that link.
                if (logger != null) {
                    logger.setLoggingParent(this.m_parentAction, root);
                }

                ChildTestTask ret = createTestTask(data, parent, logger);

                // Runs after createTestTask, so a continue-on-fail run profile here overrides the
                // fail action the parallel variant copies from its compile context.
                X_setupChildTestTaskContext(ret, data.getContext());
                return ret;
            } catch (Exception e) {
                Logger.getLogger(ExecuteResourceDefinition.class.getName()).log(Level.SEVERE, "Problem creating ChildTestTask", e);
                return null;
            }
        }

        /**
         * Settings come from the child compile context, whose run-profile properties fall back to
         * the parent's when none were set on it, as ChildCompileContext implements.
         */
        private void X_setupChildTestTaskContext(ChildTestTask ret, CompileContext c) {
            //if the parent context was created from a run profile, then set appropriate properties for child:
            if (c.isCompilingFromProfile()) {
                IterateActionParameter profileProperties = c.getRunProfileProperties();

                if (profileProperties.isUseMaxTestTime())
                    ret.setMaxTestTime(profileProperties.getMaxTestTime());
                if (profileProperties.isContinueOnFail())
                    ret.setFailAction(TaskControl.CONTINUE);
            }
            // Only an explicit, non-default subscriber choice is pushed to the child; otherwise
            // the child task keeps its own default.
            if (!ExecuteResourceDefinition.this.m_properties.isSubscriberSettingsDefault()) {
                ret.overrideDefaultSubscriberSetting(ExecuteResourceDefinition.this.m_properties.isSubscriberSettingsShared());
            }

        }

        /**
         * Builds the serial or parallel child task from compiled data; called once per
         * getChildTask, before the profile and subscriber settings are applied.
         */
        protected abstract ChildTestTask createTestTask(TestTaskProviderData data, TestTask parent, TestLogger logger);

        protected IApplicationItem getItem() {
            return m_item;
        }

        /**
         * Must be called once the node has been added, as both append methods do; until then
         * getChildTask passes null as the logging parent.
         */
        public void setParentAction(Node<Action> parentAction) {
            this.m_parentAction = parentAction;
        }
    }

    public ExecuteResourceDefinition(Project project) {
        super(project);
    }

    @Override
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        return CUSTOM_CONTAINERS;
    }

    public ExecuteResourceProperties getProperties() {
        return m_properties;
    }

    @Override
    public String getGroupName() {
        return GROUP_NAME_FLOW;
    }

    @Override
    public String getXSLFilename() {
        return "executeResource.xsl";
    }

    @Override
    public String getType() {
        return DEFINITION_TYPE;
    }

    @Override
    protected void saveActionState(Config config) {
        m_properties.saveState(config);
    }

    @Override
    protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        // All persisted state is the properties object; the deserialisation context is not used.
        m_properties.restoreState(config);
    }

    /**
     * If the target item cannot be found or eager compilation fails, returns false without
     * appending anything; otherwise appends exactly one task node and returns true.
     */
    @Override
    protected boolean appendDefinitionActions(final Node<Action> parent, final CompileContext context) {
        EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(getProject().getApplicationModel());
        IApplicationItem item = X_getItem();

        if (item == null) {
            context.addCompileError(this, X_createFaultMessage());
            return false;
        }

        TestTaskProviderData data = null;
        Provider<TestTaskProviderData> compiler = null;

        // In a lazy context nothing is compiled now, so data and compiler stay null and the check
        // below always selects the on-demand compiler.
        if (!context.isLazy()) {
            data = X_immediateCompiler(item, context, fetcher);

            if (data == null) {
                return false;
            }

            // The eagerly compiled data and an on-demand compiler for the same item and settings
            // are passed as the first and second arguments to cacheUsingWeakRef.
            compiler = Providers.cacheUsingWeakRef(data, X_onDemandCompiler(item, context, m_properties, fetcher));
        }

        // Worked cases: in a lazy context compiler is null, so a fresh on-demand compiler is used.
        // For an eager serial call whose tree passes checkNodeOKForReuse, the cached provider is
        // kept. For an eager parallel call, the on-demand compiler replaces the cache even though
        // eager compilation already ran and validated the bindings, so each get builds a new tree.
        if (!canUseCachedCompililation(data) || m_properties.isRunInParallel() || compiler == null) {
            compiler = X_onDemandCompiler(item, context, m_properties, fetcher);
        }

        if (m_properties.isRunInParallel()) {
            return X_appendParallelAction(item, parent, compiler);
        } else {
            return X_appendSerialAction(item, parent, compiler);
        }
    }

    /**
     * A null data or null root counts as reusable; the outcome then rests on the other conditions
     * at the call site, where null data always comes with a null compiler.
     */
    private boolean canUseCachedCompililation(TestTaskProviderData data) {
        if (data == null) {
            return true;
        }

        Node<Action> root = data.getRoot();

        if (root == null) {
            return true;
        }

        return checkNodeOKForReuse(root);
    }

    /**
     * Depth-first walk that fails as soon as any node's action disallows task reuse; nodes without
     * content pass but their children are still checked. For example, a root with children [ok,
     * [ok, disallowed]] returns false on reaching the disallowed grandchild.
     */
    private boolean checkNodeOKForReuse(Node<Action> node) {
        if (node.getContent() != null && !node.getContent().allowedInTaskReuse()) {
            return false;
        }

        for (Node<Action> child : node.getChildren()) {
            if (!checkNodeOKForReuse(child)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Picks the error text for an unresolved target: a no-resource message when no ID is
     * configured, a message with the last known path when a reference exists, and an empty message
     * when an ID is set but there is no reference.
     */
    private String X_createFaultMessage() {
        String msg = "";
        if (m_properties.getResourceID() == null) {
            msg = GHMessages.ExecuteResourceDefinition_noResDefined;
        } else if (m_properties.getResourceReference() != null) {
            msg = MessageFormat.format(
                    GHMessages.ExecuteResourceDefinition_couldNotCreateRes,
                    m_properties.getResourceReference().getLastKnownResourcePath());
        }
        return msg;
    }

    /**
     * Lookup failures are logged and reported as null, which appendDefinitionActions turns into a
     * compile error.
     */
    private IApplicationItem X_getItem() {
        try {
            return getProject().getApplicationModel().getItem(m_properties.getResourceID());
        } catch (Exception e) {
            Logger.getLogger(ExecuteResourceDefinition.class.getName()).log(Level.SEVERE, "Problem getting item: " + m_properties.getResourceID(), e);
            return null;
        }
    }

    /**
     * Returns null whenever the target is not an action provider, forms a call cycle, fails to
     * compile or has bindings that do not match; the caller then returns false.
     */
    private TestTaskProviderData X_immediateCompiler(IApplicationItem item, CompileContext context, EditableResourceFetcher fetcher) {
        EditableResource editableResource = null;

        try {
            editableResource = fetcher.fetch(item);
        } catch (Exception e) {
            // exceptions on fetching an item, handled as a null editableResource
        }

        // A fetch exception and a resource that cannot append actions both end in the
        // fault-message branch below.
        if (editableResource != null && editableResource instanceof ActionNodeProvider) {
            // Checked before compiling the child, since compiling a resource that calls itself
            // would recurse back through this method.
            String cyclicalError = X_isCyclical(context);
            if (cyclicalError != null) {
                context.addCompileError(this, cyclicalError);
                return null;
            }

            //create the compile context for the called resource
            CompileContext childContext = X_createChildContext(context, m_properties);
            // The child context carries the target's ID, so execute actions compiled inside it can
            // find this call when X_isCyclical walks up the context chain.
            childContext.setResourceID(m_properties.getResourceID());

            Node<Action> root = new Node<Action>();
            boolean ret = ((ActionNodeProvider) editableResource).appendActions(root, childContext);

            // return prematurely if compilation caused an error.
            if (!ret) {
                return null;
            }

            ProjectTagDataStore compiledTagDataStore = childContext.getCompiledTagDataStore();

            // Inbound bindings are always checked; outbound ones only for serial calls, since only
            // the serial task action is given outbound bindings.
            if (!X_checkInboundTagMapping(context, compiledTagDataStore)) {
                return null;
            }

            if (!m_properties.isRunInParallel() && !X_checkOutboundTagMapping(context, compiledTagDataStore)) {
                return null;
            }

            return new TestTaskProviderData(childContext, root, compiledTagDataStore);
        } else {
            context.addCompileError(this, X_createFaultMessage());
            return null;
        }
    }

    /**
     * Static, so the provider holds only its arguments. Each get fetches the item and compiles a
     * new tree into a new child context. Unlike X_immediateCompiler it checks neither cycles nor
     * bindings and ignores the result of appendActions; it returns null when the fetch yields no
     * resource.
     */
    private static Provider<TestTaskProviderData> X_onDemandCompiler(final IApplicationItem item, final CompileContext context, final ExecuteResourceProperties properties, final EditableResourceFetcher fetcher) {
        return new Provider<TestTaskProviderData>() {

            @Override
            public TestTaskProviderData get() {
                EditableResource er = fetcher.fetch(item);
                if (er != null) {

                    CompileContext cxt = X_createChildContext(context, properties);

                    // Marks the child context lazy, so execute actions compiled within it, which
                    // consult isLazy in appendDefinitionActions, also defer their own compilation
                    // until run time.
                    cxt.setLazy(true);

                    Node<Action> childRoot = new Node<Action>();

                    ((ActionNodeProvider) er).appendActions(childRoot, cxt);

                    ProjectTagDataStore compiledTagDataStore = cxt.getCompiledTagDataStore();

                    return new TestTaskProviderData(cxt, childRoot, compiledTagDataStore);
                } else {
                    return null;
                }

            }
        };
    }

    /**
     * Outbound binding names are checked against the caller's store (context) and the tags
     * referenced in their values against the child's store, so each maps a caller tag to an
     * expression over child tags.
     */
    private boolean X_checkOutboundTagMapping(CompileContext context, ProjectTagDataStore compiledTagDataStore) {
        String missingTags = X_checkTagsExist(m_properties.getOutboundBindings(), context.getCompiledTagDataStore());
        if (missingTags != null) {
            context.addCompileError(this, GHMessages.ExecuteResourceDefinition_tagsNotExistInParentTest + missingTags);
            return false;
        }

        missingTags = X_checkTagReferencesExist(m_properties.getOutboundBindings(), compiledTagDataStore);
        if (missingTags != null) {
            context.addCompileError(this, MessageFormat.format(GHMessages.ExecuteResourceDefinition_tagsReferenced, missingTags));
            return false;
        }
        return true;
    }

    /**
     * Mirror image of the outbound check: each binding name must be a tag of the child, and each
     * tag referenced in a value must exist in the caller.
     */
    private boolean X_checkInboundTagMapping(CompileContext context, ProjectTagDataStore compiledTagDataStore) {
        String missingTags = X_checkTagsExist(m_properties.getInboundBindings(), compiledTagDataStore);
        if (missingTags != null) {
            context.addCompileError(this, MessageFormat.format(GHMessages.ExecuteResourceDefinition_tagsNotExistInChildTest, missingTags));
            return false;
        }

        missingTags = X_checkTagReferencesExist(m_properties.getInboundBindings(), context.getCompiledTagDataStore());
        if (missingTags != null) {
            context.addCompileError(this, MessageFormat.format(GHMessages.ExecuteResourceDefinition_tagsRefAsBinding, missingTags));
            return false;
        }
        return true;
    }

    /**
     * Factory that returns a new, unconfigured definition for the given project.
     */
    @Override
    public EditableResource create(Project project) {
        return new ExecuteResourceDefinition(project);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDisplayType() {
        return GHMessages.ExecuteResourceDefinition_runTest;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.ExecuteResourceDefinition_runTestNewText;
    }

    @Override
    public String getDisplayDescription() {
        return GHMessages.ExecuteResourceDefinition_tunTestDes;
    }

    @Override
    public String getIconURL() {
        return ICON;
    }

    @Override
    public ExecuteResourceEditor getResourceViewer() {
        return new ExecuteResourceEditor(this);
    }

    @Override
    public boolean hasResourceViewer() {

        return true;
    }

    @Override
    public boolean hasStartTimingPoint() {
        return true;
    }

    @Override
    public boolean hasEndTimingPoint() {
        return true;
    }

    /**
     * Builds a one-line summary: the quoted target path, " in parallel" if set, the inbound
     * bindings after " with", then either the parallel completion policy or the outbound bindings
     * after ", store results in". With no target only the no-test message is produced.
     */
    @Override
    public String generateTechnicalDescription() {
        StringBuilder b = new StringBuilder();

        ExecuteResourceProperties props = getProperties();

        String testPath = ApplicationModelPathUtils.getDisplayPathForID(props.getResourceID(), getProject().getApplicationModel());

        if (testPath == null || testPath.equals("")) {
            b.append(GHMessages.ExecuteResourceDefinition_noTestSelected);
        } else {
            // The pattern matches paths with a dot somewhere before a later slash.
            // "tests/login.tst" has no such dot, so it goes through trimExtension;
            // "suite.v2/login" matches and is kept as it is.
            if (!testPath.matches(".*\\..*/.*")) {
                testPath = FileUtilities.trimExtension(testPath);
            }

            b.append(" \"" + testPath + "\"");

            boolean runInParallel = props.isRunInParallel();

            if (runInParallel) {
                b.append(" in parallel");
            }

            X_generateBindingTechnicalDescription(b, props.getInboundBindings(), " with");

            // The completion policy is described only for parallel calls and stored results only
            // for serial ones, matching what each task action receives.
            if (runInParallel) {
                if (props.isChildExitsWhenParentCompletes()) {
                    b.append(", child exits when parent completes");
                } else {
                    b.append(", parent waits for child to complete");
                }
            } else {
                X_generateBindingTechnicalDescription(b, props.getOutboundBindings(), ", store results in");
            }
        }

        return b.toString();
    }

    /**
     * Appends nothing for empty bindings. Otherwise it appends the prefix, then entries as "
     * name(value)" separated by ", ", using only the value's first line. A binding x with value
     * "1\nrest" after prefix " with" yields " with x(1)".
     */
    private void X_generateBindingTechnicalDescription(StringBuilder b, Bindings bindings, String prefix) {
        Set<Map.Entry<String, Binding>> entrySet = bindings.getBindingsMap().entrySet();
        Iterator<Map.Entry<String, Binding>> it = entrySet.iterator();

        if (it.hasNext()) {
            b.append(prefix);
        }

        while (it.hasNext()) {
            Map.Entry<String, Binding> entry = it.next();

            b.append(" " + entry.getKey());
            b.append("(");
            b.append(entry.getValue().getValue().split("\\r?\\n")[0]);
            b.append(")");

            if (it.hasNext()) {
                b.append(", ");
            }
        }
    }

    @Override
    public String getLogType() {
        // Log type follows the run mode: parallel calls log as parallelTask, serial ones as
        // serialTask.
        return m_properties != null && m_properties.isRunInParallel() ? "parallelTask" : "serialTask";
    }

    /**
     * Returns null when every binding name is in the store, otherwise the missing names joined by
     * ", " in iteration order; for names a, b, c with a and c absent the result is "a, c".
     */
    private String X_checkTagsExist(Bindings bindings, TagDataStore tags) {

        String ret = null;

        for (String tagName : bindings.getBindingNames()) {
            if (!tags.contains(tagName)) {
                if (ret == null) {
                    ret = tagName;
                } else {
                    ret += ", " + tagName;
                }
            }
        }

        return ret;

    }

    /**
     * Same result format, but checks every tag referenced inside each binding's value, so a
     * missing tag may appear more than once when several bindings reference it.
     */
    private String X_checkTagReferencesExist(Bindings bindings, TagDataStore tags) {
        String ret = null;

        Iterator<Binding> i = bindings.getBindings();
        while (i.hasNext()) {
            Binding binding = i.next();

            for (String tagName : TagUtils.extractTagNames(binding.getValue())) {
                if (!tags.contains(tagName)) {
                    if (ret == null) {
                        ret = tagName;
                    } else {
                        ret += ", " + tagName;
                    }
                }

            }
        }

        return ret;

    }

    /**
     * Walks from the current context up through its parents looking for one whose resource ID
     * equals the target's. Returns null if none is found, otherwise a message showing the call
     * chain. For a resource A calling itself, the current context already has ID A, so the walk
     * stops at once and the chain is "A -> " followed by the target's last known name.
     */
    private String X_isCyclical(CompileContext context) {
        String ret = null;
        boolean isCyclical = false;
        CompileContext cxt = context;

        while (cxt != null && !isCyclical) {
            if (m_properties.getResourceID() != null && m_properties.getResourceID().equals(cxt.getResourceID())) {
                isCyclical = true;
            } else {
                cxt = cxt.getParent();
            }
        }

        if (isCyclical) {
            StringBuffer sb = new StringBuffer(m_properties.getResourceReference().getLastKnownResourceName());

            CompileContext icxt = context;
            String resName;
            do {
                resName = icxt.getResourceID();
                // Contexts without a resource ID, such as the outermost one, appear as "[root]" in
                // the chain.
                if (resName == null) {
                    resName = "[root]";
                }

                // Each ID is inserted at the front while moving to parents, so the chain reads
                // from the outer context towards the target.
                sb.insert(0, resName + " -> ");
                if (icxt != cxt) {
                    icxt = icxt.getParent();
                }
            } while (icxt != cxt);
            ret = MessageFormat.format(GHMessages.ExecuteResourceDefinition_cyclicalResourceCall, sb.toString());
        }

        return ret;
    }

    /**
     * The parallel launch receives only inbound bindings, null when there are none, plus whether
     * the parent waits for the child.
     */
    private boolean X_appendParallelAction(IApplicationItem item, Node<Action> parent, Provider<TestTaskProviderData> data) {
        ParallelTestTaskProvider pttp = new ParallelTestTaskProvider(item, data);
        Map<String, String> inboundBindings = X_getInboundMappings();

        Node<Action> launchNode = parent.addNode(new ParallelTaskAction(this, pttp, inboundBindings, m_properties.isParentWaitsForChild()));
        pttp.setParentAction(launchNode);
        return true;
    }

    private boolean X_appendSerialAction(IApplicationItem rd, Node<Action> parent, Provider<TestTaskProviderData> data) {
        SerialTestTaskProvider sttp = new SerialTestTaskProvider(rd, data);
        Map<String, String> inboundBindings = X_getInboundMappings();
        Map<String, String> outboundBindings = X_getOutboundMappings();

        Node<Action> taskNode = parent.addNode(new SerialTaskAction(this, sttp, inboundBindings, outboundBindings));
        sttp.setParentAction(taskNode);
        return true;
    }

    /**
     * Returns null rather than an empty map when there are no outbound bindings; otherwise a new
     * map filled from the bindings.
     */
    private Map<String, String> X_getOutboundMappings() {
        Map<String, String> outboundBindings = null;
        if (m_properties.getOutboundBindings().size() != 0) {
            outboundBindings = new HashMap<String, String>();
            m_properties.getOutboundBindings().populateMap(outboundBindings);
        }
        return outboundBindings;
    }

    /**
     * Same contract as X_getOutboundMappings, for the inbound bindings.
     */
    private Map<String, String> X_getInboundMappings() {
        Map<String, String> inboundBindings = null;

        if (m_properties.getInboundBindings().size() != 0) {
            inboundBindings = new HashMap<String, String>();
            m_properties.getInboundBindings().populateMap(inboundBindings);
        }
        return inboundBindings;
    }

    /**
     * Compile context for a called resource. It forwards compile errors up the chain until a
     * context that is not a ChildCompileContext handles them, and it shares the parent's transport
     * contexts and fail action. Run-profile properties fall back to the parent when none are set
     * on this context.
     */
    private static class ChildCompileContext extends CompileContext {
        ChildCompileContext(CompileContext cxt) {
            super(cxt);
        }

        @Override
        public void addCompileError(EditableResource source, String error) {
            getParent().addCompileError(source, error);
        }

        @Override
        public TransportContext getTransportContext(Transport t, TransportContext.Usage usage) throws GHException {
            return getParent().getTransportContext(t, usage);
        }

        @Override
        public IterateActionParameter getRunProfileProperties() {
            // If this is null then it is this execute resource action that
            // was being run in a Run Profile, so get the profile properties
            // from the parent of this action.
            if (super.getRunProfileProperties() == null) {
                return getParent().getRunProfileProperties();
            }
            return super.getRunProfileProperties();
        }

        @Override
        public TaskControl getFailAction() {
            // The fail action is always taken from the parent context.
            return getParent().getFailAction();
        }
    }

    /**
     * Each child context gets its own binding maps, filled from the properties at the moment of
     * creation.
     */
    private static CompileContext X_createChildContext(CompileContext parent, ExecuteResourceProperties properties) {
        CompileContext child = new ChildCompileContext(parent);

        HashMap<String, String> inboundBindings = new HashMap<String, String>();
        HashMap<String, String> outboundBindings = new HashMap<String, String>();

        properties.getInboundBindings().populateMap(inboundBindings);
        properties.getOutboundBindings().populateMap(outboundBindings);

        child.setInboundBindings(inboundBindings);
        child.setOutboundBindings(outboundBindings);

        return child;
    }

    /**
     * Serial variant: builds the child test context over the child's compiled tag store and the
     * item name, and wraps the compiled root in a SerialChildTestTask.
     */
    private class SerialTestTaskProvider extends ParentAndChildTestTaskProvider {

        public SerialTestTaskProvider(IApplicationItem item, Provider<TestTaskProviderData> data) {
            super(item, data);
        }

        @Override
        protected ChildTestTask createTestTask(TestTaskProviderData data, TestTask parent, TestLogger logger) {
            ChildTestContext childCtx = new ChildTestContext(parent.getContext(), data.getStore(), getProject(),
                    logger, getItem().getName(), false);
            return new SerialChildTestTask(parent, data.getRoot(), childCtx, getItem());
        }
    }

    /**
     * Parallel variant; unlike the serial one, it also sets the fail action from the compile
     * context, which ChildCompileContext takes from its parent.
     */
    private class ParallelTestTaskProvider extends ParentAndChildTestTaskProvider {

        public ParallelTestTaskProvider(IApplicationItem item, Provider<TestTaskProviderData> data) {
            super(item, data);
        }

        @Override
        protected ChildTestTask createTestTask(TestTaskProviderData data, TestTask parent, TestLogger logger) {
            ChildTestContext childCtx = new ChildTestContext(parent.getContext(), data.getStore(), getProject(),
                    logger, getItem().getName(), false);
            ChildTestTask ret = new ParallelChildTestTask(parent, data.getRoot(), childCtx, getItem());

            /* the parallel child uses the fail action of its compile context */
            ret.setFailAction(data.getContext().getFailAction());
            return ret;
        }
    }
}

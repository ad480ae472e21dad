package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FailurePathAction;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.xml.XMLUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Defines a single action and its configuration.
 */
public abstract class ActionDefinition extends AbstractEditableResource
    implements ActionNodeProvider, TestNodeProvider,
    TestNodeResource, ActionDefinitionDescriptor,
    EditableResourceDescriptor {

    //
    //   constants
    //
    public static final int ALPHABETICAL_GROUP_INDEX = -1;
    public static final String NOT_EDITABLE_FOLDER_NAME = "misc";
    /**
     * Shared, unmodifiable default for getSupportedContainers. Subclasses that need other
     * containers override that method, since this set cannot be changed.
     */
    protected static final Set<ActionDefinitionContainer> DEFAULT_CONTAINERS =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                    ActionDefinitionContainer.TEST,
                    ActionDefinitionContainer.STUB,
                    ActionDefinitionContainer.ENV_TASK)));

    //
    //   members
    //
    private String                  m_technicalDescriptionText = "";
    private String                  m_businessDescriptionText = "";
    private TestDefinition          m_containingTest = null;
    private TestNode                m_node = null;
    private FailurePathDefinition   m_failurePath = null;
    private PassPathDefinition      m_passPath = null;
    private boolean                 m_enabled = PROPERTY_ENABLED_DEFAULT;

    private String m_generatedFrom = null;

    /**
     * The project is handed to the base resource. The root test node is not built here; getRoot
     * creates it on first use.
     */
    protected ActionDefinition(Project project) {
        super(project);
    }

    /**
     * Opens the default data set of the given definition.
     *
     * @return the data set if it supports random access, otherwise <code>null</code>
     */
    public RandomAccessDataSource openDefaultDataSet(DataSourceDefinition definition) {
        // A null definition, or a data set that fails to open, gives null rather than an
        // exception.
        if (definition == null) {
            return null;
        }
        DataSource testdata;
        try {
            testdata = definition.createTestDataSet(this);
        } catch (DataSourceException e) {
            return null;
        }
        // Only random-access data sets are handed back. Any other kind is closed here, because the
        // caller never receives a reference to it.
        if (testdata instanceof RandomAccessDataSource) {
            return (RandomAccessDataSource) testdata;
        }
        testdata.close();
        return null;
    }

    public String getGeneratedFrom() {
        return m_generatedFrom;
    }

    public void setGeneratedFrom(String generatedFromResourceId) {
        this.m_generatedFrom = generatedFromResourceId;
    }

    /**
     * Sets whether this action is enabled.
     */
    public final void setEnabled(boolean enabled) {
        // Before and after are compared on the effective state, not the raw flag. For a type that
        // cannot be disabled, setting false changes the field but fires no change event.
        boolean before = isEnabled();
        m_enabled = enabled;
        boolean after = isEnabled();

        if (after != before) {
            fireResourceChanged();
        }
    }

    /**
     * Checks if this action is enabled.
     */
    public final boolean isEnabled() {
        // Action types that cannot be disabled always report enabled, whatever flag is stored.
        return m_enabled || !canDisableActionType();
    }


    /**
     * Checks if an action can disable it's action type.
     */
    public boolean canDisableActionType() {
        // By default only user-creatable action types can be disabled.
        return isUserCreatable();
    }


    @Override
    public abstract String getDisplayType();

    /**
     * The text used as the title of an action definition.
     */
    public String getDisplayTypeForTitle() {
        // Default is the same as the get type
        return getDisplayType();
    }

    /**
     * Returns the text that will be placed in the "New..." menu item.
     */
    public abstract String getNewItemText();

    /**
     * gets the Icon URL for this ActionDefinition
     */
    public abstract String getIconURL();

    /**
     *
     * @return the list of XSL filenames for this action, or an empty
     *  collection in cased the action has no XSL filenames.
     */
    public List<String> getXSLFilenames() {
        // Wraps the single XSL filename, or gives an empty list when it is null. Actions with
        // several filenames override this method.
        String xslFilename = getXSLFilename();
        return xslFilename != null ? Collections.singletonList(xslFilename) : Collections.<String>emptyList();
    }

    /**
     * @return the XSL filename for this action, or null if the action has no XSL
     * filename.
     */
    public String getXSLFilename() {
        return null;
    }

    /**
     * Derived Actions must override this method, it should append the
     * nodes of the derived Action to the pasrameter 'parent'
     */
    protected abstract boolean appendDefinitionActions(
            Node<Action> parent,
            CompileContext context);

    /**
     * Derived Actions must override this method, it save all of the relevent
     * state of the derived Action
     */
    protected abstract void saveActionState(Config config);

    /**
     * Derived Actions must override this method, it should restore all of
     * the relevent state of the derived Action
     */
    protected abstract void restoreActionState(Config config, ResourceDeserialisationContext context);

    /**
     * Sets the transport configuration values for the action to default values.
     */
    public void setDefaultTransport() {
        // do nothing
    }

    //
    // group support
    //

    public static final String GROUP_NAME_GENERAL   = GHMessages.ActionDefinition_general;
    public static final String GROUP_NAME_FLOW      = GHMessages.ActionDefinition_flow;
    public static final String GROUP_NAME_MESSAGING = GHMessages.ActionDefinition_messaging;

	public String getGroupName() { return GROUP_NAME_GENERAL; }

	/**
	 * The default index is ALPHABETICAL_GROUP_INDEX (-1).
	 */
	public int getGroupIndex() { return ALPHABETICAL_GROUP_INDEX; }

    //
    //   properties
    //

    // names
    public static final String NAME                          = "name";
    public static final String BUSINESS_DESCRIPTION          = "description";
    public static final String PROPERTY_ENABLED              = "enabled";
    /**
     * Persisted key for the generatedFrom resource ID. Its value may be null.
     */
    private static final String PROPERTY_GENERATED_FROM = "src";

    // defaults
    private static final boolean PROPERTY_ENABLED_DEFAULT  = true;

    //
    //   accessors
    //

    /**
     * @see TestNodeResource#getTechnicalDescription()
     */
    @Override
    public String getTechnicalDescription() { return m_technicalDescriptionText; }

    @Override
    public void setTechnicalDescription(String name) {
        // Silently ignored when the root node is not editable. Calling getRoot here may create the
        // root node.
        if (!getRoot().canEdit()) {
            return;
        }

        // Null is stored as "", so the equals check below and saveResourceState never see null.
        if (name == null) {
            name = "";
        }

        String before = getTechnicalDescription();
        m_technicalDescriptionText = name;

        if (!before.equals(getTechnicalDescription())) {
            fireResourceChanged();
        }
    }

    /**
     * Returns the test case containing this action.
     */
    public TestDefinition getContainingTest() { return m_containingTest; }

    /**
     * Sets the test case containing this action.
     */
    public void setContainingTest(TestDefinition containingTest) {
        m_containingTest = containingTest;

        // The store is reset only when a test is attached. createTagDataStore takes the store from
        // the containing test; clearing to null leaves the current store untouched.
        if (m_containingTest != null) {
            resetStore();
        }
    }

    /**
     * Get the list of containers of which this ActionDefinition is a member.
     */
    public Set<ActionDefinitionContainer> getSupportedContainers() {
        return DEFAULT_CONTAINERS;
    }

    //
    //   ActionDefinitionResource methods overrides
    //

    /**
     * Returns <code>null</code> by default; actions with an editor override this.
     */
    @Override
    public ActionEditor getResourceViewer() {
        return null;
    }

    /**
     * Gets the <code>ResourceViewer</code> that can be used to
     * view this <code>ActionDefinition</code>.
     *
     * @param editorId the ID of the required editor (may be <code>null</code>.)
     * @return the resource viewer to use for the definition.
     */
    @Override
    public ActionEditor getResourceViewer(String editorId) {
        return getResourceViewer();
    }


    /**
     * Only for actions that override getResourceViewer(). The viewer is used without a null check,
     * and the default returns null.
     */
    public ActionEditor getResourceViewer(TagFrameProvider frameProvider){
    	ActionEditor viewer = getResourceViewer();
    	viewer.setTagFrameProvider(frameProvider);
    	return viewer;
    }

    //
    //   TestNodeResource methods
    //
    public final TestNode getRoot() {
        // Built once and then reused for the life of this definition. Subclasses choose the node
        // type through createRootNodeInstance.
        if (m_node == null) {
            m_node = createRootNodeInstance();
        }

        return m_node;
    }

    /**
     * Creates the new root test node for the action.
     */
    protected TestNode createRootNodeInstance() {
        return new ActionTestNode(this);
    }

    // whether this action is supported in the action tree only
    public boolean supportedInActionTreeOnly() {
        return false;
    }

    //
    //   ActionDefinition methods
    //

    /**
     * Generates the technical description for this action.
     */
    public String generateTechnicalDescription() {
        return "";
    }

    /**
     * Sets the technical description for the action. Unless forced, a containing
     * test case puts the description through its technical description generator
     * to make it unique; otherwise the generated technical description is set.
     */
    public void refreshTechnicalDescription(boolean force) {
        // Inside a test, the test's generator decides the description so it is unique among its
        // actions. Only a forced refresh, or a definition with no test, sets the generated text
        // directly.
        if (!force) {
            TestDefinition container = getContainingTest();
            if (container != null) {
                container.createTechnicalDescriptionGenerator().makeUnique(this);
                return;
            }
        }

        setTechnicalDescription(generateTechnicalDescription());
    }

    /**
     * Returns whether or not this ActionDefinition contains start timing point data
     * @return true if it contains start timing point data
     */
    public boolean hasStartTimingPoint() {
        return false;
    }

    /**
     * Returns whether or not this ActionDefinition contains end timing point data
     * @return true if it contains end timing point data
     */
    public boolean hasEndTimingPoint() {
        return false;
    }

    /**
     * Returns whether or not the definition supports failure paths
     *
     * @return true if failure paths are supported
     */
    public boolean supportsFailurePaths() {
        return true;
    }

    /**
     * Returns the failure path for this definition
     *
     * @return the failure path
     */
    public final FailurePathDefinition getFailurePath() {
        return m_failurePath;
    }

    /**
     * Sets the failure path for this definition
     *
     * @param failurePath for this definition
     */
    public final void setFailurePath(FailurePathDefinition failurePath) {
        // Unlike setEnabled, replacing the failure path fires no change event.
        m_failurePath = failurePath;
    }

    /**
     * @return an instance of the failure path associated with this action.
     */
    public FailurePathDefinition getFailurePathsInstance() {
        return new FailurePathDefinition(getProject());
    }

    /**
     * Returns whether or not the definition supports pass paths
     *
     * @return true if pass paths are supported
     */
    public boolean supportsPassPaths() {
        return false;
    }

    /**
     * Returns the pass path for this definition
     *
     * @return the pass path
     */
    public PassPathDefinition getPassPath() {
        return m_passPath;
    }

    public void setPassPath(PassPathDefinition passPath) {
        this.m_passPath = passPath;
    }

    /**
     * @return an instance of the pass path associated with this action.
     */
    public PassPathDefinition getPassPathsInstance() {
        return new PassPathDefinition(getProject());
    }

    /**
     * Append the actions of the contained children to the parent node, so
     * that they will be executed in a scope.
     * @param parent
     * @param context
     * @param childNodes
     * @param scopeName
     * @return
     */
    protected static boolean appendDefinitionActionsSync(Node<Action> parent, CompileContext context, List<TestNode> childNodes, String scopeName) {
        // All children are placed under one SynchroniseAction node named scopeName, not directly
        // under parent.
        return appendDefinitionActions(parent.createNode(new SynchroniseAction(scopeName)), context, childNodes);
    }

    /**
     * Append the actions defined by the resources in the given node list to the parent node.
     * @param parent
     * @param context
     * @param childNodes
     * @return
     */
    protected static boolean appendDefinitionActions(Node<Action> parent, CompileContext context, List<TestNode> childNodes) {
        // Stops at the first child that fails. Nodes appended by earlier children stay in parent.
        for (TestNode childNode : childNodes) {
            if (!childNode.appendActions(parent, context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void saveState(Config config) {
        // The base state is saved first, then the pass and failure paths as child configs.
        super.saveState(config);
        saveState(config, /* includeFailurePathDefinitions */ true);
    }

    /**
     * Saves the state of this action definition depending on the value of includeFailurePathDefinitions
     *
     * @param config specifies where to save the state
     * @param includeFailurePathDefinitions specifies whether or not the failure paths are included
     */
    protected void saveState(Config config, boolean includeFailurePathDefinitions) {
        // Each path is saved as its own child config, and only when the action supports it and one
        // is set. restoreState matches these children back by their type string.
        if (includeFailurePathDefinitions){
            if (supportsFailurePaths() && getFailurePath() != null) {
                FailurePathDefinition def = getFailurePath();
                Config child = config.createNew();
                def.saveState(child);
                config.addChild(child);
            }

            if (supportsPassPaths() && getPassPath() != null) {
                PassPathDefinition def = getPassPath();
                Config child = config.createNew();
                def.saveState(child);
                config.addChild(child);
            }
        }
    }

    /**
     * Save state into the config.
     * @param config
     */
    @Override
    public void saveResourceState(Config config) {

        config.set(NAME, m_technicalDescriptionText);
        config.set(BUSINESS_DESCRIPTION, m_businessDescriptionText);

        // The enabled flag is written only when it is false. A missing key restores as the
        // default, true. Because isEnabled is used, types that cannot be disabled never persist
        // false.
        if (!isEnabled()) {
            config.set(PROPERTY_ENABLED, isEnabled());
        }
        config.set(PROPERTY_GENERATED_FROM, getGeneratedFrom());
        saveActionState(config);
    }

    /**
     * Restore state from the config.
     * Make sure this calls restoreState() for the parent class.
     *
     * @param config
     */
    @Override
    public void restoreState(Config config, ResourceDeserialisationContext context) {
        super.restoreState(config, context);
        Iterator<Config> it = config.getChildrenCalled("editableResource").iterator(); //$NON-NLS-1$
        while (it.hasNext()){
            Config resourceConfig = it.next();

            String type = resourceConfig.getString("type", "");
            if (type != null) {

                // A pass path child is recognised only by the type "pass_path_action". An existing
                // pass path is restored in place; otherwise a new instance is created.
                if (supportsPassPaths()) {
                    if (type.equals("pass_path_action")){
                        PassPathDefinition def = getPassPath();
                        if (def == null) {
                            def = getPassPathsInstance();
                        }
                        def.restoreState(resourceConfig, context);
                        setPassPath(def);
                    }
                }
                if (supportsFailurePaths()) {
                    // A fresh instance is built just to read its type when none is set. It is kept
                    // only if this child's type matches.
                    FailurePathDefinition def = getFailurePath();
                    if (def == null) {
                        def = getFailurePathsInstance();
                    }
                    if (type.equals(def.getType())) {
                        def.restoreState(resourceConfig, context);
                        setFailurePath(def);
                    }
                }
            }
        }
    }

    /**
     * Restore state from the config.
     * @param config
     * @param context
     */
    @Override
    public void restoreResourceState(Config config,
            ResourceDeserialisationContext context) {
        // The descriptions are assigned directly, so restoring them fires no change event.
        // setEnabled below may fire one.
        m_technicalDescriptionText = config.getString(NAME, ""); //$NON-NLS-1$
        m_businessDescriptionText = config.getString(BUSINESS_DESCRIPTION, ""); //$NON-NLS-1$

        setEnabled(config.getBoolean(PROPERTY_ENABLED, PROPERTY_ENABLED_DEFAULT));

        setGeneratedFrom(config.getString(PROPERTY_GENERATED_FROM));

        restoreActionState(config, context);
    }

    /**
     * Append this node to the parent node in the hierarchy
     * @param parent the <code>Node&lt;Action&gt;</code> which to append to
     * @return <code>true</code> if it successfully added the nodes to the parent else <code>false</code>
     */
    @Override
    public boolean appendActions(Node<Action> parent, CompileContext context) {

        try {
            // check for cancellation of the compile before appending actions
            if (context.getProgressMonitor().isCanceled()) {
                throw new InterruptedException(GHMessages.ActionDefinition_compilationCancelled);
            }
            context.getProgressMonitor().subTask(getTechnicalDescription());

            // A skipped action is replaced by a SkipAction and counts as a success.
            if (context.isSkipped(this)) {
                parent.addNode(new SkipAction(this));
                return true;
            }

            // Layout: a failure-path node holds an "attempt" SynchroniseAction with this action's
            // own nodes, followed by the failure path's actions as its siblings.
            if (getFailurePath() != null) {
                    GHTesterAction failAction = createFailurePathAction();
                    Node<Action> failActionNode = parent.createNode(failAction);

                    Node<Action> runningChildNode = failActionNode.createNode(new SynchroniseAction("attempt"));
                    if (!appendDefinitionActions(runningChildNode, context)) {
                        return false;
                    }

                    if (!getFailurePath().appendDefinitionActions(failActionNode, context)) {
                        context.getProgressMonitor().worked(1);
                        return false;
                    }
                    // The hook runs only after both the attempt and the failure actions were
                    // appended.
                    postAppendActionsOnFailurePath(failActionNode, runningChildNode);
                    context.getProgressMonitor().worked(1);
                    return true;
            } else {
                boolean appendDefinitionActions = appendDefinitionActions(parent, context);
                context.getProgressMonitor().worked(1);
                return appendDefinitionActions;
            }
        } catch (Throwable t) {
            Logger.getLogger(ActionDefinition.class.getName()).log(Level.INFO, null, t);
            context.addCompileError(this, ExceptionUtils.throwableToString(t), t);
            context.getProgressMonitor().worked(1);
            return false;
        }
    }

    protected GHTesterAction createFailurePathAction() {
        return new FailurePathAction();
    }

    /**
     * A hook method after Definition actions are appended but before the completion of the failure path.
     *
     * @param failActionNode
     *            The {@link Node} for the {@link FailurePathAction} built when
     *            the failure actions are appended.
     * @param runningChildNode
     *            The {@link Node} containing the those actions that run per
     *            iteration.
     */
    protected void postAppendActionsOnFailurePath(Node<Action> failActionNode, Node<Action> runningChildNode) {
    }
    /**
     * Adds the root node of this action, with its pass and failure paths, to the parent.
     *
     * @param parent
     */
    @Override
    public boolean appendNodes(TestNode parent) {
        // The root joins the parent first. Pass path nodes are then appended under the root before
        // failure path nodes.
        parent.addChild(getRoot());

        if (supportsPassPaths() && getPassPath() != null) {
            getPassPath().appendNodes(getRoot());
        }

        if (supportsFailurePaths() && getFailurePath() != null) {
            getFailurePath().appendNodes(getRoot());
        }
        return true;
    }

    //
    // ActionDefinitionResource methods
    //

    @Override
    public String getBusinessDescription() { return m_businessDescriptionText; }


    @Override
    public void setBusinessDescription(String businessDescriptionText) {
        // Unlike setTechnicalDescription, this has no edit check and does not map null to "". The
        // field must already be non-null for this comparison.
        if (!this.m_businessDescriptionText.equals(businessDescriptionText)) {
            this.m_businessDescriptionText = businessDescriptionText;
            fireResourceChanged();
        }
    }

    //
    // TreeNodeUI methods
    //

    @Override
    public String getIdentifyingType() {
        return getDisplayType();
    }

    @Override
    public boolean isMultiline() { return false; }

    /**
     * Gets the technical description of the given resource in an appropriate format for
     * display in the tree.
     * @param testResource  The resource to describe.
     * @return  The technical description.
     */
    public static String getDisplayTechnicalDescriptionText(TestNodeResource testResource) {
        String type = testResource.getIdentifyingType();
        String technicalDescription = testResource.getTechnicalDescription();

        String returnValue;
        // A blank description shows just the type. Unescaping runs only when an '&' suggests an
        // XML entity is present.
        if(StringUtils.isNotBlank(technicalDescription)){
            if (technicalDescription.indexOf('&') != -1){
                technicalDescription = XMLUtils.unescapeXML(technicalDescription);
            }
            returnValue = MessageFormat.format(GHMessages.ActionDefinition_typeColon, type, technicalDescription);
        }else{
            returnValue = type;
        }
        return returnValue;
    }

    /**
     * Gets the technical description of the given resource as an HTML string.
     * @param testResource  The resource to describe.
     * @return   The technical description.
     */
    protected static String getDisplayTechnicalDescriptionTextAsHTML(TestNodeResource testResource) {
        String desc = getDisplayTechnicalDescriptionText(testResource);
        // indent any multi line strings
        desc = desc.replace("\n", "\n   ");
        return com.talnoro.utils.StringUtils.convertToHtml(desc, true);
    }

    @Override
    public String getTechnicalDescriptionRenderText() {
        return getDisplayTechnicalDescriptionText(this);
    }

    /**
     * Gets the business description of the given resource in an appropriate format for
     * display in the tree.
     * @param testResource  The resource to describe.
     * @return  The business description.
     */
    public static String getDisplayBusinessDescriptionText(TestNodeResource testResource) {
        String type = testResource.getIdentifyingType();
        String businessdescription = testResource.getBusinessDescription();

        String returnValue;
        // A non-blank description gives type + ":" + text, so type "T" and text "x" give "T:x". A
        // blank description gives null rather than the bare type.
        if(StringUtils.isNotBlank(businessdescription)){
            returnValue = type + ":" + businessdescription; //$NON-NLS-1$
        }else{
            returnValue = null;
        }
        return returnValue;
    }

    @Override
    public String getBusinessDescriptionRenderText() {
        return getDisplayBusinessDescriptionText(this);
    }

    /**
     * @return a list of store tags that the resource cares about being changed
     */
    public String[] getStoreTags() {
        return new String[] {};
    }

    //***************************************
    // TAGS
    //***************************************
    @Override
    protected final ProjectTagDataStore createTagDataStore() {
        // Without a containing test there is no tag store, and this returns null.
        return getContainingTest() != null ? getContainingTest().getTagDataStore() : null;
    }

    @Override
    public int hashCode() {
        // default - this should be overridden by any subclasses that override equals
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if(!super.equals(obj)) {
            return false;
        }

        if (obj instanceof ActionDefinition) {
            // Two definitions with no containing test are equal on this check. One with a test
            // never equals one without.
            if(m_containingTest == null) {
                return ((ActionDefinition) obj).getContainingTest() == null;
            }

            return m_containingTest.equals(((ActionDefinition) obj).getContainingTest());
        }

        return false;
    }

    /***************************************
     * Helper methods to use when implementing the ActionDefinition
     ***************************************/
    /**
     * Checks if the linked action id is blank, doesn't exist, or is disabled
     * @param targetAction the string id of the link target
     * @param context the compile context to add errors to if the link is invalid
     * @return <code>true</code> if the string is not blank, the target exists and the target is enabled;
     * <code>false</code> otherwise
     */
    protected boolean isLinkToActionValid(String targetAction, CompileContext context){
        // Requires a containing test, because it is dereferenced unchecked. Only the first problem
        // found is reported, checked in order: blank, missing, disabled.
        if (StringUtils.isBlank(targetAction)){
            context.addCompileError(this, GHMessages.ActionDefinition_linkedActionRequired);
            return false;
        }
        TestNode node = getContainingTest().getTestNodeFromID(targetAction);
        if (node == null || node.getResource() == null){
            context.addCompileError(this, GHMessages.ActionDefinition_linkedActionNoLongerExists);
            return false;
        }
        if (!TestNodes.isEnabled(node)){
            context.addCompileError(this, GHMessages.ActionDefinition_linkedActionDisabled);
            return false;
        }
        return true;
    }
    /**
     * Move the test nodes on the given source to the destination, e.g.
     * the children of a node can be transferred to another node to prevent
     * the need for a special upgrade hook when changing the structure of an
     * action.
     *
     * @param source
     * @param destination
     */
    public static void transferChildren(ActionDefinition source, ActionDefinition destination) {
        TestNodes.transferChildren(source.getRoot(), destination.getRoot());
    }

    /**
     * All actions share the same non-editable folder.
     */
    @Override
    public String getHtmlFolderName() {
    	return NOT_EDITABLE_FOLDER_NAME;
    }

    @Override
    public void onAddedToTree(TestTree testTree) {
        // do nothing.
    }

    public interface ActionOptimiser<T> {
        T getNonOptimisedObject(final ActionDefinition actionDef);
        T getOptimisedObject(final ActionDefinition actionDef, CompileContext context);
    }

    /**
     * Arguments are checked now, but the test and action lookup runs only when get is called.
     * Lookup failures surface then as IllegalStateException.
     */
    public static Provider<ActionDefinition> fetchActionDefinition(final String testResourceID, final String actionID, final Project project) {
    	if(StringUtils.isBlank(testResourceID)) {
    		throw new IllegalStateException("testResourceID cannot be null or empty");
    	}

    	if(StringUtils.isBlank(actionID)) {
    		throw new IllegalStateException("actionID cannot be null or empty");
    	}

    	if(project == null) {
    		throw new IllegalStateException("project cannot be null");
    	}

    	return Providers.once(new Provider<ActionDefinition>() {
    		@Override
    		public ActionDefinition get() {
    			TestDefinition test = TestDefinition.getTestDefinition(project.getApplicationModel().getItem(testResourceID), project);

    			if(test == null) {
    				throw new IllegalStateException("Could not find the test resource: " + testResourceID);
    			}

    			ActionDefinition ad = test.getActionDefinitionFromID(actionID);

    			if(ad == null) {
    				throw new IllegalStateException("Could not find the action resource: " + actionID);
    			}

    			return ad;
    		}
    	});
    }

	 /**
	  * The cache key is the optimiser class name, "_" and the action ID. For example, "a.B" and ID
	  * "7" give "a.B_7".
	  */
	 @SuppressWarnings("unchecked")
	 protected <T> T getRuntimeObject(final CompileContext cxt, final ActionOptimiser<T> optimiser) {
		  final String name = optimiser.getClass().getName() + "_" + getID();

		  // When not optimising, a new non-optimised object is built on every call.
		  if(!cxt.isOptimising()) {
			  return optimiser.getNonOptimisedObject(this);
		  }

		  // The object is read through getProperty but stored with setRootProperty, so later
		  // compiles of this action in the same context reuse it. A null result is never cached
		  // and is rebuilt each time.
		  Object ret = cxt.getProperty(name);
		  if(ret == null) {
			  ret = optimiser.getOptimisedObject(this, cxt);
			  cxt.setRootProperty(name, ret);
		  }

		  return (T)ret;
	 }
}

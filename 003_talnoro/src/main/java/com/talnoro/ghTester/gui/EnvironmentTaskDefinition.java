/*
 * Defines an environment task resource made of two step trees: prepare steps in the action tree
 * and cleanup steps in the tear-down tree. Both trees are built lazily and joined under one root
 * node. Compilation checks that the tree for the requested phase has steps, and the tear-down is
 * compiled inside a single non-logging iteration. Saving first refuses when action definitions
 * share an ID, then writes name, description, both trees, tag data and data-model state into a
 * Config. Restoring reads the same keys back into the trees.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.actions.WorkspaceSaveAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.tasks.ui.editor.EnvironmentTaskEditor;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.tools.TestResourceValidator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskCompileContext;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskPhase;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Project resource type for an Environment Task.
 */
public class EnvironmentTaskDefinition extends TestDefinition {

    public static final String TEMPLATE_TYPE = "env_task_resource";

    private static final String VERSION = "1.0";

    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String TASK_TREE = "taskTree";

    private static final String HTML_FOLDER_NAME = "envTasks";


    /**
     * Any change in the tag data store is forwarded as a resource-change event with this
     * definition as its source; getTagListener hands out this single instance.
     */
    private final TagDataStoreListener tagListener = new TagDataStoreListener() {
        @Override
        public void tagDataChanged(final TagDataStoreEvent event) {
            fireResourceChanged(new EditableResourceEvent(EnvironmentTaskDefinition.this));
        }
    };

    private TestNode actionTree; // root of the main test tree
    /**
     * Each tree field stays null until its getter first builds it, so read them through
     * getActionTree, getTearDownTree and getRoot rather than directly.
     */
    private TestNode tearDownTree;
    private TestNode root;

    // configuration
    private String name = "";
    /**
     * Saved under the description key and restored with an empty-string default;
     * setBusinessDescription also fires a resource change.
     */
    private String businessDescriptionText = "";

    /**
     * Built on the first getResourceViewer call and reused after that.
     */
    private EnvironmentTaskEditor testEditor;

    public EnvironmentTaskDefinition(final Project project) {
        super(project);
    }

    @Override
    protected void addTags(final TagDataStore tags) {

    }

    @Override
    public String getHtmlFolderName() {
        return HTML_FOLDER_NAME;
    }

    @Override
    public TestNode getRoot() {
        // Calling the two tree getters here also builds those trees, so the root holds the action
        // tree first and the tear-down tree second.
        if (root == null) {
            root = new TestRootNode(this);
            root.addChild(getActionTree());
            root.addChild(getTearDownTree());
        }
        return root;
    }

    @Override
    public TestNode getActionTree() {
        if (actionTree == null) {
            // The anonymous subclass only changes the display label to the prepare-steps message;
            // what is kept is the root node that definition creates.
            final ActionTreeDefinition actionTreeDef = new ActionTreeDefinition(getProject()) {

                @Override
                public String getDisplayType() {
                    return GHMessages.EnvironmentTaskDefinition_prepareSteps;
                }

            };
            actionTree = actionTreeDef.getRoot();
        }
        return actionTree;
    }

    @Override
    public TestNode getTearDownTree() {
        if (tearDownTree == null) {
            final TearDownDefinition teardownTree = new TearDownDefinition(getProject()) {

                @Override
                public String getDisplayType() {
                    return GHMessages.EnvironmentTaskDefinition_cleanupSteps;
                }

            };
            tearDownTree = teardownTree.getRoot();
        }
        return tearDownTree;
    }

    @Override
    protected boolean validateTreeForCompilation(final CompileContext cxt) {
        // A context that is not an environment-task context is checked as the prepare phase, so
        // only the action tree must have steps.
        EnvironmentTaskPhase phase = EnvironmentTaskExecutor.EnvironmentTaskPhase.PREPARE;
        if (cxt instanceof EnvironmentTaskCompileContext) {
            phase = ((EnvironmentTaskCompileContext) cxt).getPhase();
        }
        // BOTH fails only when both trees are empty: a task with no prepare steps and one cleanup
        // step passes under BOTH but fails under PREPARE. Every failing phase adds the same
        // no-steps compile error and returns false.
        switch (phase) {
            case BOTH:
                if ((getActionTree().getChildCount() == 0) && (getTearDownTree().getChildCount() == 0)) {
                    cxt.addCompileError(this, formatEmptyActionTreeCompilationMessage());
                    return false;
                }
                break;
            case PREPARE:
                if (getActionTree().getChildCount() == 0) {
                    cxt.addCompileError(this, formatEmptyActionTreeCompilationMessage());
                    return false;
                }
                break;
            case CLEANUP:
                if (getTearDownTree().getChildCount() == 0) {
                    cxt.addCompileError(this, formatEmptyActionTreeCompilationMessage());
                    return false;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid EnvironmentTaskPhase: " + phase.name());
        }
        return true;
    }

    @Override
    protected boolean appendTeardownActions(Node<Action> tearDown, final CompileContext cxt) {
        // Wrap the tear down in a single iteration that does not log.
        tearDown = tearDown.createNode(new IterateAction(new OnceIterator(), true) {
            @Override
            protected boolean isLogging(final TestTask testTask) {
                return false;
            }
        });
        // tearDown now refers to the node createNode returned, so the superclass appends the
        // teardown actions beneath the non-logging single iteration instead of directly under the
        // node passed in.
        return super.appendTeardownActions(tearDown, cxt);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public ResourceViewer<?> getResourceViewer() {
        // Its init uses the input of the active workbench page and the site of that page's active
        // view, so the first call needs an active window, page and view.
        if (testEditor == null) {
            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            final IAdaptable input = page.getInput();
            final IViewPart viewPart = page.getActiveView();
            testEditor = new EnvironmentTaskEditor(this, getRoot());
            testEditor.init(input, viewPart.getViewSite());
        }
        return testEditor;
    }

    @Override
    public void saveResourceState(final Config config) {
        // Filled by the validator with each duplicated ID and the nodes that share it; used only
        // to build the error message.
        final Map<String, List<TestNode>> duplicateIds = new HashMap<>();
        // The duplicate check runs before anything is written, so a refused save logs the message,
        // throws a RuntimeException and leaves config unchanged.
        if (TestResourceValidator.hasDuplicateActionDefinitions(this, duplicateIds)) {
            final String message = buildDuplicateMessage(duplicateIds);
            Logger.getLogger(WorkspaceSaveAction.class.getName()).severe(message);
            throw new RuntimeException(message);
        }

        config.set(NAME, this.name);
        config.set(DESCRIPTION, this.businessDescriptionText);

        Config testTreeConfig = config.createNew();
        testTreeConfig.setName(TASK_TREE);
        serialiseTree(testTreeConfig, getActionTree());
        config.addChild(testTreeConfig);

        Config teardownTreeConfig = config.createNew();
        // This literal key must match the one read in restoreResourceState, as TASK_TREE does for
        // the action tree, or saved cleanup steps are not found on restore.
        teardownTreeConfig.setName("tearDownTree");
        serialiseTree(teardownTreeConfig, getTearDownTree());
        config.addChild(teardownTreeConfig);

        // Save tag data store
        if (getTagDataStore() != null) {
            final Config tagDataStoreConfig = config.createNew();
            TagDataStores.saveState(getTagDataStore(), tagDataStoreConfig);
            config.addChild(tagDataStoreConfig);
        }

        // Data-model state is written last, after the tree children and the optional tag child.
        this.getDataModelRef().saveState(config);
    }

    /**
     * Build up the error message indicating that we have duplicate IDs.
     *
     * @param duplicateIds
     *            A map of IDs to test tree nodes where the ID is duplicated.
     * @return The formatted message.
     */
    private static String buildDuplicateMessage(final Map<String, List<TestNode>> duplicateIds) {
        final String NEW_LINE = System.getProperty( "line.separator" );
        final StringBuilder sb = new StringBuilder( MessageFormat.format(GHMessages.EnvironmentTaskDefinition_cannotSave, NEW_LINE) );

        // Each node path is followed by this separator, so every path after the first sits on its
        // own tab-indented line.
        String join = NEW_LINE + "\t";
        for (final Entry<String, List<TestNode>> id : duplicateIds.entrySet() ) {
            sb.append( "ID: " + id.getKey() + NEW_LINE);
            sb.append( GHMessages.EnvironmentTaskDefinition_action );
            for (final TestNode action : id.getValue()) {
                TestNodes.getPath( sb, action );
                sb.append( join );
            }
            // Drops only the trailing tab of the last separator and keeps its line separator, so
            // the next "ID:" entry starts a new line; with "\n", ID X shared by nodes A and B ends
            // as "A\n\tB\n".
            sb.setLength( sb.length() - 1 );
        }

        // join.length() - 1 equals the line separator's length, so this removes the separator left
        // by the final entry; with "\r\n" both characters go.
        return sb.substring(0, sb.length() - (join.length() - 1) );
    }

    @Override
    public void restoreResourceState(final Config config, final ResourceDeserialisationContext deserialisationContext) {

        // Missing name or description keys fall back to empty strings; the trees are read from the
        // same child keys saveResourceState writes, into the lazily built trees.
        this.name = config.getString( NAME, "" );
        this.businessDescriptionText = config.getString( DESCRIPTION, "" );

        Config testTreeConfig = config.getChild(TASK_TREE);
        deserialiseTree(testTreeConfig, getActionTree(), deserialisationContext);

        Config teardownTreeConfig = config.getChild("tearDownTree");
        deserialiseTree(teardownTreeConfig, getTearDownTree(), deserialisationContext);

        // Data-model state is restored before the tag data store, the reverse of the save order.
        getDataModelRef().restoreState(config);
        restoreTagDataStore(config);
    }

    @Override
    public EditableResource create(final Project project) {
        // Returns a new, empty environment task for the given project; its trees are built on
        // first access.
        return new EnvironmentTaskDefinition(project);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    protected String formatEmptyActionTreeCompilationMessage() {
        return GHMessages.EnvironmentTaskDefinition_noSteps;
    }

    @Override
    public String getBusinessDescription() {
        return businessDescriptionText;
    }

    @Override
    public void setBusinessDescription(final String s) {
        this.businessDescriptionText = s;
        fireResourceChanged();
    }

    @Override
    public Map<String, ActionDefinition> getMonitors() {
        // Environment tasks have no monitors: every call returns a new empty map, and setMonitors
        // ignores what it is given.
        return new HashMap<String, ActionDefinition>();
    }

    @Override
    public void setMonitors(final Map<String, ActionDefinition> m) {

    }

    @Override
    protected TagDataStoreListener getTagListener() {
        return tagListener;
    }

        /**
	 * Indicate whether or not this Environment Task has any Actions defined for the passed in phase.  It is
	 * possible (and valid) for an Environment Task to have only a Prepare phase, only a Cleanup phase, or to have
	 * both phases defined.
	 *
	 * @param phase
	 *           one of the EnvironmentTaskPhase values
	 *
	 * @return true if there are any Actions defined for the specified phase, otherwise false
	 */
	public boolean hasActionsForPhase(final EnvironmentTaskPhase phase) {

	    // BOTH needs steps in either tree and PREPARE needs them in the action tree only; every
	    // other value, CLEANUP or null included, falls through to the tear-down check below.
	    if (phase == EnvironmentTaskPhase.BOTH) {
            if ( getActionTree().getChildCount() > 0 || getTearDownTree().getChildCount() > 0 ) {
                return true;
            }

            return false;
        }

        if (phase == EnvironmentTaskPhase.PREPARE) {
            if ( getActionTree().getChildCount() > 0 ) {
                return true;
            }

            return false;
        }

        if ( getTearDownTree().getChildCount() > 0 ) {
            return true;
        }


        return false;
    }
}

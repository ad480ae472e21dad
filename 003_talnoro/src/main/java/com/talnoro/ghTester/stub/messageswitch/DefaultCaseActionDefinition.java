/*
 * Defines the fallback branch of a switch: users cannot create it directly, it has no failure
 * paths, and it takes its technical description from the parent switch. Compiling it adds a
 * DefaultCaseAction keyed by the parent switch's ID, which is the variable under which
 * EventSwitchActionDefinition stores the message or event. It then adds the actions of each child
 * node in order. The child actions live in a tree rooted at a DefaultCaseTestNode, which is saved
 * whole and restored either by overwriting the existing config or by deserialising a fresh tree.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.messagecomparison.DefaultCaseActionExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.DefaultCaseAction;

/**
 * The default case of a switch; executed if none of the other cases match.
 */
public class DefaultCaseActionDefinition extends SwitchChildActionDefinition implements ExpectedHandlerProvider<DefaultCaseActionDefinition> {

    /**
     * Returned by getType; identifies this kind of action.
     */
    public static final String ACTION_TYPE = "default_case_action";

    public DefaultCaseActionDefinition(Project project) {
        super(project);
    }

    @Override
    public String getDisplayType() {
        return GHMessages.DefaultCaseActionDefinition_default;
    }

    @Override
    public String getNewItemText() {
        return GHMessages.DefaultCaseActionDefinition_defaultNewText;
    }

    @Override
    public String getDisplayDescription() {
        return null;
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/images/caseaction.gif";
    }

    @Override
    public String getType() {
        return ACTION_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getXSLFilename() {
        return null;
    }

    @Override
    public String getLogType() {
        return null;
    }

    @Override
    protected boolean appendDefinitionActions( Node<Action> parent, CompileContext context ) {
        // Requires a parent switch; with no parent, the getID call below throws a
        // NullPointerException.
        SwitchActionDefinition switchActionDefinition = getParent();

        String msgVar = switchActionDefinition.getID();
        parent.addNode( new DefaultCaseAction(this, msgVar));

        // Stops at the first child whose appendActions returns false and reports failure upward.
        // Nodes that earlier children added stay in parent. For example, with children A, B and C
        // where B fails, A's actions remain and C is never compiled.
        int childCount = getRoot().getChildCount();
        for (int i = 0; i < childCount; i++) {
            TestNode child = getRoot().getChild(i);
            // Each child's resource must be an ActionDefinition, otherwise this cast throws
            // ClassCastException.
            ActionDefinition actionDefinition = (ActionDefinition)child.getResource();
            if (!actionDefinition.appendActions(parent, context)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isUserCreatable() {
        return false;
    }

    @Override
    public boolean supportsFailurePaths() {
        return false;
    }

    @Override
    public EditableResource create( Project project ) {
        return new DefaultCaseActionDefinition( project );
    }

    @Override
    protected TestNode createRootNodeInstance() {
        return new DefaultCaseTestNode(this);
    }

    @Override
    protected void saveActionState( Config config ) {
        TestDefinition.serialiseTree(config, getRoot());
    }

    @Override
    protected void restoreActionState( Config config, ResourceDeserialisationContext context ) {
        // In OVERWRITE mode the stored config is written onto the existing tree; in every other
        // mode the tree is rebuilt from config within this project.
        if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
            ActionDefinitionUtils.overwriteConfig(config, getRoot(), context);
        }
        else {
            TestDefinition.deserialiseTree(config, getRoot(), context, getProject());
        }
    }

    @Override
    public String getTechnicalDescription() {
        // Delegates to the parent switch, so this too needs a parent to be set.
        return getParent().getTechnicalDescription();
    }

    @Override
    public ExpectedHandler<DefaultCaseActionDefinition> getExpectedHandler() {
        // Builds a new handler on each call rather than caching one.
        return new DefaultCaseActionExpectedHandler(this);
    }
}

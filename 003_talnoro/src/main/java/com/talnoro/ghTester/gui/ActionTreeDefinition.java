/*
 * Defines a resource whose root node is an ActionTreeNode and whose compiled actions are those of
 * the root's children, appended in order under the given parent. The two create factories build
 * fresh definitions, and the config variant also restores saved state. Definitions of this type
 * report themselves as not user-creatable.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

/**
 * A tree of actions whose main purpose is just to graphically group sub-actions.
 */
public class ActionTreeDefinition extends ActionGroupDefinition {
	public static final String DEFINITION_TYPE = "action_tree_action"; //$NON-NLS-1$

    public ActionTreeDefinition(Project project) {
		super(project);
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}
	
	/**
	 * The body is empty, so any identifier passed in is discarded.
	 */
	@Override
	public void setTechnicalDescription( String identifier ) {
		// do nothing
	}
	
	@Override
	public TestNode createRootNodeInstance() {
		return new ActionTreeNode(this);
	}

    @Override
	public String getIconURL() {
		return "com/talnoro/a3/a3GUI/images/nextaction.png"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayType(){
		return GHMessages.ActionTreeDefinition_testSteps;
	}
    
	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		boolean ret = true;
		
		// The loop condition also tests ret, so the first child that returns false stops
		// compilation. For example, with three children where the second returns false, the third
		// is never appended and the result is false. A root with no children returns true.
		int c = 0;
		while (c < getRoot().getChildCount() && ret) {
			TestNode node = getRoot().getChild(c);
			ret = node.appendActions(parent, context);
			++c;
		}
		return ret;
	}

    @Override
	public EditableResource create( Project project) {
        return new ActionTreeDefinition( project );
    }

    @Override
	public EditableResource create( Project project, Config config, ResourceDeserialisationContext context ) {
        ActionTreeDefinition def = new ActionTreeDefinition( project );
        // A null config gives a default definition, the same as create(project).
        if( config != null ) {
            def.restoreState( config, context );
        }
        return def;
    }
	
	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}
	
	@Override
	public boolean isUserCreatable() {
		return false;
	}
}

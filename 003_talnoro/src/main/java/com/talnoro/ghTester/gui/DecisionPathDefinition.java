/*
 * Defines one branch of a decision, marked as the true path (0) or the false path (1), whose child
 * nodes are compiled in order into the enclosing action tree. The branch type sets the display
 * label, is copied by create, and is saved under the key path.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.Enumeration;

public class DecisionPathDefinition extends ActionGroupDefinition {

	public static final int TRUE_PATH = 0;
	public static final int FALSE_PATH = 1;
	
	public static final String TRUE_PATH_STRING = "true"; //$NON-NLS-1$
	public static final String FALSE_PATH_STRING = "false"; //$NON-NLS-1$
	
	private static final String PATH = "path"; //$NON-NLS-1$
		
	private int m_path = TRUE_PATH;

	public DecisionPathDefinition(Project project, int path) {
		super(project);
		m_path = path;
	}


	@Override
	public String getType() {
		return "decision_path_action"; //$NON-NLS-1$
	}
	
	/**
	 * @return <code>true</code> if the action definition can be create by the
	 *         user; <code>false</code> otherwise.
	 */
	public boolean isUserCreatable() {
		return false;
	}

	/**
	 * Leaves the branch as TRUE_PATH, the field's initial value.
	 */
	public  DecisionPathDefinition(Project project){
		super(project);
	}

	@Override
	public EditableResource create(Project project) {
			return new DecisionPathDefinition(project, m_path);
	}

	@Override
	public TestNode createRootNodeInstance() {
			return new DecisionPathNode(this);
	}
	public String getDisplayType() {
		// Any value other than TRUE_PATH or FALSE_PATH, for example 2, gets an empty label.
		switch (m_path){	
			case TRUE_PATH : return GHMessages.DecisionPathDefinition_true;
			case FALSE_PATH : return GHMessages.DecisionPathDefinition_false;
		}
		
		return ""; //$NON-NLS-1$
	}

	public int getDecisionPathType(){
		return m_path;
	}
	
	protected void saveActionState(final Config config) {
		super.saveActionState(config);
		config.set(PATH, m_path);				
	}

	protected void restoreActionState(final Config config, ResourceDeserialisationContext context) {
		super.restoreActionState(config, context);
		// A config without a path entry restores as the true path.
		m_path = config.getInt(PATH, TRUE_PATH);		
	}
	
   protected boolean appendDefinitionActions(Node<Action> root, CompileContext cxt) {
        boolean ret = true;
        // Stops at the first child that fails to append and returns false; with no children it
        // returns true.
        for (Enumeration e = getRoot().getChildren(); e.hasMoreElements() && ret;) {
            ret = ((TestNode) e.nextElement()).appendActions(root, cxt);
        }
        return ret;
      
    }

}

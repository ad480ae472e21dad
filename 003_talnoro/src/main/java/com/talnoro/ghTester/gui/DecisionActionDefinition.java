/*
 * Defines a decision step that owns two branch subtrees, a true path and a false path, each the
 * root of a DecisionPathDefinition created on first use. The root node built for the tree lists
 * the true branch before the false one. Saving writes each branch as a named child config, and
 * restoring reads them back by the same names. At compile time the step becomes a switch action
 * whose first child is the decision action: the true branch's actions go under the decision
 * action, and the false branch's follow it under the switch.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.DecisionAction;
import com.talnoro.ghTester.runtime.actions.SwitchAction;

public class DecisionActionDefinition extends AssertTrueActionDefinition {

	public static final String		LOG_TYPE = "decision";

	/**
	 * The Serialization ID for this class.
	 */
	private static final long serialVersionUID = -2158456427806253925L;

	private static final String VERSION = "1.0"; //$NON-NLS-1$

	public static final String	DEFINITION_TYPE = "decision_action"; //$NON-NLS-1$

	/**
	 * Null until getTruePath or getFalsePath first runs; those getters create the branch
	 * definition and keep only its root node.
	 */
	protected TestNode m_truePath;
	protected TestNode m_falsePath;
	
	public DecisionActionDefinition(Project project) {
		super(project);
	}

	public String getType() {
		return DEFINITION_TYPE;
	}
	
	protected TestNode getFalsePath(){
		if(m_falsePath == null){
			DecisionPathDefinition falsePath = new DecisionPathDefinition(getProject(), DecisionPathDefinition.FALSE_PATH);
			m_falsePath =  falsePath.getRoot();			
		}
		return m_falsePath;		
	}
	
	protected TestNode getTruePath(){
		if(m_truePath == null){
			DecisionPathDefinition truePath = new DecisionPathDefinition(getProject(), DecisionPathDefinition.TRUE_PATH);
			m_truePath =  truePath.getRoot();			
		}
		return m_truePath;		
	}
		  
	/**
	 * Child order is fixed: index 0 is the true branch and index 1 the false branch.
	 */
	protected TestNode createRootNodeInstance() {
		TestNode node =  new DecisionTestNode(this);
		node.addChild(getTruePath());
		node.addChild(getFalsePath());
		return node;

	}
	
	protected void saveActionState(final Config config) {
		super.saveActionState(config);
		
		// Both children are created from config and named with TRUE_PATH_STRING and
		// FALSE_PATH_STRING so restoreActionState can find them by name.
		Config truePath = config.createNew();
		Config falsePath = config.createNew();
		
		getTruePath().getResource().saveState(truePath);
		getFalsePath().getResource().saveState(falsePath);
		
		truePath.setName(DecisionPathDefinition.TRUE_PATH_STRING);
		falsePath.setName(DecisionPathDefinition.FALSE_PATH_STRING);
		
		config.addChild(truePath);
		config.addChild(falsePath);		
	}

	/**
	 * Restores the true and false paths from the given config.
	 */
	protected void restoreActionState(final Config config, ResourceDeserialisationContext context) {
		super.restoreActionState(config, context);
		
		Config truePath = config.getChild(DecisionPathDefinition.TRUE_PATH_STRING);
		Config falsePath = config.getChild(DecisionPathDefinition.FALSE_PATH_STRING);
		
		// A missing child leaves that branch as getTruePath or getFalsePath created it, so configs
		// without branch children still load.
		if(truePath != null) {
			getTruePath().getResource().restoreState(truePath, context);
		}
		if(falsePath != null) {
			getFalsePath().getResource().restoreState(falsePath, context);
		}
		
	}

	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {

		Node<Action> switchNode = parent.createNode(new SwitchAction(this));
		
		DecisionProperties properties = getDecisionActionProperties();
		
		// The decision action carries TaskControl.BREAK; the true branch is appended under it and
		// the false branch under the switch after it. The && short-circuits, so if the true branch
		// fails to append, the false branch is not appended and false is returned.
		Node<Action> dadNode = switchNode.createNode(new DecisionAction(this,properties, TaskControl.BREAK));
		if(   m_truePath.appendActions(dadNode, cxt) 
		   && m_falsePath.appendActions(switchNode, cxt) ){
			return true;
		}
		
		return false;		
		
	}

	public String getLogType() {
		return LOG_TYPE;
	}

	public EditableResource create(Project project) {
		return new DecisionActionDefinition(project);
	}
	
	public String getVersion() {
		return VERSION;
	}

	public String getDisplayType() {
		return GHMessages.DecisionActionDefinition_decision;
	}

	public String getDisplayDescription() {
		return GHMessages.DecisionActionDefinition_chooseEvaluation;
	}

	public String getIconURL() {
		return "com/talnoro/ghTester/images/decisionaction.gif"; //$NON-NLS-1$
	}

    public boolean supportsFailurePaths() {
        return true;
    }

    public boolean hasStartTimingPoint() {
        return true;
    }

    public boolean hasEndTimingPoint() {
        return true;
    }
    
	@Override
	public String getXSLFilename() {
		return "decision.xsl";
	}
}

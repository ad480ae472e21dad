/*
 * Defines an assert-true flow step whose condition is held in lazily created DecisionProperties.
 * Compiling adds one AssertTrueAction built from those properties, the business description and a
 * flag saying whether another non-skipped assert directly follows. Saving, restoring, tags and the
 * technical description all go through the same properties object, and the resource viewer is a
 * DecisionEditor.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.AssertTrueAction;

import java.util.ArrayList;
import java.util.List;

public class AssertTrueActionDefinition extends ActionDefinition {
	public static final String DEFINITION_TYPE = "assert_true_action"; //$NON-NLS-1$

    private static final String VERSION = "1.0"; //$NON-NLS-1$

    /**
     * Stays null until first requested. The shown code reads it only through
     * getDecisionActionProperties, so every path shares one instance.
     */
    private DecisionProperties m_decisionProperties;

    public AssertTrueActionDefinition(Project project) {
        super(project);
    }

    @Override
	public String getGroupName() {
        return GROUP_NAME_FLOW;
    }

    @Override
	public String getXSLFilename() {
        return "assertTrue.xsl"; //$NON-NLS-1$
    }

    @Override
	public EditableResource create(Project project) {
        return new AssertTrueActionDefinition(project);
    }

    @Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext cxt) {
        parent.addNode(new AssertTrueAction(this, getDecisionActionProperties(), getBusinessDescription(),
        		X_hasNext(cxt)));
        return true;
    }

    @Override
	public String getLogType() {
        return "asserttrue"; //$NON-NLS-1$
    }

    @Override
	protected void saveActionState(Config config) {
        getDecisionActionProperties().saveState(config);
    }

    @Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
        // The deserialisation context is not used; only the decision properties are restored.
        getDecisionActionProperties().restoreState(config);
    }

    @Override
	public String getDisplayType() {
        return GHMessages.AssertTrueActionDefinition_assert;
    }

    @Override
	public String getNewItemText() {
        return GHMessages.AssertTrueActionDefinition_newItemText;
    }

    @Override
	public String getDisplayDescription() {
        return GHMessages.AssertTrueActionDefinition_chooseEvaluation;
    }

    @Override
	public String getIconURL() {
        return "com/talnoro/ghTester/images/asserttrue.gif"; //$NON-NLS-1$
    }

    @Override
	public String getType() {
		return DEFINITION_TYPE;
    }

    @Override
	public String getVersion() {
        return VERSION;
    }

    /**
     * Returns the decision properties, creating them on first use.
     */
    public DecisionProperties getDecisionActionProperties() {
        if (this.m_decisionProperties == null) {
            this.m_decisionProperties = new DecisionProperties();
        }

        return this.m_decisionProperties;
    }

    @Override
	public boolean hasResourceViewer() {
        return true;
    }

    @Override
	public DecisionEditor getResourceViewer() {
        return new DecisionEditor(this);
    }
    
    /**
     * Walks the siblings after this step's root node. A non-assert sibling or the end of the list
     * gives false. Skipped asserts are passed over, and the first non-skipped assert gives true.
     * For example, [skipped assert, assert, log] gives true, while [skipped assert, log, assert]
     * gives false.
     */
    private boolean X_hasNext(CompileContext cxt) {
    	TestNode currentNode = getRoot().getNextSibling();
    	while (currentNode != null) {
    		EditableResource res = currentNode.getResource();
    		if (res instanceof AssertTrueActionDefinition) {
    			if (!cxt.isSkipped((AssertTrueActionDefinition) res)) {
    				return true;
    			}
    		} else {
    			return false;
    		}
    		currentNode = currentNode.getNextSibling();
		}
        return false;
    }

    @Override
	public String[] getTags(boolean includeStoreActions){
		List<String> tags = new ArrayList<String>();
		getDecisionActionProperties().referencedTags(getTagDataStore(), tags);
		return tags.toArray(new String[tags.size()]);
	}

    @Override
	public String generateTechnicalDescription(){
		return getDecisionActionProperties().getTechnicalDescription();
	}

	@Override
    public String getTechnicalDescriptionRenderText() {
        return getDisplayTechnicalDescriptionTextAsHTML(this);
	}
}

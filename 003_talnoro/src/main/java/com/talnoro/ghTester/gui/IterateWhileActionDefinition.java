/*
 * Defines an iterate-while test action that repeats its child steps while a decision condition
 * holds. Compilation first rejects invalid timeouts or an empty condition. It then builds an
 * `IterateAction` driven by a `WhileIterator` and appends every child step beneath that action's
 * node. The `IterateActionParameter` is saved into the action's own config, while the child steps
 * go into a separate "testTree" child config. The editor returned by `getResourceViewer` edits a
 * copy of this parameter and replaces it through `setProfile`.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.WhileIterator;
import com.talnoro.utils.throwable.ExceptionUtils;

public class IterateWhileActionDefinition extends AbstractIterateActionDefinition {

	public final static String DEFINITION_TYPE = "iterate_while_action";

	private final static String VERSION = "1.0";

	/**
	 * Holds the while condition, timeouts and runtime options; `setProfile` replaces the whole
	 * object rather than updating it.
	 */
	private IterateActionParameter m_parameter = new IterateActionParameter();
	
	public IterateWhileActionDefinition(Project project) {
        super(project);
        
        m_parameter.setIterationContributor(false);
	}

	
	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// Both timeout errors may be reported before compilation stops, and no action node is
		// created in that case.
		if (IteratorCompilationUtils.addTimeoutValidationErrors(this, context, m_parameter)) {
			return false;
		}
        
        // With no condition configured, a compile error is recorded and nothing is appended to
        // `parent`.
        if (m_parameter.getWhileCondition().isEmpty()) {
        	context.addCompileError(this, GHMessages.IterateWhileActionDefinition_noExpressionsConfigured);
        	return false;
        }
        
		try {
	        DecisionProperties whileCondition = m_parameter.getWhileCondition();
	        WhileIterator whileIterator = new WhileIterator(whileCondition);
			GHTesterAction iterateAction = new IterateAction(this, whileIterator, m_parameter, null);
			// The iterator needs the action that uses it and the action needs the iterator, so the
			// link is completed after both exist.
			whileIterator.setInvokingAction(iterateAction);
			Node< Action > iterateActionNode = parent.createNode(iterateAction);
			// Child steps are appended in order under the iterate node; the first child that fails
			// stops compilation, and nodes already appended remain.
			for (TestNode node : getRoot().getChildArray()) {
				if (!node.appendActions(iterateActionNode, context)) {
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception from building the iterator or action is reported as a compile error
			// whose text includes the exception's string form.
			context.addCompileError(this,GHMessages.IterateWhileActionDefinition_errorWithTryingToCompileTheConditions + ExceptionUtils.throwableToString(e), e);
			return false;
		}
		return true;
	}

	@Override
	protected void saveActionState(Config currentConfig) {
	    // The parameter is written straight into `currentConfig`, and the child steps go into a
	    // "testTree" child that `restoreActionState` reads back.
	    m_parameter.saveState(currentConfig);

		Config general = currentConfig.createNew("testTree");
		super.saveActionState(general);
		currentConfig.addChild(general);
	}

	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	protected void restoreActionState(Config currentConfig,	ResourceDeserialisationContext deserialisationContext) {
	    // The tree is restored from the "testTree" child first, then the parameter is read from
	    // the same config it was saved into.
	    super.restoreActionState(currentConfig.getChild("testTree"), deserialisationContext);
	    m_parameter.restoreState(currentConfig);
	}

	@Override
	public EditableResource create(Project project) {
		return new IterateWhileActionDefinition(project);
	}

	@Override
	public boolean supportsFailurePaths() {
		return false;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.IterateWhileActionDefinition_repeatTestSteps;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.IterateWhileActionDefinition_iterateWhile;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/iteratewhile.png";
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public IterateWhileActionEditor getResourceViewer() {
		return new IterateWhileActionEditor(this, getContainingTest().getTagDataStore());
	}
   
    /**
     * The description comes from the while condition only, without timeout or runtime settings.
     */
    public String generateTechnicalDescription() {
        return m_parameter.getWhileCondition().getTechnicalDescription();
    }
	
	@Override
	public String getTechnicalDescriptionRenderText() {
		return getDisplayTechnicalDescriptionTextAsHTML(this); 
	}
	

    public void setProfile(IterateActionParameter parameter) {
        // Stores the given object itself, so later changes to it by the caller affect this
        // definition.
        m_parameter = parameter;
    }

    public IterateActionParameter getProfile() {
        return m_parameter;
    }
}

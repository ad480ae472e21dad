package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import org.apache.commons.lang.StringUtils;

/**
 * A wrapper for the SubscriberFailurePath action which contains
 * the two (possible) types of failure path; the one that happens
 * when we have a validation error, and the one that happens when
 * the listener fails.
 */
public class SubscriberFailurePathDefinition extends FailurePathDefinition {

	/** The name of the subscribe error action. */
	public static final String SUB_ERROR_NAME = GHMessages.SubscriberFailurePathDefinition_subscriberError;

	/** The name of the validation failure action. */
	public static final String VALIDATION_FAILURE_NAME = GHMessages.SubscriberFailurePathDefinition_validationFailure;
	
	/** The config child name for the subscribe error branch. */
	public static final String SUB_CHILD = "subChild";

	/** The config child name for the validation failure branch. */
	public static final String VAL_CHILD = "valChild";

	
	private static final String ICON = "com/talnoro/ghTester/images/failurepath.png";

	private FailurePathRootDefinition m_subPath;
	private TestNode m_subNode;
	private FailurePathRootDefinition m_valPath;
	private TestNode m_valNode;
	
	public SubscriberFailurePathDefinition(Project project) {
		super(project);
		
		// Both branches start empty and are built lazily by their getters on first use.
		m_subPath = null;
		m_subNode = null;
		m_valPath = null;
		m_valNode = null;
	}
	
	@Override
	public String getType() {
		return "subscriber_failure_path_action";
	}

	/**
	 * Get the subscribe error path definition.
	 * @return The subscribe error path definition.
	 */
	public FailurePathRootDefinition getSubPath() {
		// Once built, the same definition is always returned, so the node built from it and the
		// saved state refer to one instance.
		if (m_subPath == null) {
			m_subPath = new FailurePathRootDefinition(getProject(), SUB_ERROR_NAME);
		}
		return m_subPath;
	}
	
	/**
	 * Get the subscribe error path node.
	 * @return The subscribe error path node.
	 */
	public TestNode getSubNode() {
		if (m_subNode == null) {
			// The node is built through getSubPath(), so the node and the definition of a branch
			// always belong together.
			m_subNode = new FailurePathTestNode(getSubPath());
		}
		return m_subNode;
	}
	
	/**
	 * Get the validation error path definition.
	 * @return The validation failure path definition.
	 */
	public FailurePathRootDefinition getValPath() {
		if (m_valPath == null) {
			m_valPath = new FailurePathRootDefinition(getProject(), VALIDATION_FAILURE_NAME);
		}
		return m_valPath;
	}
	
	/**
	 * Get the validation path node.
	 * @return The validation path node.
	 */
	public TestNode getValNode() {
		if (m_valNode == null) {
			m_valNode = new FailurePathTestNode(getValPath());
		}
		return m_valNode;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean appendNodes(TestNode parent) {
		// The subscribe-error branch is always added before the validation branch, and the result
		// is always true.
		parent.addChild(getSubNode());
		parent.addChild(getValNode());
		
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// Both branches are compiled before the results are combined, so validation-branch errors
		// are still reported when the subscribe branch fails.
		boolean sub = appendDefinitionActionsSync(parent, context, getSubNode().getChildArray(), "on subscribe error");
		boolean val = appendDefinitionActionsSync(parent, context, getValNode().getChildArray(), "on validation error");
		
		if (sub && val) {
			return true;
		}
		
		return false;
	}	
	
	@Override
	public String getDisplayType() {
		return GHMessages.SubscriberFailurePathDefinition_failurePath;
	}

	@Override
	public String getDisplayDescription() {
		return getDisplayType();
	}

	@Override
	public EditableResource create(Project project) {
		return new SubscriberFailurePathDefinition(project);
	}

	
	/** {@inheritDoc} */
	@Override
	protected void saveActionState(Config config) {
		// The child names SUB_CHILD and VAL_CHILD must match the ones restoreActionState reads. A
		// description is written only when it is not blank, and restoring then falls back to "".
		Config subTree = TestDefinition.serialiseTree(config, getSubNode(), SUB_CHILD);
		Config valTree = TestDefinition.serialiseTree(config, getValNode(), VAL_CHILD);
		if (getSubPath() != null) {
			String subDescription = getSubPath().getBusinessDescription();
			if (StringUtils.isNotBlank(subDescription)) {
				subTree.set("description", subDescription);
			}
		}
		if (getValPath() != null) {
			String valDescription = getValPath().getBusinessDescription();
			if (StringUtils.isNotBlank(valDescription)) {
				valTree.set("description", valDescription);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// If a branch's child config is absent, that branch is left as it is.
		X_restoreBranch(config.getChild(SUB_CHILD), getSubPath(), getSubNode(), context);
		X_restoreBranch(config.getChild(VAL_CHILD), getValPath(), getValNode(), context);
	}
	
	private void X_restoreBranch(Config config, FailurePathRootDefinition failurePathDef, TestNode failPathNode, ResourceDeserialisationContext context) {
		if (config != null) {
			// In OVERWRITE mode only the tree content is replaced, and the business description is
			// not restored.
			if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
				ActionDefinitionUtils.overwriteConfig(config, failPathNode, context);
			} else {
				TestDefinition.deserialiseTree(config, failPathNode, context, getProject());
				if (failurePathDef != null) {
					failurePathDef.setBusinessDescription(config.getString("description", ""));
				}
			}
		}
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public boolean isUserCreatable()
	{
		return false;
	}
	
	@Override
	public String getVersion() {
		return "1.0";
	}
}

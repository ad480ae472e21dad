/*
 * Holds the four failure branches of a mapping step: invalid input, invalid stylesheet, processing
 * error and conversion error. Each branch is a lazily created root definition wrapped by a lazily
 * created tree node. The node getters create the root when needed, so any getter can be called
 * first. The nodes are added, compiled, saved and restored in the same fixed order, with one
 * config child per branch.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

/**
 * <code>MapperActionFailurePathDefinition</code> implements a mapper action's failure paths
 */
public class MapperActionFailurePathDefinition extends FailurePathDefinition {
	/**
	 * These display names are passed to each branch's root definition.
	 */
	public static final String	INVALID_INPUT				= "Invalid Input";
	public static final String	INVALID_STYLESHEET			= "Invalid Stylesheet";
	public static final String	PROCESSING_ERROR			= "Processing Error";
	public static final String	CONVERSION_ERROR			= "Conversion Error";

	/**
	 * saveActionState writes and restoreActionState reads these same child names, so a branch
	 * saved under a renamed key is skipped on restore.
	 */
	public static final String	CHILD_INVALID_INPUT			= "childII";
	public static final String	CHILD_INVALID_STYLESHEET	= "childIS";
	public static final String	CHILD_PROCESSING_ERROR		= "childPE";
	public static final String	CHILD_CONVERSION_ERROR		= "childCE";

	private static final String	ICON						= "com/talnoro/ghTester/images/failurepath.png";

	/**
	 * Each stays null until its getter first runs, and each root is wrapped by exactly one of the
	 * node fields below.
	 */
	private FailurePathRootDefinition m_invalidInputPath = null;
	private FailurePathRootDefinition m_invalidStylesheetPath = null;
	private FailurePathRootDefinition m_processingErrorPath = null;
	private FailurePathRootDefinition m_conversionErrorPath = null;
															
	private TestNode	m_invalidInputNode			= null;
	private TestNode	m_invalidStylesheetNode		= null;
	private TestNode	m_processingErrorNode		= null;
	private TestNode	m_conversionErrorNode		= null;
						
	public MapperActionFailurePathDefinition(Project project) {
		super(project);
	}

	public FailurePathRootDefinition getInvalidInputPath() {
		if (m_invalidInputPath == null) {
			m_invalidInputPath = new FailurePathRootDefinition(getProject(), INVALID_INPUT);
		}

		return m_invalidInputPath;
	}

	public FailurePathRootDefinition getInvalidStylesheetPath() {
		if (m_invalidStylesheetPath == null) {
			m_invalidStylesheetPath = new FailurePathRootDefinition(getProject(), INVALID_STYLESHEET);
		}

		return m_invalidStylesheetPath;
	}

	public FailurePathRootDefinition getProcessingErrorPath() {
		if (m_processingErrorPath == null) {
			m_processingErrorPath = new FailurePathRootDefinition(getProject(), PROCESSING_ERROR);
		}

		return m_processingErrorPath;
	}

	public FailurePathRootDefinition getConversionErrorPath() {
		if (m_conversionErrorPath == null) {
			m_conversionErrorPath = new FailurePathRootDefinition(getProject(), CONVERSION_ERROR);
		}

		return m_conversionErrorPath;
	}

	/**
	 * Like the three node getters after it, this wraps the matching root, creating that root first
	 * if needed, so node and root stay paired.
	 */
	public TestNode getInvalidInputNode() {
		if (m_invalidInputNode == null) {
			m_invalidInputNode = new FailurePathTestNode(getInvalidInputPath());
		}

		return m_invalidInputNode;
	}

	public TestNode getInvalidStylesheetNode() {
		if (m_invalidStylesheetNode == null) {
			m_invalidStylesheetNode = new FailurePathTestNode(getInvalidStylesheetPath());
		}

		return m_invalidStylesheetNode;
	}

	public TestNode getProcessingErrorNode() {
		if (m_processingErrorNode == null) {
			m_processingErrorNode = new FailurePathTestNode(getProcessingErrorPath());
		}

		return m_processingErrorNode;
	}

	public TestNode getConversionErrorNode() {
		if (m_conversionErrorNode == null) {
			m_conversionErrorNode = new FailurePathTestNode(getConversionErrorPath());
		}

		return m_conversionErrorNode;
	}

	/**
	 * Adds all four nodes in the same order used for compiling and saving, and returns true
	 * regardless.
	 */
	public boolean appendNodes(TestNode parent) {
		parent.addChild(getInvalidInputNode());
		parent.addChild(getInvalidStylesheetNode());
		parent.addChild(getProcessingErrorNode());
		parent.addChild(getConversionErrorNode());
		return true;
	}

	/**
	 * Each result is stored before they are combined, so every branch is compiled even when an
	 * earlier one reports false. The overall result is true only when all four are.
	 */
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		boolean res1 = appendDefinitionActionsSync(parent, context, getInvalidInputNode().getChildArray(), null);
		boolean res2 = appendDefinitionActionsSync(parent, context, getInvalidStylesheetNode().getChildArray(), null);
		boolean res3 = appendDefinitionActionsSync(parent, context, getProcessingErrorNode().getChildArray(), null);
		boolean res4 = appendDefinitionActionsSync(parent, context, getConversionErrorNode().getChildArray(), null);

		return ((res1 && res2 && res3 && res4) ? true : false);
	}
	
	@Override
	public String getDisplayType() {
		return GHMessages.MapperActionFailurePathDefinition_failurePath;
	}

	@Override
	public String getDisplayDescription() {
		return getDisplayType();
	}

	@Override
	public EditableResource create(Project project) {
		return new MapperActionFailurePathDefinition(project);
	}

	/**
	 * The getters create empty nodes if needed, so each branch reaches serialiseTree even when it
	 * has never been edited.
	 */
	protected void saveActionState(Config config) {
		TestDefinition.serialiseTree(config, getInvalidInputNode(), CHILD_INVALID_INPUT);
		TestDefinition.serialiseTree(config, getInvalidStylesheetNode(), CHILD_INVALID_STYLESHEET);
		TestDefinition.serialiseTree(config, getProcessingErrorNode(), CHILD_PROCESSING_ERROR);
		TestDefinition.serialiseTree(config, getConversionErrorNode(), CHILD_CONVERSION_ERROR);
	}

	/**
	 * X_restoreBranch skips an absent child, which leaves that branch's node as it was.
	 */
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		X_restoreBranch(config.getChild(CHILD_INVALID_INPUT), getInvalidInputNode(), context);
		X_restoreBranch(config.getChild(CHILD_INVALID_STYLESHEET), getInvalidStylesheetNode(), context);
		X_restoreBranch(config.getChild(CHILD_PROCESSING_ERROR), getProcessingErrorNode(), context);
		X_restoreBranch(config.getChild(CHILD_CONVERSION_ERROR), getConversionErrorNode(), context);
	}

	/**
	 * In OVERWRITE mode the saved branch is written over the existing node through
	 * ActionDefinitionUtils. Any other mode deserialises the tree into the node using the project.
	 */
	private void X_restoreBranch(Config config, TestNode node, ResourceDeserialisationContext context) {
		if (config != null) {
			if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
				ActionDefinitionUtils.overwriteConfig(config, node, context);
			} else {
				TestDefinition.deserialiseTree(config, node, context, getProject());
			}
		}
	}

	@Override
	public String getType() {
		return "mapper_failure_path_action";
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	/**
	 * Reports that users cannot create this definition on its own. MapperActionDefinition builds
	 * it through getFailurePathsInstance.
	 */
	@Override
	public boolean isUserCreatable() {
		return false;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

}

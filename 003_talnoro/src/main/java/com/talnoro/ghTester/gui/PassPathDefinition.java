/*
 * Keeps the steps of a pass path under a root test node that wraps a lazily created
 * PassPathRootDefinition group. Compiling appends the root's children synchronously under the
 * label "on pass". Saving writes the group's business description, if not blank, and then the
 * tree. Restoring either overwrites the root from the config or reads the description and tree
 * back. Users cannot create it directly, and it supports no failure paths.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import org.apache.commons.lang.StringUtils;

/**
 * Definition holding the steps of a pass path: the steps a message step runs after it has passed.
 * The counterpart of {@link FailurePathDefinition}, built on a {@link PassPathRootDefinition} group.
 */
public class PassPathDefinition extends ActionDefinition {

	public static final String PASS_PATH_DEFINITION = "pass_path_action"; //$NON-NLS-1$
	private static final String ICON = "com/talnoro/ghTester/images/passpath.gif"; //$NON-NLS-1$

	/**
	 * Null until getPassGroup first runs; it is shared by the root node and the saved description.
	 */
	private PassPathRootDefinition m_passGroup;

	public PassPathDefinition(Project project) {
		super(project);
	}

	@Override
	public String getXSLFilename() {
		return "passPath.xsl"; //$NON-NLS-1$
	}

	@Override
	public String getLogType() {
		return null;
	}

	@Override
	public String getType() {
		return PASS_PATH_DEFINITION;
	}

	@Override
	protected TestNode createRootNodeInstance() {
		// The root node wraps the pass group, so creating it also creates the group if needed.
		return new PassPathTestNode(getPassGroup());
	}

	/**
	 * The group is created on first use and reused afterwards.
	 */
	public ActionGroupDefinition getPassGroup() {
		if (m_passGroup == null) {
			m_passGroup = new PassPathRootDefinition(getProject(), GHMessages.PassPathDefinition_passPath);
		}
		return m_passGroup;
	}

	@Override
	public boolean supportsFailurePaths() {
		return false;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// Only the root's direct children are passed; their own children are left to those steps.
		return appendDefinitionActionsSync(parent, context, getRoot().getChildArray(), "on pass"); //$NON-NLS-1$
	}

	@Override
	public String getDisplayType() {
		return GHMessages.PassPathDefinition_passPath;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.PassPathDefinition_passPathNewText;
	}

	@Override
	public String getDisplayDescription() {
		return getDisplayType();
	}

	@Override
	public EditableResource create(Project project) {
		return new PassPathDefinition(project);
	}

	@Override
	protected void saveActionState(Config node) {
		final String businessDescription = getPassGroup().getBusinessDescription();
		// A blank description is not written, and on restore the missing key falls back to the
		// empty string.
		if (StringUtils.isNotBlank(businessDescription)) {
			node.set("description", businessDescription); //$NON-NLS-1$
		}
		TestDefinition.serialiseTree(node, getRoot());
	}

	@Override
	protected void restoreActionState(final Config config, final ResourceDeserialisationContext context) {
		// In OVERWRITE mode the config goes to ActionDefinitionUtils.overwriteConfig and the
		// description is left alone. In any other mode the description is set first and then the
		// tree is rebuilt from the config.
		if (context.getMode().equals(ResourceDeserialisationContext.Mode.OVERWRITE)) {
			ActionDefinitionUtils.overwriteConfig(config, getRoot(), context);
		} else {
			getPassGroup().setBusinessDescription(config.getString("description", "")); //$NON-NLS-1$ //$NON-NLS-2$
			TestDefinition.deserialiseTree(config, getRoot(), context, getProject());
		}
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public boolean isUserCreatable() {
		return false;
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}
}

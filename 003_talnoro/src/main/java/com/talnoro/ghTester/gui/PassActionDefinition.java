/*
 * Defines the pass step: its type, display texts, icon, XSL file, log type and version. When
 * compiled, it adds one PassAction node under the parent, built from this definition, its
 * properties and the context's log flags. Its properties start with the INFO role from
 * createLoggingActionProperties. Its resource viewer is a FixedRoleLoggingEditor over this
 * definition.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.PassAction;

/**
 * Action definition that logs with the INFO role and compiles into a PassAction, which marks the
 * iteration as passed. The counterpart of {@link FailActionDefinition}.
 */
public class PassActionDefinition extends AbstractLoggingActionDefintion {
	private static final String ICON = "com/talnoro/ghTester/images/pass.gif"; //$NON-NLS-1$

	public static final String DEFINITION_TYPE = "pass_action"; //$NON-NLS-1$

	public PassActionDefinition(Project project) {
		super(project);
	}

	@Override
	public String getXSLFilename() {
		return "pass.xsl"; //$NON-NLS-1$
	}

	@Override
	public String getLogType() {
		return "pass"; //$NON-NLS-1$
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		// The flags are looked up in the context under the "Logging Messages" key and passed to
		// the action as they are.
		int reportingStatus = context.getLogFlags("Logging Messages"); //$NON-NLS-1$
		parent.addNode(new PassAction(this, getProperties(), reportingStatus));
		return true;
	}

	/**
	 * The new definition takes only the given project and none of this instance's state.
	 */
	@Override
	public EditableResource create(final Project project) {
		return new PassActionDefinition(project);
	}

	@Override
	public String getDisplayType() {
		return GHMessages.PassActionDefinition_pass;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.PassActionDefinition_thisAction;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.PassActionDefinition_passNewText;
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	@Override
	public FixedRoleLoggingEditor getResourceViewer() {
		return new FixedRoleLoggingEditor(this);
	}

	@Override
	public boolean hasEndTimingPoint() {
		return true;
	}

	@Override
	protected LoggingActionProperties createLoggingActionProperties() {
		// A fresh properties object is made on each call, always with the INFO role.
		return new LoggingActionProperties(LoggingActionProperties.Role.INFO_ROLE);
	}
}

/*
 * Defines the basic log action. It names the stylesheet, icon, editor and display strings,
 * persists the log role along with the inherited state, and compiles into a single
 * LoggingTestAction. At compile time the reporting flags for "Logging Messages" come from the run
 * profile properties when the context has them, and from the context itself otherwise.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.LoggingTestAction;

public class LoggingActionDefinition extends AbstractLoggingActionDefintion {
	private static final long serialVersionUID = -4590271093114340712L;

	/**
	 * Config key under which the role's integer value is stored.
	 */
	private static final String ROLE = "role";

	public static final String DEFINITION_TYPE = "logging_action";

	private static final String VERSION = "1.0";

	@Override
	public String getXSLFilename() {
		return "log.xsl";
	}

	@Override
	public String getLogType() {
		return "log";
	}

	public LoggingActionDefinition(Project containingTestAndProject) {
		super(containingTestAndProject);
	}

	@Override
	protected void saveActionState(Config config) {
		// The role is written as its integer before the inherited state is saved.
		config.set(ROLE, getProperties().getRole().integer);
		super.saveActionState(config);
	}

	@Override
	protected void restoreActionState(Config config, ResourceDeserialisationContext context) {
		// A config without the role key falls back to the INFO role's integer.
		getProperties().setRole(config.getInt(ROLE, LoggingActionProperties.Role.INFO_ROLE.integer));
		super.restoreActionState(config, context);
	}

	@Override
	protected boolean appendDefinitionActions(Node<Action> parent, CompileContext context) {
		int reportingStatus;
		if (context.getRunProfileProperties() != null) {
			reportingStatus = context.getRunProfileProperties().getLogFlags("Logging Messages");
			parent.addNode(new LoggingTestAction(this, getProperties(), reportingStatus));
		} else {
			reportingStatus = context.getLogFlags("Logging Messages");
			parent.addNode(new LoggingTestAction(this, getProperties(), reportingStatus));
		}
		return true;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/logging.gif";
	}

	@Override
	public EditableResource create(Project project) {
		// Builds a new, empty definition for the given project rather than copying this one.
		return new LoggingActionDefinition(project);
	}

	@Override
	public String getDisplayType() {
		return GHMessages.LoggingActionDefinition_log;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.LoggingActionDefinition_logNewText;
	}

	@Override
	public String getType() {
		return DEFINITION_TYPE;
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.LoggingActionDefinition_theLogAction;
	}

	@Override
	public DefaultLoggingEditor getResourceViewer() {
		return new DefaultLoggingEditor(this);
	}

	@Override
	public boolean hasStartTimingPoint() {
		return true;
	}

	@Override
	public boolean hasEndTimingPoint() {
		return true;
	}

	@Override
	protected LoggingActionProperties createLoggingActionProperties() {
		return new LoggingActionProperties();
	}
}

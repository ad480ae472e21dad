/*
 * Resource definition for a test data management environment task. It reports the task's type,
 * version, log type, display texts and icon, and routes persistence, editing and the technical
 * description through one shared properties object. When compiled, it adds a
 * TestDataManagementAction that holds that same properties instance.
 */
package com.talnoro.ghTester.environment.tasks.tdm;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.environment.tasks.runtime.actions.TestDataManagementAction;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTaskActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class TestDataManagementActionDefinition extends EnvironmentTaskActionDefinition {

	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getType as this resource's type key.
	 */
	public static final String DEFINITION_TYPE = "test_data_management_action";

	private static final String VERSION = "1.0";

	private TestDataManagementActionProperties properties;

	public TestDataManagementActionDefinition(final Project project) {
		super(project);
	}

	@Override
	public EditableResource create(final Project project) {
		return new TestDataManagementActionDefinition(project);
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
	public String getLogType() {
		return "testDataManagement";
	}

	@Override
	public String getDisplayDescription() {
		return GHMessages.TestDataManagementActionDefinition_abilityToInvoke;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.TestDataManagementActionDefinition_testDataManagement;
	}

	@Override
	public String getNewItemText() {
		return GHMessages.TestDataManagementActionDefinition_testDataManagementNewText; 
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/images/tdm.png";
	}

	@Override
	public String getXSLFilename() {
		return null;
	}

	@Override
	protected boolean appendDefinitionActions(final Node<Action> parent,
			final CompileContext context) {
		// Adds exactly one action node and reports success. The action keeps a reference to this
		// definition's properties object rather than a snapshot.
		parent.addNode(new TestDataManagementAction(this, getProperties()));
		return true;
	}

	@Override
	protected void saveActionState(final Config config) {
		// Saving and restoring both go through getProperties, so they work even before the
		// properties have been touched.
		getProperties().saveState(config);
	}

	@Override
	protected void restoreActionState(final Config config,
			final ResourceDeserialisationContext context) {
		getProperties().restoreState(config);
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public TestDataManagementActionEditor getResourceViewer() {
		return new TestDataManagementActionEditor(this);
	}

	@Override
	public String generateTechnicalDescription() {
		return getProperties().generateDescription();
	}

	/**
	 * Created on first use, so callers never receive null. Every later call returns the same
	 * instance, which the editor, persistence and compiled action all share.
	 */
	public TestDataManagementActionProperties getProperties() {
		if (properties == null) {
			properties = new TestDataManagementActionProperties();
		}
		return properties;
	}
}

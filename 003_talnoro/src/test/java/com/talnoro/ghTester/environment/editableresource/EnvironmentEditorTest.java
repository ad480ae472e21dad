/*
 * Builds an editor over a project proxy that answers only with a new project definition and its
 * environment registry, then asks the editor for its component twice.
 */
package com.talnoro.ghTester.environment.editableresource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;

import java.lang.reflect.Proxy;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/** The editor of the base environment, whose viewer asks again for its component when it is rebuilt. */
class EnvironmentEditorTest {

	@Test
	void aSecondComponentStillHoldsTheEnvironmentPanel() {
		final ProjectDefinition definition = ProjectDefinition.createNew();
		final EnvironmentRegistry registry = new EnvironmentRegistry(definition, null, null);
		// Every method other than getProjectDefinition and getEnvironmentRegistry returns null.
		final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Project.class },
				(proxy, method, args) -> "getProjectDefinition".equals(method.getName()) ? definition
						: "getEnvironmentRegistry".equals(method.getName()) ? registry : null);
		final EnvironmentEditableResource resource = new EnvironmentEditableResource(project);
		// The environment takes the base environment's name, the case under test.
		resource.getEnvironment().setName(EnvironmentConstants.BASE_ENVIRONMENT_NAME);
		final EnvironmentEditor editor = new EnvironmentEditor(resource);
		// The first call builds the component; its result is dropped.
		editor.getComponent(null);

		final JComponent again = editor.getComponent(null);

		// The environment panel's component must be the first child of the second result as well,
		// not only of the first.
		assertEquals(editor.getEnvironmentPanel().getComponent(), again.getComponent(0));
	}
}

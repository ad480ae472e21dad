/*
 * Rebuilds an ActionDefinition from saved config. It looks up the template registered for the
 * config's type and lets that template create the action. When no template matches or a class is
 * missing, it falls back to a placeholder that keeps the saved state.
 */
package com.talnoro.ghTester.tests.actions.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.PlaceholderActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

public class TestActionTemplateManagerUtils {

	public static ActionDefinition createActionDefinition(Project project, Config config, ResourceDeserialisationContext context) {
		ActionDefinition actionDefinition = null;
		try
		{
			if (config == null) {
				return null;
			}
			// A missing type key becomes the empty string, which is then looked up like any other
			// type.
			String type = config.getString("type", ""); //$NON-NLS-1$
	        ActionDefinition template = ActionDefinitionRegistry.getInstance().getFactory(type);

			if (template != null){
				actionDefinition = (ActionDefinition)template.create(project, config, context);
			}
			else {
				PlaceholderActionDefinition placeholder = new PlaceholderActionDefinition(project);
				placeholder.restoreState(config, context);
				actionDefinition = placeholder;
			}
		}
		catch (NoClassDefFoundError e) {
			// A NoClassDefFoundError during lookup or creation is handled like an unknown type, so
			// loading goes on with a placeholder.
			PlaceholderActionDefinition placeholder = new PlaceholderActionDefinition(project);
			placeholder.restoreState(config, context);
			actionDefinition = placeholder;
		}

		return actionDefinition;
	}
}

/*
 * Decides whether the component page may be skipped and seeds the default new component name from
 * a resource config.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.WizardContext;

import org.apache.commons.lang.StringUtils;

public class AddEditableResourceToComponentPanelDefaults
{
	private final EditableResourceFactory factory;
	private final Project project;
	
	public AddEditableResourceToComponentPanelDefaults(EditableResourceFactory factory, Project project)  {
		this.factory = factory;
		this.project = project;
	}

	public boolean canBeSkipped(Config resourceConfig, WizardContext context)
	{
		// Given a config, "new" is first set to that resource's display description. The page is
		// then skippable only if that name is not blank and the skip flag is Boolean.TRUE.
		updateDefaultsFromResourceConfig(resourceConfig, context);
		
		String defaultComponentName = (String)context.getAttribute("new");
		
		if (StringUtils.isNotBlank(defaultComponentName) && canAllSubsequentPanelsBeSkipped(context)){
			return true;
		} else{
			return false;
		}
	}
	
	public boolean canAllSubsequentPanelsBeSkipped(WizardContext context) {
		// An absent flag, Boolean.FALSE or a string "true" all give false.
		return Boolean.TRUE.equals(context.getAttribute(AddEditableResourceToComponentPanel.CAN_FINISH_ATTRIBUTE_NAME));	
	}
	
	private void updateDefaultsFromResourceConfig(Config resourceConfig, WizardContext context) {
		// Without a factory or a config, any existing "new" attribute is left as it is.
		if (factory == null || resourceConfig == null) {
			return;
		}
		EditableResource tempResource = factory.create(project, resourceConfig, ResourceDeserialisationContext.createDefaultContext());
		String defaultComponentName = EditableResourceUtils.getDisplayDescription(tempResource);
		context.setAttribute("new", defaultComponentName);

	}
}

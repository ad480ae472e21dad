/*
 * Describes the infrastructure component resource type to the resource framework. It supplies
 * localized description, type and new-item texts, the "General" group and a component icon path,
 * which getIconURL returns unchanged. The title form reuses getDisplayType, so a title always
 * matches the plain type name.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class InfrastructureComponentEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	private static String ICON_PATH = "com/talnoro/ghTester/images/component.png"; //$NON-NLS-1$
	
	
	
	@Override
	public String getDisplayDescription() {
		return GHMessages.InfrastructureComponentEditableResourceDescriptor_configureProperties;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.InfrastructureComponentEditableResourceDescriptor_infraComponent;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.InfrastructureComponentEditableResourceDescriptor_infraComponentNewText;
	}

	@Override
	public String getGroupName() {
		return "General";
	}

	@Override
	public String getIconURL() {
		return ICON_PATH;
	}
}

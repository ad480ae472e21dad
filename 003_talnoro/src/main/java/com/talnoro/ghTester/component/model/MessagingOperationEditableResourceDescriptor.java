/*
 * Describes the messaging operation resource type for display: a localized description, a type
 * name that is also used for titles, new-item text, the fixed group name General, and an icon path
 * on the classpath.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class MessagingOperationEditableResourceDescriptor implements EditableResourceTypeDescriptor{

	public static String ICON_PATH = "com/talnoro/ghTester/images/16x16_operation.png";
	@Override
	public String getDisplayDescription() {
		return GHMessages.MessagingOperationEditableResourceDescriptor_configureProperites;
	}

	@Override
	public String getDisplayType() {
		return GHMessages.MessagingOperationEditableResourceDescriptor_operation;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.MessagingOperationEditableResourceDescriptor_operationNewText;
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

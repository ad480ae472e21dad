/*
 * Supplies fixed display strings, a group name and an icon path for the stub resource type; each
 * getter returns a constant or message, and the title form simply reuses the display type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

/**
 * Editable Resource type descriptor providing the display strings and icon for the stub editable resource.
 *
 */
public class StubEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String ICON = "com/talnoro/ghTester/images/stub.png";
	public static final String DISPLAY_TYPE = GHMessages.StubEditableResourceDescriptor_stub; 



	@Override
	public String getDisplayDescription() {
		return GHMessages.StubEditableResourceDescriptor_useAStub;
	}

	@Override
	public String getDisplayType() {
		return DISPLAY_TYPE;
	}

	@Override
	public String getDisplayTypeForTitle() {
		return getDisplayType();
	}

	@Override
	public String getNewItemText() {
		return GHMessages.StubEditableResourceDescriptor_stubNewText;
	}

	@Override
	public String getGroupName() {
		// Returned as a literal marked non-NLS rather than a message, so the group name is not
		// externalised.
		return "Tests"; //$NON-NLS-1$
	}

	@Override
	public String getIconURL() {
		return ICON;
	}

}

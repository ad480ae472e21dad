/*
 * Supplies the fixed display strings, group name and icon path that describe the identity resource
 * type to the editable-resource framework.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class IdentityEditableResourceDescriptor implements EditableResourceTypeDescriptor {

	public static final String ICON = "com/talnoro/ghTester/images/16x16_identity.png";
	
	private static final String DISPLAY_DESCRIPTION = GHMessages.IdentityEditableResourceDescriptor_careateMain;
	
	@Override
	public String getDisplayDescription() {
		return DISPLAY_DESCRIPTION;
	}
	@Override
	public String getDisplayType() {
		return GHMessages.IdentityEditableResourceDescriptor_identity;
	}
	@Override
	public String getDisplayTypeForTitle(){
		// The title form reuses the plain display type.
		return getDisplayType();
	}
	@Override
	public String getNewItemText(){
		return  GHMessages.IdentityEditableResourceDescriptor_identityNewText;
	}
	
	@Override
	public String getGroupName() {
		// Unlike the other texts, this group name is a fixed literal, not a localised message.
		return "Identities";
	}
	@Override
	public String getIconURL() {
		return ICON;
	}

}

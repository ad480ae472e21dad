/*
 * Describes the identity store resource type for display: a localised description, type name and
 * new-item text, the group it belongs to, and the classpath location of its 16x16 icon.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class IdentityStoreEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    private static final String ICON            = "com/talnoro/ghTester/images/16x16_identitystore.png";
    private static final String DISPLAY_DESCRIPTION = GHMessages.IdentityStoreEditableResourceDescriptor_createAndMainAGroup;

    @Override
    public String getDisplayDescription() {
        return DISPLAY_DESCRIPTION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.IdentityStoreEditableResourceDescriptor_identityStore;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Titles use the type name, so a subclass that overrides getDisplayType, as the logical
        // descriptor does, changes both.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.IdentityStoreEditableResourceDescriptor_identityStoreNewText;
    }

    @Override
    public String getGroupName() {
        return "Identities";
    }

    @Override
    public String getIconURL() {
        return ICON;
    }
}

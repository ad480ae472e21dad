/*
 * Describes the LTPA endpoint resource type for display: localised description, type name and
 * new-item text, the Identities group it shares with the identity store type, and the classpath
 * location of its 16x16 icon.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class LTPAEndpointEditableResourceDescriptor implements EditableResourceTypeDescriptor {

    private static final String ICON            = "com/talnoro/ghTester/images/16x16_ltpaprovider.png";
    private static final String DISPLAY_DESCRIPTION = GHMessages.LTPAEndpointEditableResourceDescriptor_createAndMainEndpoint;

    @Override
    public String getDisplayDescription() {
        return DISPLAY_DESCRIPTION;
    }

    @Override
    public String getDisplayType() {
        return GHMessages.LTPAEndpointEditableResourceDescriptor_identityStore;
    }

    @Override
    public String getDisplayTypeForTitle() {
        // Titles reuse the type name unchanged.
        return getDisplayType();
    }

    @Override
    public String getNewItemText() {
        return GHMessages.LTPAEndpointEditableResourceDescriptor_identityStoreNewText;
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

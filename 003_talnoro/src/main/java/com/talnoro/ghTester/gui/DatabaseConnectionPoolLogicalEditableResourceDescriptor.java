/*
 * Supplies fixed display texts from GHMessages for its resource type, together with the General
 * group and the same icon file as DatabaseConnectionPoolEditableResourceDescriptor.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class DatabaseConnectionPoolLogicalEditableResourceDescriptor implements EditableResourceTypeDescriptor{
    private static final String ICON = "com/talnoro/ghTester/images/16x16_databaseserver.png";

    @Override
    public String getDisplayDescription() { return GHMessages.DatabaseConnectionPoolLogicalEditableResourceDescriptor_defineAndConfigure; }

    @Override
    public String getDisplayType() { return GHMessages.DatabaseConnectionPoolLogicalEditableResourceDescriptor_databaseServer; }

    /**
     * Titles reuse the display type text.
     */
    @Override
    public String getDisplayTypeForTitle() { return getDisplayType(); }

    @Override
    public String getNewItemText() { return GHMessages.DatabaseConnectionPoolLogicalEditableResourceDescriptor_databaseServerNewText; }
    
    @Override
    public String getGroupName() {
        // The group name is a literal rather than a GHMessages text, so it stays the same in every
        // locale.
        return "General"; //$NON-NLS-1$
    }
    
    @Override
    public String getIconURL() { return ICON; }
}

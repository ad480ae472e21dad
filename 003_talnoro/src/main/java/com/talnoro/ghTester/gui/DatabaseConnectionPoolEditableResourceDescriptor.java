/*
 * Supplies fixed display texts from GHMessages, the General group and a database server icon for
 * the database connection pool resource type.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.nls.GHMessages;

public class DatabaseConnectionPoolEditableResourceDescriptor implements EditableResourceTypeDescriptor{
    private static final String ICON = "com/talnoro/ghTester/images/16x16_databaseserver.png";

    @Override
    public String getDisplayDescription() { return GHMessages.DatabaseConnectionPoolEditableResourceDescriptor_denotesADbWithRIT; }

    @Override
    public String getDisplayType() { return GHMessages.DatabaseConnectionPoolEditableResourceDescriptor_database; }

    /**
     * Titles reuse the display type text.
     */
    @Override
    public String getDisplayTypeForTitle() { return getDisplayType(); }

    @Override
    public String getNewItemText() { return  GHMessages.DatabaseConnectionPoolEditableResourceDescriptor_databaseNewText; }
    
    @Override
    public String getGroupName() {
        // Marked non-translatable, unlike the other texts, which come from GHMessages.
        return "General"; //$NON-NLS-1$
    }

    @Override
    public String getIconURL() { return ICON; }
}

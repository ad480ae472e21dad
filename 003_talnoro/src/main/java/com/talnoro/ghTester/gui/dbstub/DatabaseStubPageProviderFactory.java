/*
 * Builds the "Summary" page of a database stub resource editor, showing a summary panel over the
 * editor's resource inside a page provider.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

public class DatabaseStubPageProviderFactory
{
    public String getName()
    {
        return "Summary";
    }

    public PageProvider newInstance( DatabaseStubResourceEditor editor )
    {
        final DatabaseStubResource resource = editor.getResource();
        final DatabaseStubSummaryPanel panel = new DatabaseStubSummaryPanel( resource );
        AbstractResourceViewers.registerResourceChanger( editor, "fieldChanged", panel );
        return new ComponentPageProvider( getName(), panel )
        {
            @Override
            public void applyChanges()
            {
                // Applying the page is handed straight to the panel; the provider adds no work of
                // its own.
                panel.applyChanges();
            }
        };
    }
}

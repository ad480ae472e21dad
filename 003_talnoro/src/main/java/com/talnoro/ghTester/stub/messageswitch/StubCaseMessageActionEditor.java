/*
 * A case message editor for stub input cases. It shows only the store page and wraps the node
 * settings with data-model schema rules. The store tree always uses the STUB_IN columns, the
 * default split proportion is 0.2, and the filtered view model is selected as soon as the store
 * panel is built.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.StoreTreeView;
import com.talnoro.a3.a3utils.DataModelSchemaRulesMessageFieldNodeSettings;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeViewState;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

import java.util.Collections;
import java.util.List;

/**
 * Message Action Editor for configuring Stub input Case parameters.
 *
 */
class StubCaseMessageActionEditor extends CaseMessageActionEditor
{
    /**
     * Create a new editor for the given parent panel.
     *
     * @param parent
     *            The parent panel.
     */
    public StubCaseMessageActionEditor( CaseActionDefinitionEditor parent )
    {
        super( parent );
    }

    @Override
    protected MessageFieldNodeSettings createMessageFieldNodeSettings()
    {
        return new DataModelSchemaRulesMessageFieldNodeSettings( super.createMessageFieldNodeSettings() );
    }

    @Override
    protected List<String> getShownTabs()
    {
        // Restricting the editor to this single tab hides every other message page.
        return Collections.singletonList( MultipageConstants.STORE_PAGE );
    }

    @Override
    protected StoreTreeView createStoreView()
    {
        return new StoreTreeView()
        {
            public MessageModelColumns[] getColumns( boolean advanced )
            {
                // The advanced flag is ignored, so both modes show the same STUB_IN columns.
                return MessageModelColumns.Views.STUB_IN;
            }
        };
    }

    @Override
    protected MessageTreeViewState createMessageTreeViewState()
    {
        return new MessageTreeViewState()
        {
            @Override
            public double getDefaultProportionLocation()
            {
                // Sets the default split position to a fraction of 0.2 of the available space.
                return 0.2;
            }
        };
    }

    @Override
    protected FilteredView createStorePanel()
    {
        // The base class builds the panel first; the filtered view model is then selected on it
        // before it is returned.
        FilteredView panel = super.createStorePanel();

        // Initialise the view with the filtered view model.
        panel.viewSelected(getFilteredViewModel());

        return panel;
    }
}

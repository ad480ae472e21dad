package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Command Bar for the database stub panel
 *
 */
public class DatabaseStubGeneriCommandBar  extends CommandBar{

    private static final long serialVersionUID = 1L;

    /**
     * The edit action
     */
    private final Action edit;

    /**
     * The learn action
     */
    private final Action learnAction;

    /**
     * The add action
     */
    private final Action addAction;

    /**
     * The external edit action
     */
    private final Action externalEditAction;

    /**
     * The delete action
     */
    private final Action deleteAction;

    /**
     * Create a command bar for this resource action.
     *
     * @param resource The resource displayed.
     * @param stubPanel The editing panel.
     */
    public DatabaseStubGeneriCommandBar(DatabaseStubResource resource, DatabaseStubPanel stubPanel) {

        // Kept fixed inside the panel.
        setFloatable(false);

        // Every action except delete gets the resource; delete works on the panel alone.
        edit = new EditAction(resource, stubPanel);
        learnAction = new LearnAction(resource, stubPanel);
        addAction = new AddAction(resource, stubPanel);
        externalEditAction = new ExternalEditAction(resource, stubPanel);
        deleteAction = new DeleteAction(stubPanel);

        // add returns the component made for the action, and the tooltip is set on that component.
        // The order of the add calls gives the order of the buttons.
        JComponent c = add(edit);
        c.setToolTipText(GHMessages.DatabaseStubSummaryPanel_useASpreadsheet);
        c = add(learnAction);
        c.setToolTipText(GHMessages.DatabaseStubSummaryPanel_updateDB);
        c = add(addAction);
        c.setToolTipText(GHMessages.DatabaseStubSummaryPanel_addNewContent);
        c = add(externalEditAction);
        c.setToolTipText(GHMessages.DatabaseStubSummaryPanel_loadThisStub);
        c = add(deleteAction);
        c.setToolTipText(GHMessages.DatabaseStubSummaryPanel_deleteContent);
    }
}

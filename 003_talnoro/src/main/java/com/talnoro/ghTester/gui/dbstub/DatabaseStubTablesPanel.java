/*
 * Builds the Tables tab of the database stub editor: a toolbar above a JTable whose model is
 * filled from the resource's table summary. Five actions (edit, learn, add, external edit, delete)
 * are created against the resource and this panel, put on the toolbar and kept in one list that
 * the popup menu and the double-click handler reuse. A left double-click fires the first action in
 * that list, a popup click shows a menu built from the same list, and the Delete key fires the
 * delete action. Of the four list accessors, only the tables accessor returns a component here,
 * and EditAction reads those nulls to choose its wizard path.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.PopupAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class DatabaseStubTablesPanel extends DatabaseStubPanel {
    private static final long serialVersionUID = 1L;

    public static final String TAB_NAME = GHMessages.DatabaseStubTablesPanel_tables;

    public static final String FIELD_CHANGED = "fieldChanged";

    /**
     * The single instance factory for the Tables tab.
     */
    public static final TablesPanelPageProviderFactory FACTORY = new TablesPanelPageProviderFactory();

    private final TableModel tablesModel;
    private final JTable tables;
    /**
     * Order matters: ClickListener runs actions.get(0) on double-click, so the edit action must
     * stay first in this list.
     */
    private final List<Action> actions = new ArrayList<Action>();

    public DatabaseStubTablesPanel(DatabaseStubResource resource) {
        // One filling column and three rows: the toolbar at preferred height, a 5-pixel gap, then
        // the table taking the rest, which is why the constraints below are "0,0" and "0,2".
        setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL } }));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        CommandBar toolBar = new CommandBar();
        toolBar.setFloatable(false);
        add(toolBar, "0,0");

        // The model is built once from the summary read at construction time.
        tablesModel = new TableModel(resource.getTableSummary());
        tables = new JTable(tablesModel);

        JScrollPane pane = new JScrollPane(tables);
        add(pane, "0,2");

        ClickListener clickListener = new ClickListener();
        tables.addMouseListener(clickListener);

        Action edit = new EditAction(resource, this);
        Action learnAction = new LearnAction(resource, this);
        Action addAction = new AddAction(resource, this);
        Action externalEditAction = new ExternalEditAction(resource, this);
        Action deleteAction = new DeleteAction(this);

        actions.add(edit);
        actions.add(learnAction);
        actions.add(addAction);
        actions.add(externalEditAction);
        actions.add(deleteAction);

        JComponent editButton = toolBar.add(edit);
        editButton.setToolTipText(GHMessages.DatabaseStubTablesPanel_useASpreadsheet);
        JComponent learnButton = toolBar.add(learnAction);
        learnButton.setToolTipText(GHMessages.DatabaseStubTablesPanel_refreshStoredTable);
        JComponent addTableButton = toolBar.add(addAction);
        addTableButton.setToolTipText(GHMessages.DatabaseStubTablesPanel_addANewTable);
        JComponent externalEditButton = toolBar.add(externalEditAction);
        externalEditButton.setToolTipText(GHMessages.DatabaseStubTablesPanel_loadThisStub);
        JComponent deleteButton = toolBar.add(deleteAction);
        deleteButton.setToolTipText(GHMessages.DatabaseStubTablesPanel_deleteSelectedTable);

        // Allow the user to delete the selected table by pressing the Delete key.
        KeyAdapter deleteAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    // Unlike the double-click path, no ActionEvent is built here, so the delete
                    // action is invoked with a null event.
                    deleteAction.actionPerformed(null);
                }
            }
        };
        tables.addKeyListener(deleteAdapter);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void applyChanges() {

    }

    private class ClickListener extends PopupAdapter {
        @Override
        public void mouseClicked(MouseEvent mouseEvent) {
            // Only a left-button double click triggers editing; the event's source is the clicked
            // component, which for this listener is the JTable, so EditAction matches source ==
            // parent.getTables() and takes its quick-edit path.
            if (mouseEvent.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(mouseEvent)) {
                Component component = mouseEvent.getComponent();
                ActionEvent newEvent = new ActionEvent(component, ActionEvent.ACTION_FIRST, null);
                actions.get(0).actionPerformed(newEvent);
            }
        }

        /**
         * The source stays null for any component other than the tables table; for the table,
         * fixSelection runs before the menu is built, so the actions read the adjusted selection.
         */
        protected void popupPressed(MouseEvent e) {
            Component component = e.getComponent();
            DatabaseStubPopupMenu.Source source = null;
            if (component == tables) {
                source = DatabaseStubPopupMenu.Source.TABLES;
                fixSelection(e, tables);
            }
            DatabaseStubPopupMenu menu = new DatabaseStubPopupMenu(actions, source);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public JList getQueries() {
        // A null queries list tells EditAction this tab has no queries; with a non-null tables
        // table its fallback treats the stub as tables-only.
        return null;
    }

    @Override
    public JTable getTables() {
        return tables;
    }

    @Override
    public JTable getSequences() {
        return null;
    }

    @Override
    public JTable getStoredProcedureInvocations() {
        return null;
    }

    public static class TablesPanelPageProviderFactory {
       
        public String getName() {
            return TAB_NAME;
        }

        /**
         * Create a new Tables page for the given editor.
         * 
         * @param editor the owning editor
         * @return a new page provider
         */
        public PageProvider newInstance(final DatabaseStubResourceEditor editor) {
            DatabaseStubResource resource = editor.getResource();
            // Each call builds a fresh panel, so every editor gets its own panel, model and action
            // list.
            final DatabaseStubTablesPanel panel = new DatabaseStubTablesPanel(resource);
            // The panel is registered under FIELD_CHANGED for this editor.
            AbstractResourceViewers.registerResourceChanger(editor, FIELD_CHANGED, panel);
            // The same panel is given for both of the provider's component arguments.
            return new FilterBasePageProvider(getName(), panel, panel) {
                public void onBeforePageDisplayed() {
                    // nothing ... this page tracks the resource and updates itself
                }
            };
        }
    }

}

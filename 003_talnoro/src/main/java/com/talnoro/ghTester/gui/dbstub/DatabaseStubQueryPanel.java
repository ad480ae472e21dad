/*
 * Query tab of the database stub editor: a toolbar above a list of the stub's query summaries,
 * with edit, learn, add, external edit and delete actions offered on both the toolbar and a popup
 * menu. A left-button double-click on the list runs the first action (edit), and the Delete key
 * runs the delete action. This tab exposes only the query list; the table, sequence and stored
 * procedure accessors return null. The nested factory builds the panel for an editor, registers it
 * as a resource changer under FIELD_CHANGED and wraps it in a page provider.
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
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class DatabaseStubQueryPanel extends DatabaseStubPanel {
    private static final long serialVersionUID = 1L;

    public static final String TAB_NAME = GHMessages.DatabaseStubQueryPanel_queries;
    public static final String FIELD_CHANGED = "fieldChanged"; //$NON-NLS-1$
    public static final QueryPanelPageProviderFactory FACTORY = new QueryPanelPageProviderFactory();
    
    private final QueryModel queriesModel;
    private final JList queries;
    /**
     * Order matters: ClickListener runs the action at index 0 on a double-click, so edit must stay
     * first; the whole list also feeds the popup menu.
     */
    private final List<Action> actions = new ArrayList<Action>();

    public DatabaseStubQueryPanel(final DatabaseStubResource resource) {
        // One column filling the width; rows are the toolbar, a 5-pixel gap, then the list filling
        // the remaining height.
        setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.PREFERRED,
                                                                      5,
                                                                      TableLayout.FILL}}));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        CommandBar toolBar = new CommandBar();
        toolBar.setFloatable(false);
        add(toolBar, "0,0"); //$NON-NLS-1$

        // The model is built once, from the query summary taken at construction time.
        queriesModel = new QueryModel(resource.getQuerySummary());
        queries = new JList(queriesModel);
        ListCellRenderer renderer = queries.getCellRenderer();
        // Wraps the list's existing renderer so cells keep their look but also get a tooltip.
        queries.setCellRenderer(new HoverHelpCellRenderer(renderer)); 
        JScrollPane sqlPane = new JScrollPane(queries);
        add(sqlPane, "0,2"); //$NON-NLS-1$

        ClickListener clickListener = new ClickListener();
        queries.addMouseListener(clickListener);

        // Actions
        Action edit = new EditAction(resource,this);
        Action learnAction = new LearnAction(resource, this);
        Action addAction = new AddAction(resource, this);
        Action externalEditAction = new ExternalEditAction(resource, this);
        Action deleteAction = new DeleteAction(this);
        
        actions.add(edit);
        actions.add(learnAction);
        actions.add(addAction);
        actions.add(externalEditAction);
        actions.add(deleteAction);
        
          // Tool bar actions
        JComponent editButton = toolBar.add(edit);
        editButton.setToolTipText(GHMessages.DatabaseStubQueryPanel_useASpreadsheet);
        JComponent learnButton = toolBar.add(learnAction);
        learnButton.setToolTipText(GHMessages.DatabaseStubQueryPanel_useStoredQueries);
        JComponent addTableButton = toolBar.add(addAction);
        addTableButton.setToolTipText(GHMessages.DatabaseStubQueryPanel_addANew);
        JComponent externalEditButton = toolBar.add(externalEditAction);
        externalEditButton.setToolTipText(GHMessages.DatabaseStubQueryPanel_loadThisStub);
        JComponent deleteButton = toolBar.add(deleteAction);
        deleteButton.setToolTipText(GHMessages.DatabaseStubQueryPanel_deleteTheSelectedQueries);
        
        // Key presses on the list that are the Delete key run the delete action directly.
        KeyAdapter deleteAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent arg0) {
                if (arg0.getKeyCode() == KeyEvent.VK_DELETE) {
                    // Called with a null event, so the delete action must not rely on its event
                    // argument.
                    deleteAction.actionPerformed(null);
                }
            }
        };
        queries.addKeyListener(deleteAdapter);
    }

    @Override
    public JComponent getComponent() {
        // The panel is itself the page component.
        return (this);
    }

    @Override
    public void applyChanges() {
        // Nothing to apply
    }

    @Override
    public JList getQueries() {
        return queries;
    }

    @Override
    public JTable getSequences() {
        return null;
    }
    
    @Override
    public JTable getTables() {
        return null;
    }
    
    @Override
	public JTable getStoredProcedureInvocations() {
    	return null;
	}

    private class HoverHelpCellRenderer implements ListCellRenderer {
		private final ListCellRenderer delegate;

		public HoverHelpCellRenderer(ListCellRenderer delegate) {
			this.delegate = delegate;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component result = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The tooltip is the full cell text, set only when the value is a String and the
			// renderer returned a JComponent, so long queries can be read on hover.
			if (result instanceof JComponent && value instanceof String) {
				((JComponent) result).setToolTipText((String) value);
			}
			return result;
		}
	}
    
    private class ClickListener extends PopupAdapter {
        @Override
        public void mouseClicked(final MouseEvent e) {
            // Requires exactly two clicks with the left button; a right-button double-click does
            // not trigger edit.
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                // This is a double-click but not a right-click
                // Simulate an action from the Edit Action
                Component component = e.getComponent();
                ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String) null);
                // Index 0 is the edit action, as added in the constructor.
                actions.get(0).actionPerformed(event);
            }
        }
        @Override
        protected void popupPressed(final MouseEvent e) {
            // If we hit the query list, select the row under the pointer
            DatabaseStubPopupMenu.Source source = null;
            Component component = e.getComponent();
            JList list = queries;
            // For events from any other component, source stays null and the menu is built without
            // a source.
            if (component == list) {
                // A query
                source = DatabaseStubPopupMenu.Source.QUERIES;
                fixSelection(e, list);
            }
            DatabaseStubPopupMenu menu = new DatabaseStubPopupMenu(actions, source);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public static class QueryPanelPageProviderFactory {

        public String getName() {
            return DatabaseStubQueryPanel.TAB_NAME;
        }

        public PageProvider newInstance(final DatabaseStubResourceEditor editor) {
            DatabaseStubResource resource = editor.getResource();
            final DatabaseStubQueryPanel panel = new DatabaseStubQueryPanel(resource);

            AbstractResourceViewers.registerResourceChanger(editor, DatabaseStubQueryPanel.FIELD_CHANGED, panel);
            
            // The same panel is passed for both provider arguments.
            return (new FilterBasePageProvider(getName(), panel, panel));
        }
    }}

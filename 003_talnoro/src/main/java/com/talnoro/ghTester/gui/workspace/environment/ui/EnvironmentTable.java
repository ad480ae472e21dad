package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.AbstractEnvironmentEditorAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.ChangeSelectedVisibleAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.CloneAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.CreateNewAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.DeleteAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.editor.UseEnvironmentAction;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table over an EnvironmentTableModel with a fixed-width visibility check-box column and a name
 * column. Name cells turn the model's environment ID into a name and appear disabled for
 * environments marked for deletion. Check boxes are disabled in row 0 and for deleted
 * environments. A left double-click toggles the visibility of the selected environment unless it
 * is the default or in use. A popup trigger builds a context menu of editor actions that share
 * this table, the editor and the project.
 */
public class EnvironmentTable extends JTable {
	
	private final WorkspaceEnvironmentsEditor m_manager;
	private final Project m_project;
	
	public EnvironmentTable(EnvironmentTableModel model, WorkspaceEnvironmentsEditor manager, Project project) {
		super(model);
		m_manager = manager;
		m_project = project;
		
        // Renderers are chosen by the model's column class: Boolean for column 0 and String for
        // column 1.
        setDefaultRenderer(String.class, new EnvironmentNameRenderer(model));
        setDefaultRenderer(Boolean.class, new EnvironmentCheckBoxRenderer(model));
        addMouseListener(new EnvironmentTableMouseAdapter());
        
        // column sizing
        getColumnModel().getColumn(0).setMinWidth(80);
        // Equal minimum and maximum widths fix the visibility column at 80 pixels.
        getColumnModel().getColumn(0).setMaxWidth(80);
        getColumnModel().getColumn(1).setMinWidth(150);
        
        // stop column reordering
        getTableHeader().setReorderingAllowed(false);
     }
	
	/**
	 * Stretches to the viewport only when the viewport is wider than the table's preferred width.
	 * For example, with a viewport of 300 and a preferred width of 250 it returns true; with a
	 * viewport of 200 it returns false, so the table keeps 250 and scrolls. It always returns
	 * false when auto-resize is off.
	 */
	@Override
    public boolean getScrollableTracksViewportWidth() {
        if (autoResizeMode != AUTO_RESIZE_OFF) {
            if (getParent() instanceof JViewport) {
                return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
            }
        }
        return false;
    }

	@Override
    public EnvironmentTableModel getModel() {
    	return (EnvironmentTableModel) super.getModel();
    }
    
    /**
     * Uses the selected view row indices directly as model rows, in the order getSelectedRows
     * returns them.
     */
    public List<EnvironmentObject> getSelectedEnvironments() {
    	List<EnvironmentObject> ret = new ArrayList<EnvironmentObject>(getSelectedRowCount());
    	for (int row : getSelectedRows()) {
    		ret.add(getModel().getEnvironment(row));
    	}
    	return ret;
    }
    
    /**
     * Returns null when nothing is selected, or when the selected row index is not below the
     * model's row count.
     */
    public EnvironmentObject getSelectedEnvironment() {
    	int row = getSelectedRow();
    	if (row == -1 ) {
    		return null;
    	}
    	
    	if (row < getModel().getRowCount()) {
    		return getModel().getEnvironment(row);
    	}
    	
    	return null;
    }
	
	
	private static class EnvironmentNameRenderer extends DefaultTableCellRenderer {
		private final EnvironmentTableModel m_model;

		public EnvironmentNameRenderer(EnvironmentTableModel model) {
			m_model = model;
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// value is the environment ID returned by the model for column 1. It is replaced by
			// the name before the default rendering, and environments marked for deletion appear
			// disabled.
			if (value != null) {
				EnvironmentObject e = m_model.getEnvironment((String) value);
				value = e.getName();
				setEnabled(!e.isSetForRemoval());
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * A single component serves every cell, so each call resets the colours, border, enabled state
	 * and check state.
	 */
	private static class EnvironmentCheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		private final EnvironmentTableModel m_model;
		public EnvironmentCheckBoxRenderer(EnvironmentTableModel model) {
			m_model = model;
			setHorizontalAlignment(JCheckBox.CENTER);
		}
		
		@Override
	    public Component getTableCellRendererComponent(JTable table, Object value, 
	            boolean isSelected, boolean hasFocus, int row, int column) {
	        if (isSelected) {
	            setForeground(table.getSelectionForeground());
	            setBackground(table.getSelectionBackground());
	        } else {
	            setForeground(table.getForeground());
	            setBackground(table.getBackground());
	        }
	        if (hasFocus) {
	            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	        } else {
	            setBorder(new EmptyBorder(1, 1, 1, 1));
	        }
		
			// Row 0 is never enabled. Because the model sorts the default environment first, that
			// row holds the default environment when one exists. This matches the model's
			// isCellEditable rule.
			boolean enabled = !(row == 0 ||  m_model.getEnvironment(row).isSetForRemoval());
			setEnabled(enabled);
			
			// A null value is shown unchecked.
			boolean isSelectedCheckBox = (value != null && ((Boolean) value).booleanValue());
			setSelected(isSelectedCheckBox);
			
	        return this;	        
		}
	}
	
	private class EnvironmentTableMouseAdapter extends MouseAdapter {
    	@Override 
        public void mouseClicked(MouseEvent e) {
    		super.mouseClicked(e);
    		// Changes visibility directly on the object without going through setValueAt, so no
    		// table event fires; repaint() is what refreshes the check box.
    		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
    			EnvironmentObject env = getModel().getEnvironment(getSelectedRow());
    			if (!env.isDefault() && !env.isInUse()) 
    				env.setVisible(!env.isVisible());
    			
    			repaint();
    		}
        }
    	
    	@Override
        public void mouseReleased(MouseEvent e) {
        	super.mouseReleased(e);
            // A popup on a row that is not selected replaces the selection with that row, so the
            // actions act on the clicked row. A popup on a row that is already selected keeps a
            // multi-row selection.
            if ( e.isPopupTrigger() ) {
            	int row = rowAtPoint(e.getPoint());
            	if (!isRowSelected(row)) {
            		getSelectionModel().setSelectionInterval(row, row);
            	}
            	// A new menu is built on every trigger so each action's enabled state reflects the
            	// current selection.
            	JPopupMenu menu = new JPopupMenu();
            	X_buildMenu(menu, e.getComponent());
            	menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
        private void X_buildMenu(JPopupMenu menu, Component component) {
        	AbstractEnvironmentEditorAction newAction = new CreateNewAction(m_manager);
        	AbstractEnvironmentEditorAction cloneAction = new CloneAction(EnvironmentTable.this, m_manager);
        	AbstractEnvironmentEditorAction deleteAction = new DeleteAction(EnvironmentTable.this, m_manager.getBaseEnvironmentID());
        	AbstractEnvironmentEditorAction useAction = new UseEnvironmentAction(EnvironmentTable.this, m_project, m_manager);
        	AbstractEnvironmentEditorAction showAction = new ChangeSelectedVisibleAction(EnvironmentTable.this, m_manager.getBaseEnvironmentID(), ChangeSelectedVisibleAction.TYPE.Show);
        	AbstractEnvironmentEditorAction hideAction = new ChangeSelectedVisibleAction(EnvironmentTable.this, m_manager.getBaseEnvironmentID(), ChangeSelectedVisibleAction.TYPE.Hide);
        	
        	menu.add(X_createMenuItem(newAction));
        	menu.add(X_createMenuItem(cloneAction));
        	menu.add(X_createMenuItem(deleteAction));
        	menu.add(X_createMenuItem(useAction));
        	menu.addSeparator();
        	menu.add(X_createMenuItem(showAction));
        	menu.add(X_createMenuItem(hideAction));
        }
        
        private JMenuItem X_createMenuItem(AbstractEnvironmentEditorAction action) {
        	JMenuItem deactivate = new JMenuItem(action);
        	// The enabled state is read once, when the menu item is created.
        	deactivate.setEnabled(action.shouldEnable());
        	
        	return deactivate;
        }
    }
}

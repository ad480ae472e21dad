/*
 * Swing table over a MonitorStateTableModel that maps each row to an id and turns user actions
 * into callbacks carrying those ids. Renderers for Boolean, Color and String cells are wrapped so
 * every cell's tooltip is the row id's display path, and String cells also show an icon looked up
 * for the id in the project. A mouse release on model column 0 notifies enable-toggled listeners,
 * and each selection change notifies monitor-selected listeners. Edit and delete actions installed
 * later through setters are bound to Enter, Delete and double-click, and are exposed to guides
 * under fixed keys.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EnableToggledListener;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MonitorSelectedListener;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleContainer;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.swing.ToolTipTableCellRenderer;
import com.talnoro.utils.genericGUI.ColorChooserButton;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class MonitorStateTable extends JTable  implements GuideAccessibleContainer{
	
	private final List<EnableToggledListener> m_enableToggledListeners = new ArrayList<EnableToggledListener>();
	private final List<MonitorSelectedListener> monitorSelectedListeners = new ArrayList<MonitorSelectedListener>();
	
	
	public MonitorStateTable(final MonitorStateTableModel model, MonitorStateModelIdProperties props, final Project project) {
		super(model);
		// One generator is shared by all three wrapped renderers, so tooltip text depends only on
		// the row.
		ToolTipTableCellRenderer.ToolTipGenerator generator = new Generator(model, props);
		
		// make sure the tool tips get generated on everything, including bools and colours
		setDefaultRenderer(Boolean.class, new ToolTipTableCellRenderer(generator, getDefaultRenderer(Boolean.class)));
		// Colour cells are drawn as a colour chooser button instead of the default renderer's
		// text.
		setDefaultRenderer(Color.class, new ToolTipTableCellRenderer(generator, new ColourRenderer()));
		
		// The renderer is bound to view column 1 as it stands at construction; the icon provider
		// resolves the row's id on every call, so icons follow the current model contents.
		final RightAlignCellRenderer rightAlignCellRenderer = new RightAlignCellRenderer(getColumnModel().getColumn(1), false, new RightAlignCellRenderer.IconProvider() {

			@Override
			public Icon get(int row) {
				return LogicalComponentUtils.getIcon((model.getIdForRow(row)), project );
			}} ) {
			
		};
		setDefaultRenderer(String.class, new ToolTipTableCellRenderer(generator, rightAlignCellRenderer));
		
		// Both listeners are attached once here; edit and delete handling is added later through
		// setEditAction and setDeleteAction.
		X_addMouseListenerForEnabled();
		addSelectionListener();
		setRowHeight(20);
	}
	
	/**
	 * A single button instance is reused for every colour cell: each call only sets its colour and
	 * ignores selection and focus, and the cast requires the cell value to be a Color.
	 */
	private class ColourRenderer extends DefaultTableCellRenderer {
		
		private final ColorChooserButton m_button = new ColorChooserButton(Color.WHITE, true);

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			m_button.setSelectedColor((Color)value);
			return m_button;
		}
	}
	
	
	/**
	 * Returns the selected rows' ids in ascending row order; an empty selection yields an empty
	 * array.
	 */
	public String[] getSelectedIds() {
		List<String> ids = new ArrayList<String>();
		MonitorStateTableModel model = (MonitorStateTableModel)getModel();
		
		for (int row : getSelectedRows()) {
			ids.add(model.getIdForRow(row));
		}
		return ids.toArray(new String[ids.size()]);
	}
	
	public void addEnableToggledListener(EnableToggledListener l) {
		synchronized (m_enableToggledListeners) {
			m_enableToggledListeners.add(l);
		}
	}
	
	public void removeEnableToggledListener(EnableToggledListener l) {
		synchronized (m_enableToggledListeners) {
			m_enableToggledListeners.remove(l);
		}
	}
	
	public void addMonitorSelectedListener(MonitorSelectedListener l){
		synchronized(m_enableToggledListeners){
			monitorSelectedListeners.add(l);
		}
	}
	
	public void removeMonitorSelectedListener(MonitorSelectedListener l){
		synchronized(m_enableToggledListeners){
			monitorSelectedListeners.remove(l);
		}
	}
	
	/**
	 * Notifies each enable-toggled listener with the id while holding the list's lock.
	 */
	private void X_fireEnableToggled(String id) {
		synchronized(m_enableToggledListeners) {
			for(EnableToggledListener l : m_enableToggledListeners) {
				l.enableToggled(id);
			}
		}
	}

	
	/**
	 * rowAtPoint and columnAtPoint return -1 outside any cell, which the guard skips; converting
	 * to the model index keeps the check on column 0 even after columns are reordered.
	 */
	private void X_addMouseListenerForEnabled() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				int row = rowAtPoint(e.getPoint());
				if (col >= 0 && row >= 0 ) {
					if (convertColumnIndexToModel(col) == 0) {
						
						
						X_fireEnableToggled( ((MonitorStateTableModel)getModel()).getIdForRow(row));
					}
				}
			}
		});
	}
	
	/**
	 * Every selection event, including ones fired while the selection is still adjusting, sends
	 * listeners the full current list of selected ids rather than the changed range.
	 */
	private void addSelectionListener() {
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				synchronized(monitorSelectedListeners){
					List<String> selectedIDs = Arrays.asList(getSelectedIds());
					for(MonitorSelectedListener listener : monitorSelectedListeners){
						listener.selectionChanged(selectedIDs);
					}
				}
			}
		});
	}
	
	/**
	 * Enter runs the action with the key event only when exactly one row is selected; a left
	 * double-click with exactly one selected row runs it without an event.
	 */
	public void setEditAction(final IAction edit) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
		// The key "edit monitor" is also looked up by registerGuideAccessibles, so the two strings
		// must match.
		getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, "edit monitor");
		getActionMap().put("edit monitor", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getSelectedRowCount() == 1) {
					edit.runWithEvent(e);
				}
			}
		});
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && getSelectedRowCount() == 1) {
					edit.run();
				}
			}
		});
	}
	
	/**
	 * Delete runs the action with any number of selected rows, including none.
	 */
	public void setDeleteAction(final IAction deleteAction) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
		// The key "delete selection" must match the lookup in registerGuideAccessibles.
		getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, "delete selection");
		getActionMap().put("delete selection", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteAction.runWithEvent(e);
			}
		});
	}
	
	private static class Generator implements ToolTipTableCellRenderer.ToolTipGenerator {
		MonitorStateTableModel tableModel;
		MonitorStateModelIdProperties props;
		Generator(MonitorStateTableModel tableModel, MonitorStateModelIdProperties props) {
			this.tableModel = tableModel;
			this.props = props;
		}
		@Override
		public String generate(int row) {
			return props.getDispayPath(tableModel.getIdForRow(row));
		}
		
	}

	/**
	 * Registers only actions already present in the action map, so guides see edit or delete only
	 * if the matching setter ran before this call.
	 */
	@Override
	public void registerGuideAccessibles(RegistrationContext context) {
		Action deleteAction = getActionMap().get("delete selection");
		if(deleteAction != null){
			context.register("deleteselected", new GuideAccessible(deleteAction));
		}
		Action editAction = getActionMap().get("edit monitor");
		if(editAction != null){
			context.register("editselected", new GuideAccessible(editAction));
		}
	}
	
}

/*
 * JTable for a data-drive grid whose model column 0 holds tag-aware text and whose other columns
 * each stand for a project resource. A DataDriveTableModel given to setModel is wrapped in a
 * TableSorter, so code reaches the raw model through getDataDriveTableModel and converts view
 * indexes to model ones. When the model is set, and on each event from the raw model, columns get
 * their renderers and editors and are packed. Editing a resource column fills its combo box from
 * that test's input tags. A header popup opens the column's resource, Ctrl+V and a table popup
 * paste, and column widths are saved as a string.
 */
package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.component.ui.actions.SingleResourceSelection;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.tags.gui.components.TagAwareCellRenderer;
import com.talnoro.tags.user.UserTag;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.TransferActionListener;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.table.JTableUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table subclass added to support scrollify if there is space, and rendering
 * column information.
 */
public class DataDriveTable extends JTable implements SerialisableComponent {

	private final Project m_project;
	/**
	 * Tag store over the project, shared by the editor and the renderer of model column 0.
	 */
	private final TagDataStore m_store;

	public DataDriveTable(IWorkbenchWindow window, Project project) {
		super();

		m_project = project;

		m_store = new ProjectTagDataStore(m_project);

		// The header renderer casts the table to DataDriveTable when choosing icons, so it only
		// works here.
		getTableHeader().setDefaultRenderer(new DataDriveHeaderRenderer(getTableHeader()));
		getTableHeader().addMouseListener(new HeaderMenuMouseListener(window));

		// Drops land on an existing cell instead of inserting rows between them.
		setDropMode(DropMode.ON);
		setTransferHandler(new DataDriveTableTransferHandler());

		X_installMappings();
		X_addListners();
	}

	/**
	 * Returns the raw model, the model a TableSorter wraps (cast without a check), or null. isTest
	 * and the combo-box code need a non-null result.
	 */
	public DataDriveTableModel getDataDriveTableModel() {
		TableModel model = getModel();
		if (model instanceof DataDriveTableModel) {
			return (DataDriveTableModel) model;
		}
		if (model instanceof TableSorter) {
			return (DataDriveTableModel) ((TableSorter) model).getTableModel();
		}
		return null;
	}

	/**
	 * column is a model index; the result is true only when the application model reports
	 * "test_resource" for the column's resource, and false when there is no resource.
	 */
	public boolean isTest(int column) {
		ResourceReference resource = getDataDriveTableModel().getResource(column);
		if (resource != null) {
			return "test_resource".equals(m_project.getApplicationModel().getItemType(resource.getResourceID()));
		}
		return false;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);

		// Only events whose source is the raw model rebuild the columns, not events from a wrapper
		// such as the sorter.
		if (e.getSource() instanceof DataDriveTableModel) {
			X_setupColumns();
		}
	}

	@Override
	public void setModel(TableModel dataModel) {
		if (dataModel instanceof DataDriveTableModel) {
			TableSorter sorter = new TableSorter(dataModel, true);
			super.setModel(sorter);
			// Widths are reset before the sort is applied and before the sorter is attached to the
			// header.
			JTableUtils.resetColumnWidths(this);
			// Initial sort is on column 0, ASCENDING. The sorter is attached to the header
			// after the widths are reset.
			sorter.setSortingStatus(0, TableSorter.ASCENDING);
			sorter.setTableHeader(getTableHeader());
		}
		else {
			super.setModel(dataModel);
		}

		// Runs for every model, wrapped or not, so columns are configured right after each model
		// change.
		X_setupColumns();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {

		// The table fills the viewport only while auto-resize is on and the viewport is wider than
		// its preferred width. With an 800-pixel viewport and a 600-pixel table this returns true
		// and the columns stretch. With a 500-pixel viewport it returns false, so the scroll pane
		// scrolls sideways.
		if (autoResizeMode != JTable.AUTO_RESIZE_OFF && getParent() instanceof JViewport) {
			if (((JViewport) getParent()).getWidth() > getPreferredSize().width) {
				return true;
			}
			return false;
		}

		return false;
	}

	private void X_setupColumns() {
		if (getColumnModel().getColumnCount() != 0) {
			// getColumn takes a view index, so model column 0 is mapped to its current view
			// position.
			TableColumn column = getColumnModel().getColumn(convertColumnIndexToView(0));
			column.setCellEditor(new TagAwareCellEditor(new ScrollingTagAwareTextField(m_store)));
			column.setCellRenderer(new TagAwareCellRenderer(m_store));
			GeneralGUIUtils.packColumn(this, column, 3, -1);
		}

		// Loops over model indexes 1 to count-1, each mapped to its view column. This assumes the
		// column model holds one column per model column.
		for (int col = 1; col < getColumnModel().getColumnCount(); col++) {
			TableColumn column = getColumnModel().getColumn(convertColumnIndexToView(col));
			column.setCellRenderer(new DataDriveTableCellRenderer());
			column.setCellEditor(new DataDriveTagCellEditor());

			GeneralGUIUtils.packColumn(this, column, 3, -1);
		}

		// Row height is set after all renderers are installed, so it fits the tallest cell
		// component.
		JTableUtils.resizeRowHeightForMaxComponent(this);

	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		int modelColumn = convertColumnIndexToModel(column);
		// Only resource columns use a combo editor. The cast relies on X_setupColumns having
		// installed a DataDriveTagCellEditor there. The value is read through the sorter, which
		// JTable's view row indexes directly.
		if (modelColumn != 0) {
			JComboBox comboBox = ((DataDriveTagCellEditor) editor).getComboBox();
			String currentSelection = (String) getModel().getValueAt(row, modelColumn);
			comboBox.setModel(X_getComboBoxModel(modelColumn, currentSelection));
			comboBox.setSelectedItem(currentSelection);
		}
		return super.prepareEditor(editor, row, column);
	}

	/**
	 * Builds the choices as "" followed by each input tag name of a TestDefinition resource that
	 * getTagNames does not list for the column. The current selection is first removed from that
	 * list so it stays selectable. Example: inputs a, b, c, listed [a, b] and current a give "",
	 * a, c.
	 */
	private ComboBoxModel X_getComboBoxModel(int col, String currentSelection) {
		DataDriveTableModel model = getDataDriveTableModel();
		ResourceReference ref = model.getResource(col);
		// Requires a resource reference for col, since ref is used unchecked.
		EditableResource res = m_project.getApplicationModel().getEditableResource(ref.getResourceID());
		DefaultComboBoxModel tagModel = new DefaultComboBoxModel();
		List<String> tagNames = model.getTagNames(col);

		if (tagNames != null && tagNames.contains(currentSelection)) {
			tagNames.remove(currentSelection);
		}

		tagModel.addElement("");

		if (res != null && res instanceof TestDefinition) {
			TestDefinition test = (TestDefinition) res;
			for (UserTag tag : test.getTagDataStore().getInputTags()) {
				String name = tag.getName();
				if (tagNames != null && tagNames.contains(name)) {
					continue;
				}
				tagModel.addElement(name);
			}

			return tagModel;
		}

		// Any other resource, or none, yields a model holding only the empty entry.
		return tagModel;
	}

	private void X_installMappings() {
		// bind the portable Ctrl+V keystroke to the paste action
		ActionMap map = getActionMap();
		// The action is stored under its own name so that the input-map binding below resolves to
		// TransferHandler's paste, which uses the table's transfer handler.
		map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
		InputMap imap = getInputMap();
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlMask()), TransferHandler.getPasteAction().getValue(Action.NAME));
	}

	private void X_addListners() {
		PopupAdapter.addPopupListener(this, new PopupAdapter() {

			@Override
			public void popupPressed(MouseEvent e) {
				JMenu menu = new JMenu();

				JMenuItem menuItem = new JMenuItem("Paste");
				menuItem.setIcon(ImageRegistry.getImage(SharedImages.PASTE));
				menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlMask()));
				// The item carries the same action name as the keystroke binding and hands it to
				// the shared TransferActionListener.
				menuItem.setActionCommand((String) TransferHandler.getPasteAction().getValue(Action.NAME));
				menuItem.addActionListener(TransferActionListener.getInstance());

				menu.add(menuItem);

				if (menu.getItemCount() != 0) {
					menu.getPopupMenu().show(DataDriveTable.this, e.getX(), e.getY());
				}
			}
		});
	}


	/**
	 * On a header popup trigger over a resource column, shows a menu with an Open action for that
	 * column's resource.
	 */
	private static class HeaderMenuMouseListener extends MouseAdapter {

		private final IWorkbenchWindow m_window;

		public HeaderMenuMouseListener(IWorkbenchWindow window) {
			super();
			this.m_window = window;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// The popup trigger is checked only on mouse release.
			if (e.isPopupTrigger() && e.getComponent() instanceof JTableHeader) {
				X_showMenu((JTableHeader) e.getComponent(), e.getPoint());
			}
		}

		private void X_showMenu(JTableHeader header, Point p) {
			String resourceID = X_getResourceID(header, p);
			if (resourceID != null) {
				JMenu menu = new JMenu();
				menu.add(IActions.adapt(new JMenuItem(), new OpenAction(m_window, new SingleResourceSelection(resourceID), true)));

				JPopupMenu popupMenu = menu.getPopupMenu();
				popupMenu.show(header, p.x, p.y);
			}
		}

		private String X_getResourceID(JTableHeader header, Point p) {
			int viewColumn = header.columnAtPoint(p);
			int column = header.getTable().convertColumnIndexToModel(viewColumn);
			// Column 0 and clicks outside every column give null: columnAtPoint returns -1 there,
			// and convertColumnIndexToModel passes -1 through.
			if (column > 0 && header.getTable() instanceof DataDriveTable) {
				DataDriveTable ddTable = (DataDriveTable) header.getTable();
				DataDriveTableModel model = ddTable.getDataDriveTableModel();
				ResourceReference ref = model.getResource(column);
				if (ref != null) {
					return ref.getResourceID();
				}
			}
			return null;
		}
	}

	// -- Serialisable

	@Override
	public void restoreInternalState(String data) {
		// Restores the column state from a string made by serialiseInternalState, using
		// GeneralGUIUtils' format.
		GeneralGUIUtils.restoreColumns(this, data);
	}

	@Override
	public String serialiseInternalState() {
		// Saves the column widths as a string built by GeneralGUIUtils.
		return GeneralGUIUtils.getColumnWidthsAsString(this);
	}
}

/*
 * A Swing table that shows an SQLSelectDataModel through an SQLSelectTableModel and can open a
 * separate editor window for the field node behind a cell or a column header. Open editor windows
 * are kept in a map keyed by coordinates, where row -1 marks a column, so asking again for the
 * same coordinates brings the existing window forward. A window listener removes the entry when
 * its window closes and, if it was closed with OK, sends update events to both the Swing model and
 * the data model. Column widths are recomputed from the header renderers at construction and after
 * every table change.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class SQLSelectTable extends JTable {

    public enum TableCellEditingStrategy {HEADER, CELL}

    /**
     * Each constant pairs the tab the editor window opens on with an int field action type and a
     * display label; the chosen constant also goes to the cell renderer.
     */
    public enum SQLSelectEditorPrefs {
        ASSERT(FieldActionCategory.VALIDATE, 1, GHMessages.SQLSelectTable_assert),
        STORE(FieldActionCategory.STORE, 2, GHMessages.SQLSelectTable_store),
        ALL(FieldActionCategory.VALIDATE, -1, GHMessages.SQLSelectTable_field);

        private final FieldActionCategory m_initialEditorTab;
        private final int m_fieldActionType;
        private final String m_label;

        private SQLSelectEditorPrefs(FieldActionCategory initialEditorTab, int fieldActionType, String label) {
            m_initialEditorTab = initialEditorTab;
            m_fieldActionType = fieldActionType;
            m_label = label;
        }

        public FieldActionCategory getInitialEditorTab() {
            return m_initialEditorTab;
        }

        public int getFieldActionType() {
            return m_fieldActionType;
        }

        public String getLabel() {
            return m_label;
        }
    }

	private final SQLSelectEditorPrefs m_editorPrefs;
	private final TagDataStore m_tagDataStore;

    /**
     * Holds at most one open editor window per coordinates; entries are added when a window opens
     * and removed when it closes, so cellsBeingEdited is true while any window is open.
     */
    private final HashMap<CellEditorCoords, TableCellEditorFrame> m_editors = new HashMap<CellEditorCoords, TableCellEditorFrame>();
    private final TaggedFilePathUtils.BaseDirectory m_baseDirectory;

	/**
	 * enableEdit is passed to the table model and also decides whether TableCell values get an
	 * in-place text field editor.
	 */
	public SQLSelectTable(SQLSelectDataModel model, TagDataStore tds, boolean enableEdit, SQLSelectEditorPrefs editorPrefs, TaggedFilePathUtils.BaseDirectory baseDirectory) {
		super(new SQLSelectTableModel(model, enableEdit));

		m_tagDataStore = tds;
		m_editorPrefs = editorPrefs;
		m_baseDirectory = baseDirectory;
		
		setCellSelectionEnabled(true);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setSize(400, 300);
		setVisible(true);

		// don't change order
		getTableHeader().setReorderingAllowed(false);
		// Registering for Object.class makes this renderer the fallback for every column class
		// that has no renderer of its own.
		setDefaultRenderer(Object.class, new SqlTableCellRenderer(m_editorPrefs, (SQLSelectTableModel)getModel()));
		if(enableEdit) {
			setDefaultEditor(TableCell.class, new DefaultCellEditor(new JTextField()));
		}
		updateColumnWidths();
	}

    /**
     * Only the header is measured: the width is the header component's preferred width plus the
     * intercell spacing, so a 80 px header with 1 px spacing gives 81, and wider cell values are
     * not taken into account.
     */
    private void updateColumnWidths() {
		for (int columnIndex = 0; columnIndex < getColumnModel().getColumnCount(); columnIndex++) {
		    TableColumn tableColumn = getColumnModel().getColumn(columnIndex);

		    TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		    if (renderer == null) {
		        renderer = getTableHeader().getDefaultRenderer();
		    }

		    Component rendererComponent = renderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, columnIndex);
		    tableColumn.setPreferredWidth(rendererComponent.getPreferredSize().width + getIntercellSpacing().width);
		}
    }

    /**
     * With auto-resize off, the table stretches to the viewport only while its preferred width is
     * smaller than its parent; otherwise it keeps its width and scrolls horizontally.
     */
    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        if ( getPreferredSize().width < getParent().getWidth() )
            return true;

        return false;
    }

    public boolean cellsBeingEdited() {
        if(m_editors.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Launch a {@link TableCellEditorFrame} to edit the cell at the given coords
     * @param row
     * @param column
     */
    public void editCell(int row, int column) {
        SQLSelectDataModel model = ((SQLSelectTableModel)getModel()).getModel();
        // The data model takes the column first and the row second, the same order
        // CellEditorCoords uses.
        TableCell cell = model.getTableCell(column, row);
        CellEditorCoords coords = new CellEditorCoords(column, row);

        X_launchEditorFrame(model, cell.getCellValidationNode(), coords, false);
    }

    /**
     * Launch a {@link TableCellEditorFrame} to edit the column at the given column index
     * @param column
     */
    public void editColumn(int column) {
        // The view column index is used directly as the model index; this holds because header
        // reordering is disabled in the constructor.
        SQLSelectDataModel model = ((SQLSelectTableModel)getModel()).getModel();

        CellEditorCoords coords = new CellEditorCoords(column, -1);

        com.talnoro.ghTester.resources.sql.TableColumn tableColumn = model.getColumn(column);
        X_launchEditorFrame(model, tableColumn.getColumnValidationNode(), coords, true);
    }

    private void X_launchEditorFrame(SQLSelectDataModel model, MessageFieldNode node, CellEditorCoords coords, boolean showName) {
        // Cannot edit empty case
        if(node != null) {
            // Brings existing editor to front if one exists
            if(m_editors.containsKey(coords)) {
                m_editors.get(coords).toFront();
            } else {
                // The window is stored in the map and given its listener before it is shown, so
                // closing it always clears its entry.
                TableCellEditorFrame frame = new TableCellEditorFrame(this, node, model.getColumn(coords.getColumn()), coords, m_tagDataStore, m_editorPrefs.getInitialEditorTab(), showName, m_baseDirectory);
                m_editors.put(coords, frame);
                frame.addWindowListener(new EditorFrameListener(frame));
                GeneralGUIUtils.setWindowSize(frame, ScreenProportion.THIRD, ScreenProportion.HALF);
                frame.setVisible(true); // launch so user can edit data
            }
        }
    }

    private class EditorFrameListener extends WindowAdapter {
        private final TableCellEditorFrame m_editorFrame;

        public EditorFrameListener(TableCellEditorFrame frame) {
            this.m_editorFrame = frame;
        }

        @Override
        public void windowClosed(WindowEvent e) {
            CellEditorCoords coords = m_editorFrame.getCoords();
            // If ok, update
            if(m_editorFrame.getOption() == JOptionPane.OK_OPTION) {
                SQLSelectTableModel selectTableModel = (SQLSelectTableModel)getModel();
                SQLSelectDataModel model = selectTableModel.getModel();

                // If editing column name
                if(coords.getRow() == -1) {
                    // A column edit can change the header text, so the header is resized and
                    // repainted before the data model is told.
                    getTableHeader().resizeAndRepaint();
                    model.fireColumnUpdated();
                } else {
                    ((SQLSelectTableModel)getModel()).fireTableCellUpdated(coords.getRow(), coords.getColumn());
                    model.fireCellUpdated();
                }
            }
            // Removed whatever the chosen option, so a cancelled window also frees the coordinates
            // for a new editor.
            m_editors.remove(coords);
        }
    }


    /**
     * A value key for the editor map: equals and hashCode both use column and row, so a freshly
     * built instance finds an existing window.
     */
    static public class CellEditorCoords {
        private final int m_column;
        private final int m_row;
        public CellEditorCoords(int column, int row) {
            this.m_column = column;
            this.m_row = row;
        }

        public int getColumn() {
            return this.m_column;
        }

        public int getRow() {
            return this.m_row;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof CellEditorCoords)) {
                return false;
            } else {
                if(this.m_column == ((CellEditorCoords)obj).m_column && this.m_row == ((CellEditorCoords)obj).m_row) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        public int hashCode() {
            // For column 2 and row 3: 1 * 31 + 2 = 33, then 33 * 31 + 3 = 1026, since an Integer's
            // hash is its own value.
            int hash = 1;
            hash = hash * 31 + Integer.valueOf(this.m_column).hashCode();
            hash = hash * 31 + Integer.valueOf(this.m_row).hashCode();
            return hash;
        }

        @Override
        public String toString() {
            return new StringBuilder("Coords: ").append(m_column).append(":").append(m_row).toString();
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // The superclass runs first so a structure change rebuilds the columns before their widths
        // are measured.
        super.tableChanged(e);

        // If header exists, update widths
        if (getTableHeader() != null) {
            updateColumnWidths();
        }
    }

}

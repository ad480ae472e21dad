/*
 * JTable over an EntryTableModel that marks rows beyond a maximum count as invalid, painting them
 * red and giving them a different tooltip. Subclasses customise this through isValidRow, the two
 * tooltip hooks and setUpColumnModel. The constructor calls setUpColumnModel once to install
 * header tooltips, a name editor that rejects duplicate or badly sized names, and a single-line
 * value editor backed by FunctionValueEditor. addEntry and deleteSeletedEntry stop any running
 * edit before changing the model, then move the selection so a row stays selected.
 */
package com.talnoro.ghTester.gui.actions.logmeasurement;

import com.talnoro.ghTester.gui.FunctionValueEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.ColumnHeaderToolTips;
import com.talnoro.utils.gui.ErrorTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table for editing a list of name/value entries.  Provides add and delete
 * operations as well as column editors and tool-tips.
 *
 */
public class EntryTable<T extends Entry> extends JTable {

    protected static final Border s_emptyBorder = (Border)UIManager.getDefaults().get("Label.border"); //$NON-NLS-1$
    /**
     * Label defaults are read once at class load; s_defaultTextColour restores valid rows after a
     * red row has used the same renderer component.
     */
    protected static final Color s_defaultTextColour = (Color)UIManager.getDefaults().get("Label.foreground");  //$NON-NLS-1$
    protected static final Color s_errorColour = Color.RED;
    protected static final Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

    protected static final String NAME_TOOLTIP = GHMessages.EntryTable_theName;
    protected static final String VALUE_TOOLTIP = GHMessages.EntryTable_aLiteralValue;
    private static final String TOO_MANY_ROWS_TOOLTIP = GHMessages.EntryTable_thisEditorOpened;

    /**
     * -1 means no limit; any other value is the number of leading rows that count as valid.
     */
    private int m_maxEntries = -1;

    public EntryTable(EntryTableModel<T> model,
                      int maxEntries,
                      TagDataStore store,
                      String nameHeaderTip,
                      String valueHeaderTip) {
        super(model);
        m_maxEntries = maxEntries;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Rows are as tall as a default text field so the editors fit inside a row.
        setRowHeight(new JTextField().getPreferredSize().height);
        // Runs from the constructor, so an overriding method runs before the subclass's own fields
        // are assigned and must rely on its arguments.
        setUpColumnModel(store, nameHeaderTip, valueHeaderTip);
    }

    @Override
    public void editingStopped(final ChangeEvent e) {
        super.editingStopped(e);
    }

    public void addEntry() {
        // A running edit is committed first so it is applied before the model's rows change.
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        getEntryModel().addEntry();
        int lastRow = getRowCount() - 1;
        // The new row is the last one; selecting it and editing column 0 puts the caret in its
        // first cell straight away.
        changeSelection(lastRow, 0, false, false);
        editCellAt(lastRow, 0);
        getEditorComponent().requestFocusInWindow();
        repaint();
    }

    public void deleteSeletedEntry() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        int selectedRow = getSelectedRow();
        if (selectedRow != -1) {
            getEntryModel().deleteEntryAt(getSelectedRow());
            // Example: deleting row 2 selects row 1, deleting row 0 selects the new row 0, and an
            // emptied table gets no selection.
            if (--selectedRow < 0) {
                selectedRow = 0;
            }

            if (getRowCount() > 0) {
                changeSelection(selectedRow, 0, false, false);
            }
        }
         repaint();
    }

    public List<T> getEntryList() {
        // A copy, so callers can change the returned list without touching the model's list.
        return new ArrayList<T>(this.getEntryModel().getEntryList());
    }

    public void setEntryList(List<T> entryList) {
        // A null list is ignored and the current entries stay.
        if (entryList != null) {
            this.getEntryModel().setEntryList(entryList);
        }
    }
    
    public int getMaxEntries() {
        return m_maxEntries;
    }

    @Override
    public final String getToolTipText(MouseEvent event) {

        // Outside any cell the default tooltip is used; otherwise view indexes are mapped to model
        // indexes before the hooks see them.
        int col = columnAtPoint(event.getPoint());
        int row = rowAtPoint(event.getPoint());

        if (col < 0 || row < 0) {
            return super.getToolTipText(event);
        }

        col = convertColumnIndexToModel(col);
        row = convertRowIndexToModel(row);

        if (isValidRow(row)) {
            return getValidCellToolTipText(col, row);
        }
        return getInvalidCellToolTipText(col, row);
    }

    protected String getValidCellToolTipText(int col, int row) {
        if (col == getEntryModel().getNameColumnIndex()) {
            return NAME_TOOLTIP;
        } else if (col == getEntryModel().getValueColumnIndex()) {
            return VALUE_TOOLTIP;
        }

        return null;
    }

    protected String getInvalidCellToolTipText(int col, int row) {
        return TOO_MANY_ROWS_TOOLTIP;
    }

    protected final EntryTableModel<T> getEntryModel() {
        return (EntryTableModel<T>)getModel();
    }

    protected void setUpColumnModel(TagDataStore store, String nameHeaderTip, String valueHeaderTip) {
        // Reordering is disabled so view column positions stay equal to model indexes, which the
        // getColumn calls here and in subclasses rely on.
        getTableHeader().setReorderingAllowed(false);

        TableColumn nameColumn = getColumnModel().getColumn(getEntryModel().getNameColumnIndex());
        TableColumn valueColumn = getColumnModel().getColumn(getEntryModel().getValueColumnIndex());

        // Set the header tool tips
        ColumnHeaderToolTips headerTips = new ColumnHeaderToolTips();
        getTableHeader().addMouseMotionListener(headerTips);
        headerTips.setToolTip(nameColumn, nameHeaderTip);
        headerTips.setToolTip(valueColumn, valueHeaderTip);

        nameColumn.setCellEditor(new NameColumnEditor());
        valueColumn.setCellEditor(new ValueColumnEditor(store));

    }
    
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

        // The renderer component is shared between cells, so its foreground is set on every call:
        // the default colour for valid unselected rows and red for invalid ones, while selected
        // valid rows keep the selection colour.
        Component ret = super.prepareRenderer(renderer, row, column);

        if (isValidRow(row)) {
            if (!this.getSelectionModel().isSelectedIndex(row)) {
                ret.setForeground(s_defaultTextColour);
            }
        } else {
            ret.setForeground(Color.RED);
        }

        return ret;
    }
    
    /**
     * Example: with a maximum of 5, rows 0 to 4 are valid and row 5 onward is invalid.
     */
    protected boolean isValidRow(int row) {
        if (m_maxEntries == -1 || row < m_maxEntries) {
            return true;
        }
        return false;
    }

    protected class NameColumnEditor extends DefaultCellEditor {

        public NameColumnEditor() {
            super(new UniqueAndLengthTextField());
            setClickCountToStart(1);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Other rows' non-empty names become the forbidden set; the cell's own current value
            // is left out so that keeping a name unchanged is not a duplicate.
            UniqueAndLengthTextField field = (UniqueAndLengthTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
            List<T> list = getEntryList();
            List<String> existingValues = new ArrayList<String>();
            for (Entry e : list) {
                String name = e.getName();
                if (!name.equals("") && !name.equals(value)) { //$NON-NLS-1$
                    existingValues.add(name);
                }
            }
            field.setExistingValues(existingValues);
            return field;
        }

        @Override
        public boolean stopCellEditing() {
            ErrorTextField field = (ErrorTextField)EntryTable.this.getEditorComponent();
            // Returning false keeps the editor open while the field shows an error.
            if (field.inErrorState()) {
                return false;
            }
            return super.stopCellEditing();
        }
    }

    protected class ValueColumnEditor extends AbstractCellEditor implements TableCellEditor {
        FunctionValueEditor m_editor;
        TagDataStore m_tds;
        JScrollPane m_editorComponent;

        public ValueColumnEditor(TagDataStore tds) {
            m_tds = tds;
            m_editor = new FunctionValueEditor(tds);
            // Enter, while the text area has focus, is bound to the "moveDown" action name in
            // place of its default handling.
            InputMap im = m_editor.getTextArea().getInputMap(JComponent.WHEN_FOCUSED);
            im.put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0),"moveDown");  //$NON-NLS-1$
            // The scroll pane forwards focus to the text area, so requesting focus on the editor
            // component lands in the text.
            m_editorComponent = new JScrollPane(m_editor.getTextArea()) {
                @Override
                public boolean requestFocusInWindow() {
                    return m_editor.getTextArea().requestFocusInWindow();
                }
            };
            // No scroll bars and no word wrap keep the editor to a single line within the row.
            m_editorComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            m_editorComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            m_editor.getTextArea().setWordWrap(false);
        }
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            m_editor.getTextArea().setText(value.toString());
            // The caret goes to the end of the existing text so that typing appends to it.
            m_editor.getTextArea().setCaretPosition(m_editor.getTextArea().getText().length());
            return m_editorComponent;
        }

        @Override
        public Object getCellEditorValue() {
            return m_editor.getTextArea().getText();
        }

    }

    private class UniqueAndLengthTextField extends ErrorTextField {
        private List<String> m_existingValues;
        
        public UniqueAndLengthTextField() {
            super();
            initialise();
        }

        public void setExistingValues(List<String> existingValues) {
            m_existingValues = existingValues;
            initialise();
        }
        
        protected String getErrorToolTipText() {
            return NAME_TOOLTIP;
        }
        
        /**
         * Example: "  ab " trims to "ab", length 2, and is valid unless another row is named "ab";
         * blank text or more than 255 characters after trimming is rejected.
         */
        protected boolean isValid(String text) {

            if (m_existingValues != null) {
                if (m_existingValues.contains(text.trim())) {
                    return false;
                }
            }

            int length = text.trim().length();
            if (length <= 0 || length > 255) {
                return false;
            }

            return true;
        }
    }
}

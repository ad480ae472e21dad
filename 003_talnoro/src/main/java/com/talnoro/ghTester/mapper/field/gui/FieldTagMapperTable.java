/*
 * Shows field-to-tag mappings in a single-selection table whose model is wrapped in a sorter.
 * Column 1 gets a custom editor, and a Delete key binding clears and removes the selected row's
 * mapping. The sorter is built from the model first and handed to the editor, so the editor can
 * convert view rows to model rows. setModel switches the table to the sorter at the end of the
 * constructor.
 */
package com.talnoro.ghTester.mapper.field.gui;

import com.talnoro.ghTester.mapper.FieldMapping;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.table.TableSorter;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class FieldTagMapperTable extends JTable {
    private TableCellEditor m_cellEditor;

    public FieldTagMapperTable(final FieldTagMapperTableModel model, final int[] mappingTypes) {
        super(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Cells whose column class is FieldMapping are drawn by the mapping renderer.
        setDefaultRenderer(FieldMapping.class, new FieldTagMapperCellRenderer());
        getTableHeader().setReorderingAllowed(false);
        setRowHeight(20);
        
        // sort mappings by field name in column 0 and by tag name otherwise
        final TableSorter sorterModel = new TableSorter(model, getTableHeader()) {
            private Comparator<Object> m_comparator;
            private int m_comparatorColumn = -1;
            
            // The comparator is built for a column and reused while later calls ask for the same column.
            @Override
            protected Comparator<Object> getComparator(final int column) {
                if(m_comparator == null || m_comparatorColumn != column) {
                    m_comparatorColumn = column;
                    m_comparator = new Comparator<Object>() {

                        @Override
                        public int compare(Object o1, Object o2) {

                            // Null values sort before non-null ones. handleNullArg gives -1 for
                            // (null, x), 1 for (x, null) and 0 for two nulls, and returns null
                            // when neither is null so the comparison goes on.
                            Integer[] nullPresent = handleNullArg(o1,o2);
                            if (nullPresent != null) return nullPresent[0];
                            
                            String s1, s2;
                            // Two mappings compare by field name in column 0 and by tag name in
                            // any other column, with null names ordered as above. For example,
                            // field names "b" and "a" in column 0 give a positive result. Mixed or
                            // other values fall back to toString.
                            if(o1 instanceof FieldMapping && o2 instanceof FieldMapping)
                            {
                                s1 = getValForColumn((FieldMapping)o1, column);
                                s2 = getValForColumn((FieldMapping)o2, column);
                                if ( (nullPresent = handleNullArg(s1,s2)) != null ) return nullPresent[0];
                            }
                            else
                            {
                                s1 = o1.toString();
                                s2 = o2.toString();
                            }
                            
                            // The strings are compared by the locale-sensitive comparator.
                            return LocaleSensitiveStringComparator.compare(s1, s2);
                        }

                        private Integer[] handleNullArg(Object o1, Object o2) {
                            if (o1 != null && o2 == null) return new Integer[] {1};
                            if (o1 == null && o2 != null) return new Integer[] {-1};
                            if (o1 == null && o2 == null) return new Integer[] {0};
                            return null;
                        }
                
                        private String getValForColumn(FieldMapping mapping, int column){
                            return (column == 0 ? mapping.getFieldName()
                                                : mapping.getTagName());
                        }
                    };
                }
                return m_comparator;
            }
            @Override
            public void setSortingStatus(int column, int status){
                // Any open editor is removed before re-sorting, because the editor holds a view
                // row that the sort would move to another mapping.
                FieldTagMapperTable.this.removeEditor();
                super.setSortingStatus(column, status);
            }
            
        };
        // Created before setModel, with both the unsorted model and the sorter, so the editor can
        // convert indices itself.
        m_cellEditor = new FieldTagMapperCellEditor(this, model,sorterModel);
        
        final KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
        getInputMap(WHEN_FOCUSED).put(delete,"delete selection");
        // Delete key: ends any edit, clears the selected row's tag through column 1, then removes
        // its mapping. When removeMapping returns a row other than -1, the new selection is
        // computed from the row count and the deleted view row, not from the returned index.
        getActionMap().put("delete selection", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int currentRow = getSelectedRow();
                if(currentRow > -1) {
                    if (isEditing()) {
                        if (getCellEditor() != null) {
                            getCellEditor().stopCellEditing();
                        }
                    }
                    
                    Object mapping = model.createMapping(currentRow, null);
                    getSelectionModel().clearSelection();
                    // The selected row is a view index, and the model calls below need the model
                    // index.
                    int row = sorterModel.modelIndex(currentRow);
                    model.setValueAt(mapping, row, 1); // 1 = column which can be edited
                    row = model.removeMapping(row);
                    if(row > -1) {
                        currentRow = GeneralGUIUtils.getIndexToSelectAfterDelete(model.getRowCount(), currentRow);
                        getSelectionModel().setSelectionInterval(currentRow, currentRow);
                    }
                }
            }
        });

        // From here on the table's model is the sorter, so getSelectedRow and editor rows are view
        // indices.
        setModel(sorterModel);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (column == 1) {
            return m_cellEditor;
        }
        else return super.getCellEditor(row,column);
    }
    
    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // Disabling the table also turns off cell selection, and enabling turns it back on.
        setCellSelectionEnabled(b);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        c.setEnabled(isEnabled());
        return c;
    }

}

/*
 * Edits legacy expression data as a one-column table of expression strings, with a toolbar holding
 * an OR checkbox and add and delete buttons. The constructor copies the data's expressions into a
 * RuleTableModel. Cells are edited through a FunctionValueEditor text area, and a committed edit
 * flows from the cell editor through RuleTable.setValueAt into the model. Model changes, checkbox
 * clicks and typing mark the editor dirty, while adding or deleting rows recomputes testability
 * from the row count. createData ends any active edit and builds new data from a copy of the
 * model's list and the checkbox state.
 */
package com.talnoro.ghTester.gui.decision;

import com.talnoro.common.laf.LookAndFeelPreferences;
import com.talnoro.ghTester.gui.FunctionValueEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

final class LegacyExpressionsEditor extends AbstractEditor {

    static class RuleTable extends JTable {
        /**
         * Computed once when the class loads, from the preferred height of an empty
         * TagAwareTextPane, and used as the height of every row.
         */
        private static int s_defaultHeight = new TagAwareTextPane(null).getPreferredSize().height;

        public RuleTable(RuleTableModel model) {
            setModel(model);
            // Expressions show in the monospaced font and size set in the look-and-feel
            // preferences.
            setFont(new Font(LookAndFeelPreferences.getMonospacedFontPref(), Font.PLAIN, LookAndFeelPreferences.getMonospaceFontSize()));
            setRowHeight(s_defaultHeight);
        }

        public void addRow() {
            ((RuleTableModel) getModel()).addRow();
            // Selects the new last row and starts editing it so the user can type at once.
            changeSelection(getRowCount() - 1, 0, false, false);
            editCellAt(getRowCount() - 1, 0);
        }

        public void deleteRows() {
            // getSelectedRow gives the lowest selected index, or -1 when nothing is selected; it
            // is read before the model changes.
            int selectedRow = getSelectedRow();
            int[] rows = getSelectedRows();
            // Stops any active edit first, so its text is committed and the editor is not left on
            // a row that is about to be removed.
            CellEditor editor = getCellEditor();
            if (editor != null) {
                editor.stopCellEditing();
            }

            if (rows.length > 0) {
                ((RuleTableModel) getModel()).deleteRows(rows);
            }

            // Moves the selection to the row above the first deleted one, clamped to 0. Deleting
            // rows 2 and 3 selects row 1; deleting row 0, or having no selection, selects row 0.
            // That index always exists if any rows remain, because at least as many rows as the
            // first deleted index survive.
            if (--selectedRow < 0) {
                selectedRow = 0;
            }

            // When every row has been deleted there is nothing left to select or edit.
            if (getRowCount() > 0) {
                changeSelection(selectedRow, 0, false, false);
                editCellAt(selectedRow, 0);
            }
        }

        /**
         * JTable's two-argument editCellAt, used elsewhere in this class, delegates to this
         * overload, so every programmatic edit also gets focus.
         */
        @Override
        public boolean editCellAt(final int row, final int column, final EventObject e) {
            boolean ret = super.editCellAt(row, column, e);

            if (ret) {
                // move the focus into the editor once editing has started
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        // This runs later through invokeLater, once the table has finished adding
                        // the editor component; that component's requestFocusInWindow hands focus
                        // on to the text area.
                        final Component c = getEditorComponent();
                        if (c != null) {
                            c.requestFocusInWindow();
                        }
                    }
                });
            }

            return ret;
        }

        public List<String> getExpressions() {
            // Ends an active edit first so text still being typed is written into the model before
            // the list is copied.
            CellEditor ce = getCellEditor();
            if (ce != null) {
                ce.stopCellEditing();
            }
            return ((RuleTableModel) getModel()).getExpressions();
        }

        /**
         * Returning null leaves the table without a column header.
         */
        @Override
        public JTableHeader getTableHeader() {
            return null;
        }

        /**
         * Ignores the column because the model has only one, and stores the value's string form.
         * JTable calls this with the cell editor's value when an edit stops.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            ((RuleTableModel) getModel()).setValueAt(value.toString(), row);
        }
    }

    /**
     * Not static, so its key actions can reach the enclosing m_ruleTable and mark the enclosing
     * editor dirty.
     */
    class RuleTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        FunctionValueEditor m_editor;
        JScrollPane m_editorComponent;
        TagDataStore m_tds;

        RuleTableCellEditor(TagDataStore tds) {
            m_tds = tds;
            m_editor = new FunctionValueEditor(tds);
            // Enter commits the edit. Tab and Down move to the next row; Up and Shift+Tab
            // move to the previous row.
            InputMap im = m_editor.getTextArea().getInputMap(JComponent.WHEN_FOCUSED);
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "moveDown");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "moveDown");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "moveUp");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), "moveUp");
            ActionMap am = m_editor.getTextArea().getActionMap();
            am.put("moveDown", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The editing row is read before stopCellEditing, because once editing stops
                    // the table no longer reports an editing row.
                    int newRow = m_ruleTable.getEditingRow() + 1;
                    stopCellEditing();
                    // With a single row there is nowhere to move, so the edit simply ends.
                    if (m_ruleTable.getRowCount() == 1) {
                        return;
                    } else {
                        // Wraps past the last row to the first: with 3 rows, moving down from row
                        // 2 gives 3, which becomes 0.
                        if (newRow >= m_ruleTable.getRowCount()) {
                            newRow = 0;
                        }
                        m_ruleTable.editCellAt(newRow, 0);
                    }
                }
            });

            am.put("moveUp", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Read before editing stops, as in moveDown.
                    int newRow = m_ruleTable.getEditingRow() - 1;
                    stopCellEditing();
                    if (m_ruleTable.getRowCount() == 1) {
                        return;
                    } else {
                        // Wraps above the first row to the last: moving up from row 0 gives -1,
                        // which becomes the last index.
                        if (newRow < 0) {
                            newRow = m_ruleTable.getRowCount() - 1;
                        }
                        m_ruleTable.editCellAt(newRow, 0);
                    }
                }
            });

            am.put("enter", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Commits the text and leaves edit mode without moving to another row.
                    stopCellEditing();
                }
            });

            m_editor.getTextArea().addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click opens a larger, word-wrapped editor on a copy of the cell
                    // text. The cell text is replaced only when that dialog is not cancelled.
                    if(e.getClickCount() == 2){
                        FunctionValueEditor fe = new FunctionValueEditor(m_tds);
                        fe.getTextArea().setText(m_editor.getTextArea().getText());
                        fe.getTextArea().setWordWrap(true);
                        // Both sides come from the cell editor's width: a 500-pixel-wide cell
                        // gives a 400 by 200 text area.
                        fe.getTextArea().setPreferredSize(new Dimension((int)(m_editor.getTextArea().getSize().getWidth()*.8),(int)(m_editor.getTextArea().getSize().getWidth()*.4)));
                        GHGenericDialog d = new GHGenericDialog(m_editor.getTextArea(), GHMessages.DecisionProperties_expression,
                            GHGenericDialog.OK_CANCEL);
                        fe.getTextArea().setBorder(BorderFactory.createEtchedBorder());
                        JScrollPane sp = new JScrollPane(fe.getTextArea());
                        sp.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
                        d.getContentPane().add(sp, BorderLayout.CENTER);
                        d.pack();
                        GeneralGUIUtils.centreOnParent(d, m_ruleTable);
                        d.setVisible(true);
                        if(!d.wasCancelled()){
                            // This writes into the cell editor's text area, not the model; the
                            // model changes only when the cell edit is later stopped.
                            m_editor.getTextArea().setText(fe.getTextArea().getText());
                        }
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
            // Borderless scroll pane with no scroll bars. Its requestFocusInWindow is redirected
            // so that focus requests made after editCellAt land in the text area.
            m_editorComponent = new JScrollPane(m_editor.getTextArea()) {
                {
                    setBorder(BorderFactory.createEmptyBorder());
                }

                @Override
                public boolean requestFocusInWindow() {
                    return m_editor.getTextArea().requestFocusInWindow();
                }
            };
            m_editorComponent.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            m_editorComponent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            // Word wrap stays off in the single-row cell; the double-click dialog turns it on for
            // its own copy.
            m_editor.getTextArea().setWordWrap(false);

            // Any insert or removal in the text marks the editor dirty even before the edit is
            // committed. changedUpdate reports only attribute changes, so it is left empty.
            m_editor.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void changedUpdate(DocumentEvent e) {
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    setDirty(true);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    setDirty(true);
                }
            });

        }

        /**
         * JTable passes this text to RuleTable.setValueAt when editing stops.
         */
        @Override
        public Object getCellEditorValue() {
            return m_editor.getTextArea().getText();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Loads the cell text and puts the caret at its end, so typing continues after the
            // existing expression.
            m_editor.getTextArea().setText(value.toString());
            m_editor.getTextArea().setCaretPosition(m_editor.getTextArea().getText().length());

            return m_editorComponent;
        }

    }

    static class RuleTableCellRenderer extends DefaultTableCellRenderer {
        private final TagDataStore store;

        RuleTableCellRenderer(TagDataStore store) {
            this.store = store;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            // A fresh read-only pane is built for every painted cell, and its font is bold when
            // the row is selected.
            TagAwareTextPane ret = new ScriptableTagAwareTextPane(store);
            String text = value.toString();
            ret.setText(text);
            ret.setEditable(false);

            if (isSelected) {
                ret.setFont(ret.getFont().deriveFont(Font.BOLD));
            }

            return ret;
        }
    }

    private static class RuleTableModel extends AbstractTableModel {
        private final List<String> m_expressions;

        public RuleTableModel(List<String> list) {
            // Works on a copy, so edits stay out of the data object until createData builds new
            // data.
            m_expressions = new ArrayList<String>(list);
        }
        public void addRow() {
            m_expressions.add("");
            // The new row is the last index: a model that had 2 rows inserts row 2.
            int firstRow = getRowCount() - 1;
            fireTableRowsInserted(firstRow, firstRow);
        }

        public void deleteRows(int[] rows) {
            int first = rows[0];
            int last = rows[rows.length - 1];
            // Each removal shifts later indices down by one, so the i-th index is reduced by i.
            // This relies on rows being in ascending order, as JTable.getSelectedRows returns
            // them. For rows 1 and 3, index 1 is removed first, then 3 - 1 = 2, which holds the
            // original row 3.
            for (int i = 0; i < rows.length; i++) {
                m_expressions.remove(rows[i] - i);
            }
            fireTableRowsDeleted(first, last);
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        public List<String> getExpressions() {
            // Returns a copy, so callers cannot change the rows without the model firing events.
            return new ArrayList<String>(m_expressions);
        }

        @Override
        public int getRowCount() {
            return m_expressions.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            return m_expressions.get(row);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void setValueAt(String expr, int row) {
            m_expressions.set(row, expr);
            fireTableRowsUpdated(row, row);
        }

    }

    private static final String ADD_EXPRESSION_LABEL = GHMessages.LegacyExpressionsEditor_add;
    private static final String DELETE_EXPRESSION_LABEL = GHMessages.LegacyExpressionsEditor_delete;
    private static final String OR_EXPRESSIONS_LABEL = GHMessages.LegacyExpressionsEditor_orExpress;

    private final JCheckBox m_isOr;
    private final RuleTable m_ruleTable;
    private final JComponent m_toolbar;

    public LegacyExpressionsEditor(LegacyExpressionsData data, TagDataStore store) {
        RuleTableModel model = new RuleTableModel(data.getExpressions());
        // Every model change, whether a row is added, deleted or updated, marks the editor dirty.
        model.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                setDirty(true);
            }
        });

        m_ruleTable = new RuleTable(model);
        m_isOr = new JCheckBox();
        m_isOr.setSelected(data.isOrExpressions());
        m_ruleTable.setPreferredScrollableViewportSize(new Dimension(450, 125));
        // Renderer and editor are set per column; the model has a single column.
        for (int i = 0; i < m_ruleTable.getColumnModel().getColumnCount(); i++) {
             m_ruleTable.getColumnModel().getColumn(i).setCellRenderer(new RuleTableCellRenderer(store));
             m_ruleTable.getColumnModel().getColumn(i).setCellEditor(new RuleTableCellEditor(store));
        }

        JLabel isOrLabel = new JLabel(OR_EXPRESSIONS_LABEL);

        // Toggling the OR checkbox marks the editor dirty without touching the model.
        m_isOr.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LegacyExpressionsEditor.this.setDirty(true);
            }
        });


        JButton addExpression = new JButton(ADD_EXPRESSION_LABEL);
        addExpression.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_ruleTable.addRow();
                // Testability depends on the row count, so it is recomputed after adding or
                // deleting.
                setTestable();
            }
        });

        JButton deleteExpression = new JButton(DELETE_EXPRESSION_LABEL);
        deleteExpression.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_ruleTable.deleteRows();
                setTestable();
            }
        });

        // Sets the starting testability from the rows loaded from the data.
        setTestable();

        m_toolbar = new JPanel();
        // The columns are one filling column, then four preferred-width columns separated by
        // 5-pixel gaps; the filling column pushes the controls to the right.
        m_toolbar.setLayout(new TableLayout(
                new double[][] { {
                        TableLayout.FILL,
                        TableLayout.PREFERRED,
                        5,
                        TableLayout.PREFERRED,
                        5,
                        TableLayout.PREFERRED,
                        5,
                        TableLayout.PREFERRED
                },
                        {
                                TableLayout.PREFERRED,
                        }
                }));

        // The label spans columns 0 and 1 and is right-aligned, so it sits just left of the
        // checkbox in column 3.
        m_toolbar.add(isOrLabel, "0,0,1,0,r,c");
        m_toolbar.add(m_isOr, "3,0");
        m_toolbar.add(addExpression, "5,0");
        m_toolbar.add(deleteExpression, "7,0");

    }

    @Override
    public LegacyExpressionsData createData() {
        // getExpressions stops any active edit, so text still being typed is included.
        return new LegacyExpressionsData(m_ruleTable.getExpressions(), m_isOr.isSelected());
    }

    @Override
    public JComponent createBody() {
        return m_ruleTable;
    }

    @Override
    public JComponent createToolbar() {
        return m_toolbar;
    }

    private void setTestable() {
      // Testing is offered only while at least one expression row exists.
      setTestable(m_ruleTable.getRowCount() != 0);
    }
}

/*
 * Edits an ordered list of tag-name/path pairs in a two-column Swing table, with actions to add,
 * delete, move up and move down the selected rows. The table model is loaded from the given rules
 * at construction and is the only state. getPanel builds the table lazily and must be called
 * before getRules or any action runs, since those use the table it creates. Button enablement is
 * recalculated from the selection each time it changes.
 */
package com.talnoro.ghTester.gui.messagetagrules;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class TagRuleTableEditor {

    private final DefaultTableModel m_model = new DefaultTableModel(new String[]{GHMessages.TagRuleTableEditor_tagName, GHMessages.TagRuleTableEditor_path}, 0);

    private JTable m_ruleTable;
    private JPanel m_editorPanel;
    private Action m_newRuleAction;
    private Action m_deleteAction;
    private Action m_moveUpAction;
    private Action m_moveDownAction;

    /**
     * A null rules argument gives an empty table.
     */
    public TagRuleTableEditor(Iterable<MessageTagRule> rules) {
        if (rules != null) {
            for (MessageTagRule mtr : rules) {
                m_model.addRow(new String[]{mtr.getTagName(), mtr.getPath()});
            }
        }
        createActions();
    }

    /**
     * Any cell still being edited is committed first, otherwise the text being typed would be
     * missing from the returned rules. Each row becomes a new MessageTagRule, with cells read
     * through String.valueOf.
     */
    public List<MessageTagRule> getRules() {
        CellEditor editor = m_ruleTable.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
        ArrayList<MessageTagRule> ret = new ArrayList<MessageTagRule>();
        for (int row = 0; row < m_model.getRowCount(); row++) {
            ret.add(new MessageTagRule(
                    String.valueOf(m_model.getValueAt(row, 0)),
                    String.valueOf(m_model.getValueAt(row, 1))));
        }
        return ret;
    }

    /**
     * The panel is built once and reused, but the button states are refreshed on every call to
     * match the current selection.
     */
    public JPanel getPanel() {
        if (m_editorPanel == null) {
            m_ruleTable = new JTable(m_model);
            m_ruleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    setButtonStates();
                }
            });
            JScrollPane tablePanel = new JScrollPane(m_ruleTable);
            JPanel ret = new JPanel(new BorderLayout());
            ret.add(tablePanel, BorderLayout.CENTER);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(new JButton(m_newRuleAction));
            buttonPanel.add(new JButton(m_deleteAction));
            buttonPanel.add(new JButton(m_moveUpAction));
            buttonPanel.add(new JButton(m_moveDownAction));
            ret.add(buttonPanel, BorderLayout.SOUTH);
            m_editorPanel = ret;
        }
        setButtonStates();
        return m_editorPanel;
    }

    private void createActions() {
        m_deleteAction = new AbstractAction(GHMessages.TagRuleTableEditor_delete) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Rows are removed in ascending order, and each removal shifts later rows up by
                // one, so the i-th index is reduced by i; for selected rows 2 and 5, row 2 is
                // removed and then row 4.
                int[] rows = m_ruleTable.getSelectedRows();
                Arrays.sort(rows);
                for (int i = 0; i < rows.length; i++) {
                    m_model.removeRow(rows[i] - i);
                }
            }
        };
        m_newRuleAction = new AbstractAction(GHMessages.TagRuleTableEditor_newRule) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The empty row goes directly below the first selected row, or at the end when
                // nothing is selected, and then becomes the only selection.
                int cRow = m_ruleTable.getSelectedRow();
                if (cRow == -1) {
                    m_model.addRow(new String[]{"", ""});
                    cRow = m_model.getRowCount() - 1;
                } else {
                    cRow++;
                    m_model.insertRow(cRow, new String[]{"", ""});
                }
                m_ruleTable.changeSelection(cRow, 0, false, false);
            }
        };

        m_moveUpAction = new AbstractAction(GHMessages.TagRuleTableEditor_moveUp) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow gives the topmost selected row, so the action does nothing when
                // the selection already touches the top.
                int cRow = m_ruleTable.getSelectedRow();
                if (cRow == -1 || cRow == 0) {
                    return;
                }
                int[] selectedRows = m_ruleTable.getSelectedRows();
                Arrays.sort(selectedRows);
                // Each row swaps with the one above it, in ascending order, so a block moves up as
                // a whole. For rows 2 and 3, row 2 swaps with 1, then row 3 swaps with 2, which
                // pushes the old row 1 down to 3. The first changeSelection replaces the selection
                // and later ones add to it.
                for (int i = 0; i < selectedRows.length; ++i) {
                    int row = selectedRows[i];
                    Object thisRow0 = m_model.getValueAt(row, 0);
                    Object thisRow1 = m_model.getValueAt(row, 1);
                    Object aboveRow0 = m_model.getValueAt(row - 1, 0);
                    Object aboveRow1 = m_model.getValueAt(row - 1, 1);
                    m_model.setValueAt(thisRow0, row - 1, 0);
                    m_model.setValueAt(thisRow1, row - 1, 1);
                    m_model.setValueAt(aboveRow0, row, 0);
                    m_model.setValueAt(aboveRow1, row, 1);
                    m_ruleTable.changeSelection(row - 1, 0, false, i != 0);
                }
            }
        };
        m_moveDownAction = new AbstractAction(GHMessages.TagRuleTableEditor_moveDown) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int cRow = m_ruleTable.getSelectedRow();
                if (cRow == -1 || cRow == m_ruleTable.getRowCount() - 1) {
                    return;
                }
                int[] selectedRows = m_ruleTable.getSelectedRows();
                Arrays.sort(selectedRows);
                // Rows swap with the one below, starting from the bottom, for the same reason the
                // upward move goes top first: the row being moved into is never one still waiting
                // to be moved.
                for (int i = selectedRows.length - 1; i >= 0; --i) {
                    int row = selectedRows[i];
                    Object thisRow0 = m_model.getValueAt(row, 0);
                    Object thisRow1 = m_model.getValueAt(row, 1);
                    Object belowRow0 = m_model.getValueAt(row + 1, 0);
                    Object belowRow1 = m_model.getValueAt(row + 1, 1);
                    m_model.setValueAt(thisRow0, row + 1, 0);
                    m_model.setValueAt(thisRow1, row + 1, 1);
                    m_model.setValueAt(belowRow0, row, 0);
                    m_model.setValueAt(belowRow1, row, 1);
                    m_ruleTable.changeSelection(row + 1, 0, false, i != (selectedRows.length - 1));
                }
            }
        };
    }

    /**
     * Delete needs at least one selected row. Move up is disabled when the first selected row is
     * row 0, and move down when the last selected row is the table's last row, so the swaps never
     * reach outside the table.
     */
    private void setButtonStates() {
        int[] selectedRows = m_ruleTable.getSelectedRows();
        if (selectedRows.length == 0) {
            m_deleteAction.setEnabled(false);
            m_moveUpAction.setEnabled(false);
            m_moveDownAction.setEnabled(false);
        } else {
            m_deleteAction.setEnabled(true);
            if (selectedRows[0] == 0) {
                m_moveUpAction.setEnabled(false);
            } else {
                m_moveUpAction.setEnabled(true);
            }
            if (selectedRows[selectedRows.length - 1] == m_ruleTable.getRowCount() - 1) {
                m_moveDownAction.setEnabled(false);
            } else {
                m_moveDownAction.setEnabled(true);
            }

        }
    }
}

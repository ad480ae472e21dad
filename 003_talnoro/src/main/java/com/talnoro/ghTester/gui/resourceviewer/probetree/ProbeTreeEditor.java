/*
 * Edits a probe tree cell by reusing a renderer's check box as the editing component. A click on
 * the box ends editing at once, and the box's selected state is reported as a Boolean. Swing then
 * hands that Boolean to the tree model's valueForPathChanged. The editor keeps no usage state of
 * its own.
 */
package com.talnoro.ghTester.gui.resourceviewer.probetree;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

/**
 * Editor for the probe tree. Probe usages are edited with the
 * renderer's check box.
 */
class ProbeTreeEditor extends AbstractCellEditor implements TreeCellEditor {
    private final ProbeTreeRenderer m_renderer;
    private final JCheckBox m_checkBox;

    /**
     * Construct the editor.
     * @param project The project the editor is working in.
     */
    public ProbeTreeEditor(Project project) {
        // A renderer instance of its own, separate from the one the tree paints ordinary rows
        // with.
        m_renderer = new ProbeTreeRenderer(project);
        m_checkBox = m_renderer.getCheckBox();

        m_checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click ends editing straight away, so a toggle is committed at once instead
                // of waiting for focus to leave the cell.
                stopCellEditing();
            }            
        });
    }

    @Override
    public Object getCellEditorValue() {
        return Boolean.valueOf(m_checkBox.isSelected());
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, final boolean expanded, boolean leaf, int row) {
        // Passes selected and hasFocus as true, so the cell under edit always draws as a selected,
        // focused row.
        return m_renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }
}

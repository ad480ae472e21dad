/*
 * Shows a string map as an editable properties table in a scroll pane, for use as the body of a
 * non-modal option pane.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.swing.ui.NonModalOptionPaneListener;
import com.talnoro.utils.PropertiesTable;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MultipleInputPanel extends JPanel implements NonModalOptionPaneListener {
    private final PropertiesTable m_table;

    public MultipleInputPanel(Map<String, String> props) {
        JScrollPane sp = new JScrollPane();
        m_table = new PropertiesTable(props);

        sp.getViewport().add(m_table);

        setLayout(new BorderLayout());
        add(sp, BorderLayout.CENTER);
    }

    @Override
    public void onOptionSelected(int option) {
        // Ends any edit still in progress when an option is chosen, so the value being typed
        // reaches the table instead of staying in the editor.
        if (m_table != null && m_table.getCellEditor() != null) {
            m_table.getCellEditor().stopCellEditing();
        }
    }

}

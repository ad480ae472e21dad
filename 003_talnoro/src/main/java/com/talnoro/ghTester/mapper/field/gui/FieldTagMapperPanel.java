/*
 * Builds a Swing panel that holds a scrollable FieldTagMapperTable backed by a
 * FieldTagMapperTableModel over the given Mapper. The mappingTypes are passed to the table
 * unchanged. The getters expose the component, the table, and the model's tag store and applied
 * cursor mapper.
 */
package com.talnoro.ghTester.mapper.field.gui;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FieldTagMapperPanel {

    private JPanel m_panel = new JPanel(new BorderLayout());
    private FieldTagMapperTable m_table;
    private FieldTagMapperTableModel m_model;

    /**
     * The model is created first because the table's constructor needs it.
     */
    public FieldTagMapperPanel(Mapper mapper, int... mappingTypes) {
        m_model = new FieldTagMapperTableModel(mapper);
        m_table = new FieldTagMapperTable(m_model, mappingTypes);
        m_panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return m_panel;
    }

    public JTable getTable() {
        return m_table;
    }

    public TagDataStore getTagDataStore() {
        return m_model.getTagDataStore();
    }

    public CursorMapper getAppliedTagMapper(){
        return m_model.getAppliedTagMapper();
    }


}

/*
 * Places a TagMapperTable, built on a model of the given mapper, inside a scroll pane that fills
 * the panel. The mapping type IDs go to the table for its editor.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TagMapperPanel extends JPanel
{
    private final JTable m_table;
    private final TagMapperTableModel m_model;

    public TagMapperPanel(Mapper mapper, int... mappingTypes)
    {
        setLayout(new BorderLayout());
        m_model = new TagMapperTableModel(mapper);
        m_table = new TagMapperTable(m_model, mappingTypes);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
    }

    
    public JTable getTable()
    {
        return m_table;
    }

	/**
	 * Delegates to the model, which in turn asks the mapper.
	 */
	public TagDataStore getTagDataStore() {
		return m_model.getTagDataStore();
	}

    

}

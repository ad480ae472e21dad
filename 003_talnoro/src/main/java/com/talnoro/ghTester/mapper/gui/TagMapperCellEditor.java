/*
 * Supplies a combo-box cell editor for choosing a mapping. Each time editing starts, the list is
 * refilled with one DefaultMapping per configured mapping ID, followed by one TestDataMapping per
 * column of the mapper's current data set. Choosing an entry fires the combo box's action
 * listener, which flags a pick and ends editing at once. getCellEditorValue then returns either
 * the chosen entry or, with no pick, the value the cell held when editing began. The list renderer
 * shows the same icon per mapping type as TagMapperCellRenderer.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.mapper.DefaultMapping;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TagMapperCellEditor extends AbstractCellEditor implements TableCellEditor
{
    /**
     * Supplies the data set whose columns are offered as test data entries; it is read again on
     * every edit.
     */
    private final Mapper m_mapper;
    private final JComboBox m_comboBox;
    /**
     * Mapping type IDs offered ahead of the data set columns, in array order.
     */
    private final int[] m_mappingIDs;
    /**
     * Cell value captured when editing began, returned when no entry is picked.
     */
    private Object m_initialValue;
    /**
     * True only once an action event has arrived after editing was set up.
     */
    private boolean m_picked;

    public TagMapperCellEditor(final Mapper mapper, int[] mappingIDs)
    {
        m_mapper=mapper;
        m_mappingIDs=mappingIDs;

        m_comboBox = new JComboBox();
       
        m_comboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Any action event counts as a pick, including those the combo box fires while its
                // items and selection are set programmatically.
                m_picked=true;
                stopCellEditing();
            }
        });

        m_comboBox.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus)
            {
                // The superclass call sets the text from the value and clears the icon, so entries
                // of any other type show text only.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String iconPath=null;

                if(value instanceof Mapping)
                {
                    switch (((Mapping)value).getType())
                    {
                        case Mapping.TEST_DATA: // use test data
                            iconPath = TagMapperCellRenderer.TEST_DATA_ICON_PATH;
                            break;

                        case Mapping.DO_NOTHING: // do nothing
                            iconPath=TagMapperCellRenderer.DO_NOTHING_ICON_PATH;
                            break;

                        case Mapping.USE_DEFAULT_VALUE: // use default
                            iconPath=TagMapperCellRenderer.USE_DEFAULT_ICON_PATH;
                            break;

                        case Mapping.REQUEST_ON_FIRST_ITERATION: // request once per test
                            iconPath=TagMapperCellRenderer.REQUEST_USER_TEST_ICON_PATH;
                            break;

                        case Mapping.REQUEST_ON_EVERY_ITERATION: // request every iteration
                            iconPath=TagMapperCellRenderer.REQUEST_USER_ITER_ICON_PATH;
                            break;
                    }
                }

                if(iconPath!=null) setIcon(GeneralGUIUtils.getIcon(iconPath));
                return this;
            }
        });
    }

    /**
     * The list is rebuilt each time editing starts, so it always shows the data set columns as
     * they are now. The cell's current value is selected when present and is kept unless an entry is picked.
     */
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column)
    {
        X_populateItems();
        m_comboBox.setSelectedItem(value);
        m_initialValue=value;
        // Cleared last because populating the list and setSelectedItem can both fire the action
        // listener and set the flag. Only a choice made after this point counts as picked.
        m_picked=false;
        return m_comboBox;
    }

    /**
     * For example, if the cell held a DefaultMapping and editing ends without any selection, that
     * same DefaultMapping is returned.
     */
    public Object getCellEditorValue()
    {
        return m_picked ? m_comboBox.getSelectedItem() : m_initialValue;
    }


    /**
     * Adds the items (mappings) to the combo box.
     */
    private void X_populateItems()
    {
        m_comboBox.removeAllItems();

        // Fixed mapping entries always come first, in the order of m_mappingIDs.
        for(int j=0; j<m_mappingIDs.length; j++) m_comboBox.addItem(new DefaultMapping(m_mappingIDs[j]));

        DataSource testDataSet = m_mapper.getDataset();
        // With no data set, the list holds only the fixed mapping entries.
        if (testDataSet != null){
        	// The column list is copied so that sorting does not reorder the data source's own
        	// list.
        	List<String> sortedList = new ArrayList<String>(testDataSet.getColumns());
        	Collections.sort(sortedList, LocaleSensitiveStringComparator.get());
        	for(String c : sortedList){
        		m_comboBox.addItem(new TestDataMapping(c));
        	}
        }
    }
}

/*
 * Two-column table model over a Mapper: row i shows the mapper's i-th tag name and the Mapping
 * stored under that name. The model registers itself as a mapper listener on construction, so any
 * mapper change refreshes the whole table. Only the data column is editable.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;

import javax.swing.table.AbstractTableModel;

public class TagMapperTableModel extends AbstractTableModel implements MapperListener {
    private static final int TAG_NAME_COLUMN = 0;
    private static final int DATA_COLUMN = 1;

    private static final String TAG_NAME = GHMessages.TagMapperTableModel_tagName;
    private static final String DATA = GHMessages.TagMapperTableModel_data;

    private final Mapper m_mapper;

    public TagMapperTableModel(Mapper mapper) {
        m_mapper = mapper;
        m_mapper.addTagMapperListener(this);
    }

    @Override
    public void mapperDataChanged(MapperEvent event) {
        // The event's contents are not inspected. A full refresh covers added or removed rows,
        // since the row count comes from the mapper.
        fireTableDataChanged();
    }

    public Mapper getMapper() {
        return m_mapper;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == DATA_COLUMN) {
            return true;
        }
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == DATA_COLUMN) {
            return Mapping.class;
        } else if (columnIndex == TAG_NAME_COLUMN) {
            return String.class;
        }

        // Columns outside 0 and 1 report no class.
        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case TAG_NAME_COLUMN:
            return TAG_NAME;

        case DATA_COLUMN:
            return DATA;

        // Unknown column indexes fall back to the tag-name header.
        default:
            return TAG_NAME;
        }
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return m_mapper.getSize();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case TAG_NAME_COLUMN:
            return m_mapper.getTagName(rowIndex);

        case DATA_COLUMN:
            // The mapping is fetched by name, not by index. For example, row 2 resolves
            // getTagName(2) and then getMapping of that name.
            Mapping mapping = m_mapper.getMapping(m_mapper.getTagName(rowIndex));

            return mapping;
        }

        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Values that are not a Mapping, and edits to any other column, are ignored silently.
        if (aValue instanceof Mapping && columnIndex == DATA_COLUMN) {
            // Stores the result of createClone on the edited value under the row's tag name,
            // rather than the edited value itself.
            m_mapper.setMapping(m_mapper.getTagName(rowIndex), ((Mapping) aValue).createClone());
        }
    }

    public TagDataStore getTagDataStore()
    {
    	return m_mapper.getTagDataStore();
    }
}

package com.talnoro.ghTester.mapper.field.gui;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.FieldMapping;
import com.talnoro.ghTester.mapper.FieldTagMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.mapper.MissingTestDataMapping;
import com.talnoro.ghTester.mapper.TestDataMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing one row per field/tag pair; both columns return the same FieldMapping row
 * object and the renderer or editor shows the relevant part.
 */
public class FieldTagMapperTableModel extends AbstractTableModel implements MapperListener {
	public static final int FIELD_COLUMN = 0;
	public static final int TAG_COLUMN   = 1;

	private static final String TAG_NAME = GHMessages.FieldTagMapperTableModel_tagName;
	private static final String DATA = GHMessages.FieldTagMapperTableModel_dataField;

	private final List<FieldMapping> m_data = Collections.synchronizedList(new ArrayList<FieldMapping>());

	private final Mapper m_mapper;
	volatile boolean ignoreMapperDataChangeEvent = false;

	public FieldTagMapperTableModel(Mapper mapper) {
		m_mapper = mapper;
		m_mapper.addTagMapperListener(this);

		// The listener is registered before the first load, so later dataset changes rebuild these
		// rows.
		X_refreshData(false);
	}

	private void X_refreshData(boolean autoMapTags) {

		// Rows are rebuilt from the mapper each time, so local edits not applied to the mapper are
		// discarded here.
		m_data.clear();

		if (m_mapper.getDataset() != null) {

			// add the columns of the dataset first. If no tags, add with null tag name
			List<String> fields = m_mapper.getDataset().getColumns();

			for (String field : fields) {

				List<String> tags = getTagNamesByField(field);
				// Null means no tag maps to this column, so the column still gets one row with no
				// tag name.
				if (tags == null) {
					m_data.add(new FieldMapping(field, null));
				} else {
					for (String tag : tags) {
						m_data.add(new FieldMapping(field, tag));
					}
				}
			}
		}
		// Missing-data rows always follow the dataset columns, and are the only rows when there is
		// no dataset.
		X_addMissingFields();
	}

	private void X_addMissingFields() {

		for (Map.Entry<String, Mapping> entry : m_mapper.getMappings().entrySet()) {
			if (entry.getValue() instanceof MissingTestDataMapping) {
				final MissingTestDataMapping mapping = (MissingTestDataMapping) entry.getValue();

				m_data.add(new FieldMapping(mapping.getColumnName(), entry.getKey(), FieldMapping.FieldMappingType.MISSING_DATA_FIELD));
			}
		}	
	}

	private List<String> getTagNamesByField(String fieldName) {
		// find any tags for this column
		List<String> ret = new ArrayList<String>();

		for (Entry<String, Mapping> entry : m_mapper.getMappings().entrySet()) {
			if (entry.getValue() instanceof TestDataMapping) {
				if (fieldName.equals(((TestDataMapping)entry.getValue()).getColumnName())) {
					ret.add(entry.getKey());
				}
			}
		}

		// Null rather than an empty list tells the caller to add a single untagged row.
		if (ret.size() == 0) {
			return null;
		}
		// Sorted so a field's tag rows appear in name order.
		Collections.sort(ret);
		return ret;

	}


	@Override
	public void mapperDataChanged(MapperEvent event) {
		// While this flag is set, every mapper event is dropped and the rows are left as they are.
		if (ignoreMapperDataChangeEvent) {
			return;
		}

		switch (event.getType()) {
		case DataSetChanged: {
			X_refreshData(false);
			fireTableDataChanged();
			break;
		}
		case AutoPopulated: {
			X_refreshData(true);
			fireTableDataChanged();
			break;
		}
		default:
			break;
		}
	}

	public Mapper getMapper() {
		return m_mapper;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 1) {
			return true;
		}
		return false;
	}

	@Override
	public String getColumnName(int column) {
		switch(column) {
		case FIELD_COLUMN:
			return DATA;			
		default:
			return TAG_NAME;			
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return FieldMapping.class;
	}

	@Override
	public int getRowCount() {
		return m_data.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		switch(columnIndex) {
		// Both columns hand back the whole FieldMapping, matching getColumnClass.
		case TAG_COLUMN:
		case FIELD_COLUMN:
			return m_data.get(rowIndex);
		default:
			return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == TAG_COLUMN && aValue instanceof FieldMapping) {
			// Only the tag name is copied; the row keeps its own field name and type.
			m_data.get(rowIndex).setTagName(((FieldMapping)aValue).getTagName());
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	public TagDataStore getTagDataStore() {
		return m_mapper.getTagDataStore();
	}

	/**
	 * Replaces all mappings of the field on the supplied row with mappings to the supplied tags.
	 * 
	 * @param tags
	 *            The tags to be inserted.
	 * 
	 * @param sourceRow
	 *            The row to be replaced.
	 * 
	 * @return The position of the first inserted tag.
	 */
	public int replaceMappings(final List<Tag> tags, final int sourceRow) {
		final FieldMapping sourceMapping = m_data.get(sourceRow);
		final String fieldName = sourceMapping.getFieldName();

		int row = -1;

		// delete existing mappings of the same field
		for (int i = (m_data.size() - 1); i > -1; i--) {
			final FieldMapping mapping = m_data.get(i);
			if (mapping.getFieldName().equals(fieldName)) {
				row = i;
				m_data.remove(i);
				fireTableRowsDeleted(i, i);
			}
		}

		// When the field's rows were at the end, row can reach the new size. With tags that is an
		// append position; with no tags it is pulled back to the last row, e.g. rows [A, B, B]
		// with no tags give row 1, then 0.
		if (row >= m_data.size() + (tags.size() > 0 ? 1 : 0)) {
			row = m_data.size() - 1;

			if (row < 0) {
				row = 0;
			}
		}

		final int firstRow = row;

		for (Tag tag : tags) {
			m_data.add(row, new FieldMapping(fieldName, tag.getName()));
			fireTableRowsInserted(row, row);
			row++;
		}

		return firstRow;
	}

	/**
	 * Deletes the mapping on the supplied row <b>if</b> its field is mapped on another row,
	 * or if it is a missing data field.
	 * 
	 * @param sourceRow
	 *            The row of the mapping to be removed.
	 * 
	 * @return The new row to be selected.
	 */
	public int removeMapping(final int sourceRow) {
		final FieldMapping sourceMapping = m_data.get(sourceRow);

		if (sourceMapping.getType().equals(FieldMapping.FieldMappingType.MISSING_DATA_FIELD)) {
			m_data.remove(sourceRow);
			fireTableRowsDeleted(sourceRow, sourceRow);
			// Removing the last row moves the selection up one.
			if (sourceRow > m_data.size()-1) {
				return sourceRow -1;
			}
			return sourceRow;

		}
		final String fieldName = sourceMapping.getFieldName();

		int found = -1;

		// find another row with the same field
		for (int i = sourceRow + 1; i < m_data.size(); i++) {
			final FieldMapping mapping = m_data.get(i);
			if (mapping.getFieldName().equals(fieldName)) {
				found = i;
				break;
			}
		}

		if (found < 0) {
			for (int i = 0; i < sourceRow; i++) {
				final FieldMapping mapping = m_data.get(i);
				if (mapping.getFieldName().equals(fieldName)) {
					found = i;
					break;
				}
			}
		}

		if (found > -1) {
			// found a row that contains this field, delete this row
			m_data.remove(sourceRow);
			fireTableRowsDeleted(sourceRow, sourceRow);

			// Rows after sourceRow shift up by one, e.g. found 4 with sourceRow 2 returns 3.
			if (found > sourceRow) {
				found--;
			}

			return found;
		}

		// The only row for a field is kept so the field stays listed.
		return sourceRow;
	}

	/**
	 * Returns a tag data store of tags that aren't mapped to any fields.
	 * 
	 * @return The tag data store of unmapped tags.
	 */
	public TagDataStore getUnmappedTags() {
		final TagDataStore store = getTagDataStore();
		final TagDataStore newStore = new DefaultTagDataStore();

		final Iterable<Tag> iter = TagDataStores.getTags(store);

		for (Tag tag : iter) {
			if (!X_tagNameInUse(tag.getName())) {
				// USER tags are copied and SYSTEM tags added as they are; any other type is left
				// out.
				switch(tag.getType()) {
				case USER:
					newStore.add(TagUtils.copyOf(tag));
					break;
				case SYSTEM:
					newStore.add(tag);
					break;
				}
			}
		}

		return newStore;
	}

	private boolean X_tagNameInUse(final String name) {
		for (final FieldMapping mapping : m_data) {
			final String tagName = mapping.getTagName();

			if (tagName != null && tagName.equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves a list of names for tags that map to the field on the supplied row.
	 * 
	 * @param row
	 *            The row representing the field.
	 * 
	 * @return A list of tag names mapped to the field.
	 */
	public List<String> getTagNamesForDataFieldAtRow(int row) {
		final List<String> tagNames = new ArrayList<String>();
		final FieldMapping source = m_data.get(row);

		for (final FieldMapping mapping : m_data) {
			if (mapping.getTagName() != null && source.getFieldName().equals(mapping.getFieldName())) {
				tagNames.add(mapping.getTagName());
			}
		}

		return tagNames;
	}

	/**
	 * Removes any mappings that reference a missing tag.
	 * 
	 * @return The row to be selected, or -1 if none removed
	 */
	public int removeMissingTags() {

		Map<String, List<FieldMapping>> missingTagNames = new HashMap<String, List<FieldMapping>> ();

		// Collected from the bottom up, so each field's list starts with its lowest row on screen.
		for (int i = (m_data.size() - 1); i > -1; i--) {
			FieldMapping mapping = m_data.get(i);
			if (mapping.getTagName() != null) {
				if (!m_mapper.getTagDataStore().contains(mapping.getTagName())) {
					List<FieldMapping> list = missingTagNames.get(mapping.getFieldName());
					if (list == null) {
						list = new ArrayList<FieldMapping>();
						missingTagNames.put(mapping.getFieldName(), list);
					}
					list.add(mapping);
				}
			}
		}

		int row = -1;
		for (Entry<String, List<FieldMapping>> entry:missingTagNames.entrySet()) {
			List<FieldMapping> list = entry.getValue();
			FieldMapping first = list.get(0);
			// One row per field is kept with its tag cleared so the field stays in the table; the
			// rest are removed.
			first.setTagName(null);
			// With several fields affected, the row returned is from whichever field HashMap
			// iteration reaches last.
			row = m_data.indexOf(first);

			for (int i=1; i<list.size(); i++) {
				int deletedRow = m_data.indexOf(list.get(i));
				m_data.remove(list.get(i));

				fireTableRowsDeleted(deletedRow, deletedRow);

			}
		}

		return row;
	}

	public CursorMapper getAppliedTagMapper() {
		FieldTagMapper mapper = FieldTagMapper.createFrom(m_mapper);
		mapper.applyMappings(m_data);

		return mapper;
	}

	public Object createMapping(int row, String tagName) {
		final FieldMapping source = m_data.get(row);
		// The new mapping keeps the source row's field name and type.
		return new FieldMapping(source.getFieldName(), tagName, source.getType());
	}

}

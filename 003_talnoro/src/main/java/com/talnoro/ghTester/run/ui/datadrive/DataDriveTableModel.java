package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.Binding;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TagBindings;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * A data drive table model where the first column holds a list of values and
 * each further column holds, for one resource, the tag names bound to the
 * value on the same row.
 *
 */
public class DataDriveTableModel extends AbstractTableModel implements DataDriveModel {

	/**
	 * Column 0 shows m_values. Column c (c >= 1) shows the list that m_tagNameMap holds for
	 * m_resources[c - 1]. Each such list is kept as long as m_values, so row i pairs a tag name
	 * with value i.
	 */
	private final List<String> m_values;
	private final List<ResourceReference> m_resources;
	private final Map<ResourceReference, List<String>> m_tagNameMap;

	private static final String CONFIG_VALUES = "values";
	private static final String CONFIG_RESOURCES = "resources";
	private static final String CONFIG_DATA = "data";

	/**
	 * Creates a new data drive model
	 */
	public DataDriveTableModel () {
		m_values = new ArrayList<>();
		m_resources = new ArrayList<>();
		m_tagNameMap = new HashMap<>();
	}

	/**
	 *
	 * @return a copy of the values
	 */
	public List<String> getValues() {
		return new ArrayList<>(m_values);
	}

	/**
	 *
	 * @return the resources shown as columns
	 */
	public List<ResourceReference> getResources() {
		return m_resources;
	}

	/**
	 *
	 * @return map of each resoure and its tag names
	 */
	public Map<ResourceReference, List<String>> getTagNames() {
		Map<ResourceReference, List<String>> ret = new HashMap<>(
				m_tagNameMap.size());
		for (Map.Entry<ResourceReference, List<String>> entry : m_tagNameMap.entrySet()) {
			ret.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		return ret;
	}

	/**
	 * Retrieves all tag names on the column specified by
	 * <code>col</code>
	 *
	 * @param col
	 *            index of the column
	 * @return a list of all the tag names
	 */
	public List<String> getTagNames(final int col) {
		// Table column 0 holds the values, so resource columns are offset by one. Passing col 0
		// gives index -1 and throws.
		ResourceReference ret = m_resources.get(col - 1);
		return new ArrayList<>(m_tagNameMap.get(ret));
	}

	/**
	 * Adds a value to the model at the specified index and adjusts the data to
	 * take into account the resource data
	 *
	 * @param value
	 *            value to add to the model
	 * @param index
	 *            position to add the item at
	 */
	public void addValue(final String value, final int index) {
		m_values.add(index, value);
		// The resource lists must grow before the insert event, so listeners only read rows that
		// are already aligned.
		X_adjustDataModel(index);
		fireTableRowsInserted(index, index);
	}

	/**
	 * An index of -1 appends a blank to every resource list. Any other index inserts the blank at
	 * that position, keeping the rows aligned with m_values.
	 */
	private void X_adjustDataModel(int index) {
		for (List<String> resourceData : m_tagNameMap.values()) {
			if (index > -1) {
				resourceData.add(index, "");
			} else {
				resourceData.add("");
			}
		}
	}

	/**
	 * Sets a list of values as representing the first column of the data drive
	 * model
	 *
	 * @param values
	 *            new list of values
	 */
	public void setValues(final List<String> values) {
		// Clearing every resource list drops all existing tag names. Each new value then gets a
		// blank entry in every resource list.
		m_values.clear();
		for (List<String> resourceData : m_tagNameMap.values()) {
			resourceData.clear();
		}

		for (String value : values) {
			m_values.add(value);
			X_adjustDataModel(-1);
		}
	}

	/**
	 * Sets a new collection of resources, each with blank tag names
	 *
	 * @param resources
	 *            list of resources
	 */
	public void setResources(final List<ResourceReference> resources) {
		m_resources.clear();
		m_tagNameMap.clear();

		for (ResourceReference ref : resources) {
			m_resources.add(ref);
			// Every new resource starts with one blank tag name per existing value.
			List<String> resourceData = new ArrayList<>(m_values.size());
			for (int i = 0; i < m_values.size(); i++) {
				resourceData.add("");
			}

			m_tagNameMap.put(ref, resourceData);
		}

		fireTableStructureChanged();
	}

	/**
	 * Sets the collection of data for the resource
	 *
	 * @param ref
	 *            resource to set the data for
	 * @param data
	 *            new collection of data
	 */
	public void setResourceData(final ResourceReference ref, final List<String> data) {
		List<String> resourceData = m_tagNameMap.get(ref);
		if (resourceData != null) {
			// Only the overlap is copied. Extra entries in data are ignored, and rows past its end
			// keep their tag names. A resource not in the map is ignored.
			for (int i = 0; i < resourceData.size() && i < data.size(); i++) {
				resourceData.set(i, data.get(i));
			}
		}
	}

	/**
	 *
	 * @param col
	 *            column whose resource reference needs to be retrieved
	 * @return resource reference that corresponds to the column;
	 *         <code>null</code> if no resource exists
	 */
	public ResourceReference getResource(final int col) {
		if (col > 0 && (col - 1) < m_resources.size()) {
			return m_resources.get(col - 1);
		}

		return null;
	}

	/**
	 * Removes the given rows of values from the table, together with the tag
	 * names on those rows.
	 *
	 * @param selectedRows
	 *            list of selected rows to remove
	 */
	public void removeRows(int[] selectedRows) {
		X_removeValues(selectedRows);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(final int column) {
		if (column == 0) {
		    return GHMessages.DataDriveTableModel_values;
		} else {
			return m_resources.get(column - 1).getLastKnownResourcePath();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCellEditable(final int row, final int column) {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnCount() {
		return m_resources.size() + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowCount() {
		return m_values.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (columnIndex == 0) {
			return m_values.get(rowIndex);
		} else {
			// This is null when the resource has no entry in the map.
			List<String> tagNames = m_tagNameMap.get(m_resources.get(columnIndex - 1));
			if (tagNames != null) {
				return tagNames.get(rowIndex);
			}
		}

		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		if (columnIndex == 0) {
			m_values.set(rowIndex, (String) aValue);
		} else {
			m_tagNameMap.get(m_resources.get(columnIndex - 1)).set(rowIndex, (String) aValue);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<ResourceReference, TagBindings> getAllBindings() {
		return DataDriveUtils.createBindings(m_values, m_resources, m_tagNameMap);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAllBindings(final Map<ResourceReference, TagBindings> bindings) {
		m_values.clear();
		m_resources.clear();
		m_tagNameMap.clear();

		// Column order follows the iteration order of the given map.
		m_resources.addAll(bindings.keySet());

		// The values must be known before the tag lists below are sized and filled.
		X_populateValues(bindings.values());

		for(ResourceReference ref : m_resources) {
			TagBindings tagBindings = bindings.get(ref);
			List<String> tagNames = new ArrayList<>();
			for(String s : m_values) {
				tagNames.add("");
			}

			List<String> currentValues = new ArrayList<>();
			for(Binding binding : tagBindings.getBindingView()) {
				String tagName = binding.getKey();
				String value = binding.getValue();
				currentValues.add(value);
				// The nth binding of a value within this resource goes to the nth row holding that
				// value. For bound values a, b, a, the third binding counts 2 and lands on the
				// second "a" row.
				int countOccurences = Collections.frequency(currentValues, value);
				int index = X_getIndexOfValue(value, m_values, countOccurences);
				tagNames.set(index, tagName);
			}

			m_tagNameMap.put(ref, tagNames);
		}

		// The columns may have changed, not just the rows.
		fireTableStructureChanged();
	}

	/**
	 * Builds the value rows so that each value appears as often as the most any one resource binds
	 * it, in first-seen order. If one resource binds "x" twice and another binds it three times,
	 * "x" gets three rows.
	 */
	private void X_populateValues(Collection<TagBindings> values) {
		for(TagBindings bindings : values) {
			List<String> currentValues = new ArrayList<>();
			for(Binding b : bindings.getBindingView()) {
				String value = b.getValue();
				currentValues.add(value);

				if (!m_values.contains(value)) {
					m_values.add(value);
				} else {
					int globalOccurences = Collections.frequency(m_values, value);
					int currentOccurences = Collections.frequency(currentValues, value);

					// A value is added again only when this resource has now bound it once more
					// than the rows that already exist.
					if (currentOccurences == (globalOccurences + 1)) {
						m_values.add(value);
					}
				}
			}
		}
	}

	private int X_getIndexOfValue(String value, List<String> values, int countOccurences) {
		int count = 0;
		for(int i = 0; i < values.size(); i++) {
			String v = values.get(i);
			// ++count runs only on a match, so it counts occurrences of the value. Returns -1 when
			// fewer than countOccurences rows hold the value.
			if(v.equals(value) && countOccurences == ++count) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveState(final Config config) {
		Config valuesConfig = new SimpleXMLConfig(CONFIG_VALUES);
		X_getValuesConfig(valuesConfig);

		Config resourcesConfig = new SimpleXMLConfig(CONFIG_RESOURCES);
		X_getResourcesConfig(resourcesConfig);

		Config dataConfig = new SimpleXMLConfig(CONFIG_DATA);
		X_getDataConfig(dataConfig);

		config.addChild(valuesConfig);
		config.addChild(resourcesConfig);
		config.addChild(dataConfig);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void restoreState(final Config config) {
		// clear out the existing values and resources
		m_values.clear();
		m_resources.clear();
		m_tagNameMap.clear();

		// Children are read by the same names that saveState writes. A missing child leaves that
		// part empty.
		Config valuesConfig = config.getChild(CONFIG_VALUES);
		X_setValuesFromConfig(valuesConfig);

		Config resourcesConfig = config.getChild(CONFIG_RESOURCES);
		X_setResourcesFromConfig(resourcesConfig);

		Config dataConfig = config.getChild(CONFIG_DATA);
		X_setDataFromConfig(dataConfig);
	}

	private void X_getValuesConfig(final Config valuesConfig) {
		for (String s : m_values) {
			Config valueConfig = new SimpleXMLConfig("value");
			valueConfig.set("value", s);
			valuesConfig.addChild(valueConfig);
		}
	}

	private void X_setValuesFromConfig(final Config valuesConfig) {
		if (valuesConfig != null) {
			Iterator<Config> values = valuesConfig.getChildrenCalled("value").iterator();
			while (values.hasNext()) {
				Config value = values.next();
				if (value != null) {
					m_values.add(value.getString("value"));
				}
			}
		}
	}

	private void X_setResourcesFromConfig(final Config resourcesConfig) {
		if (resourcesConfig != null) {
			Iterator<Config> resourceRefConfigs = resourcesConfig.getChildrenCalled("resource").iterator();
			while (resourceRefConfigs.hasNext()) {
				Config refConfig = resourceRefConfigs.next();
				m_resources.add(ResourceReference.create(refConfig));
			}
		}
	}

	private void X_setDataFromConfig(final Config dataConfig) {
		if (dataConfig != null) {
			Iterator<Config> resourceDataConfigs = dataConfig.getChildrenCalled("resourcedata").iterator();
			while (resourceDataConfigs.hasNext()) {
				Config refConfig = resourceDataConfigs.next();
				ResourceReference ref = ResourceReference.create(refConfig.getString("id"));
				List<String> tagList = new ArrayList<>();
				Iterator<Config> tags = refConfig.getChildrenCalled("tagName").iterator();
				while (tags.hasNext()) {
					Config tag = tags.next();
					String tagName = tag.getString("tagName");
					tagList.add(tagName);
				}
				m_tagNameMap.put(ref, tagList);
			}
		}
	}

	private void X_getResourcesConfig(final Config resourcesConfig) {
		for (ResourceReference ref : m_resources) {
			SimpleXMLConfig resourceRefConfig = new SimpleXMLConfig("resource");
			ref.saveState(resourceRefConfig);
			resourcesConfig.addChild(resourceRefConfig);
		}
	}

	private void X_getDataConfig(final Config dataConfig) {
		for (Map.Entry<ResourceReference, List<String>> resourceData : m_tagNameMap
				.entrySet()) {
			SimpleXMLConfig resourceRefConfig = new SimpleXMLConfig(
					"resourcedata");
			// Tag lists are keyed by resource ID only, and restoreState rebuilds each key from
			// that ID.
			resourceRefConfig.set("id", resourceData.getKey().getResourceID());
			for (String tagName : resourceData.getValue()) {
				SimpleXMLConfig tagNameConfig = new SimpleXMLConfig("tagName");
				tagNameConfig.set("tagName", tagName);
				resourceRefConfig.addChild(tagNameConfig);
			}

			dataConfig.addChild(resourceRefConfig);
		}
	}

	private void X_removeValues(final int[] valueRows) {
		int rowsRemoved = 0;

		for (int row : valueRows) {
			// Each removal shifts later rows up by one, so this assumes ascending row indices. For
			// rows {2, 5}, index 2 is removed and then index 4.
			int rowToDelete = row - rowsRemoved;

			m_values.remove(rowToDelete);

			for (List<String> tags : m_tagNameMap.values()) {
				tags.remove(rowToDelete);
			}

			fireTableRowsDeleted(rowToDelete, rowToDelete);
			rowsRemoved++;
		}
	}
}

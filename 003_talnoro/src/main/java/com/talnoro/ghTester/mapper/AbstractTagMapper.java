package com.talnoro.ghTester.mapper;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.io.Closeable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A class for performing data mapping operations and as a tag data store
 * listener.
 */
public abstract class AbstractTagMapper implements TagDataStoreListener, Closeable {

	/**
	 * These names are written by saveState and read back by restoreState, so renaming any of them
	 * stops older saved mappers from restoring.
	 */
	private static final String KNOWN_COLUMNS = "knownColumns";
	public static final String MAPPER = "mapper";
	public static final String MAPPING = "mapping";
	public static final String TAG_NAME = "tagName";
	protected static final String FILTER = "filter";
	public static final String REQUIRED_VALUE = "requiredValue";
	public static final String COLUMN_IDX = "columnIdx";
	public static final String TYPE = "type";
	public static final String COLUMN_NAME = "columnName";
	private static final String DISABLE_FILTERS_WHEN_EMPTY = "disableFiltersWhenEmpty";

	/**
	 * The list of event listeners
	 */
	private final Set<TagMapperListener> m_listeners = new HashSet<TagMapperListener>();
	/**
	 * Insertion order is the tag order that getTagName indexes and saveState persists; access is
	 * guarded by synchronizing on this map.
	 */
	protected final LinkedHashMap<String, Mapping> m_mappings = new LinkedHashMap<String, Mapping>();

	/**
	 * The known columns in the DataSet are being used to identify only new columns
	 * so that we can add automatic mappings whenever the data set is updated with
	 * new column names.
	 */
	private Set<String> m_knownColumns = new HashSet<String>();

	/**
	 * A map of column indexes to filters that are currently active for that
	 * column. Never {@code null}.
	 */
	private final Map<Integer, FieldAction> m_activeFiltersMap = new HashMap<Integer, FieldAction>();

	/**
	 * The mappings from column index to column name, this can be out of date once
	 * a column name has changed.
	 */
	private final ColumnNameFilterMemento m_colNamesToFilters = new ColumnNameFilterMemento();

	/**
	 * Whether to disable any filters when they produce zero results, rather than
	 * returning no values.
	 */
	private boolean m_disableFilterWhenEmpty = false;

	protected transient TagDataStore m_tagDataStore = null;

	/**
	 * A map of column indexes to filters that are currently active for that
	 * column. Never {@code null}.
	 *
	 * @return a map of column indexes to the activated filters on the data set
	 */
	protected Map<Integer, FieldAction> getActiveFiltersMap() {
		return m_activeFiltersMap;
	}

	/**
	 * Get the filter currently active for the supplied column index in the data
	 * set.
	 *
	 * @param colIndex
	 *          the column index.
	 * @return the filter or null if there is no filter active in this column or
	 *         the column does not exist.
	 */
	public FieldAction getTestDataSetFilterForColumn(final int colIndex) {
		return getActiveFiltersMap().get(colIndex);
	}

	/**
	 * Set the filter that you want applied to the supplied column index in the
	 * data set.
	 *
	 * @param colIndex
	 *          the column index
	 * @param filter
	 *          the filter to apply, or {@code null} to remove the filter.
	 */
	public void setTestDataSetFilterForColumn(final int colIndex, final FieldAction filter) {
		if (filter == null) {
			getActiveFiltersMap().remove(colIndex);
			// A null filter also forgets the remembered column name, so nothing is remapped for
			// this index.
			m_colNamesToFilters.putColumnName(colIndex, null);
		} else {
			getActiveFiltersMap().put(colIndex, filter);
			// Requires a data set; the name is recorded so remapFilters can move the filter if its
			// column moves.
			m_colNamesToFilters.putColumnName(colIndex, getDataset().getColumnName(colIndex));
		}
		fireDataChanged(TagMapperEvent.TagMapperEventType.FiltersChanged);
	}

	/**
	 * Returns if filters should be disabled when they result in zero results.
	 * This defaults to {@code false} which means that a filter resulting in 0
	 * results would result in just that, an empty set.
	 *
	 * @return true if filters are disabled when they result in 0 values.
	 */
	public boolean isDisableFilterWhenEmpty() {
		return m_disableFilterWhenEmpty;
	}

	/**
	 * Sets if filters should be disabled when they result in zero results. This
	 * defaults to {@code false} which means that a filter resulting in 0 results
	 * would result in just that, an empty set.
	 *
	 * @param disableFilterWhenEmpty
	 *          when {@code true} filters will be disabled when they result in 0
	 *          results.
	 */
	public void setDisableFilterWhenEmpty(final boolean disableFilterWhenEmpty) {
		if (m_disableFilterWhenEmpty != disableFilterWhenEmpty) {
			this.m_disableFilterWhenEmpty = disableFilterWhenEmpty;
			fireDataChanged(TagMapperEvent.TagMapperEventType.FiltersChanged);
		}
	}

	/**
	 * @return the tag data store
	 */
	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	/**
	 * Adds an event listener to this mapper.
	 *
	 * @param listener
	 *          the event listener to add
	 */
	public void addTagMapperListener(final TagMapperListener listener) {
		m_listeners.add(listener);
	}

	/**
	 * Fires a data changed event with the given type.
	 */
	protected void fireDataChanged(final TagMapperEvent.TagMapperEventType type) {

		for (final TagMapperListener l : m_listeners) {
			l.mapperDataChanged(new TagMapperEvent(this, type));
		}
	}

	/**
	 * @return an iterator over the current tag names.
	 */
	public Iterator<String> getTagNames() {

		synchronized (m_mappings) {
			// Returns an iterator over a copy taken under the lock, so callers can iterate while
			// the mappings change.
			return new ArrayList<String>(m_mappings.keySet()).iterator();
		}
	}

	// //////////////////////////////////////////////////////
	// / STATE
	// //////////////////////////////////////////////////////

	/**
	 * @param config
	 *          the state to which the mapping should be saved
	 */
	public void saveState(final Config config) {
		if (config != null) {
			config.setName(MAPPER);

			// Make sure to save ordering of tags
			final Iterator<String> i = getTagNames();
			while (i.hasNext()) {
				final Config mappingConfig = config.createNew();
				final String tagName = i.next();
				final Mapping mapping = getMapping(tagName);
				mappingConfig.setName(MAPPING);
				mappingConfig.set(TAG_NAME, tagName);
				mappingConfig.set(TYPE, mapping.getType());
				// Only TEST_DATA and MISSING_TEST_DATA carry a column name, and asMapping needs it to rebuild them;
				// MISSING_TEST_DATA is cast to TestDataMapping here too.
				if (mapping.getType() == Mapping.TEST_DATA || mapping.getType() == Mapping.MISSING_TEST_DATA) {
					mappingConfig.set(COLUMN_NAME, ((TestDataMapping) mapping).getColumnName());
				}

				config.addChild(mappingConfig);
			}

			config.set(DISABLE_FILTERS_WHEN_EMPTY, m_disableFilterWhenEmpty);
			for (final Map.Entry<Integer, FieldAction> filter : m_activeFiltersMap.entrySet()) {
				final Config filterConfig = config.createNew();
				filterConfig.setName(FILTER);
				filterConfig.set(COLUMN_IDX, filter.getKey());

				final int colIdx = filter.getKey();
				// The name is saved next to the index so a restored filter can later follow its
				// column by name.
				final String colName = m_colNamesToFilters.getColumnName(colIdx);
				if (colName != null) {
					filterConfig.set(COLUMN_NAME, colName);
				}

				final Config filterActionConfig = config.createNew();
				filter.getValue().saveState(filterActionConfig);

				filterConfig.addChild(filterActionConfig);
				config.addChild(filterConfig);
			}

			// Must use the same ',' and '/' arguments as the split in restoreState, or the known
			// columns will not round-trip.
			config.set(KNOWN_COLUMNS, StringUtils.join(m_knownColumns, ',', '/'));
		}
	}

	/**
	 * Copies the state of this mapper into another mapper by saving and
	 * restoring it.
	 *
	 * @param other
	 *          the mapper that receives the state
	 * @return the other mapper
	 */
	protected <T extends AbstractTagMapper> T copyTo(final T other) {
		// Copies only what saveState writes; the other mapper's tag data store and listeners are
		// left unchanged.
		final Config conf = new SimpleXMLConfig();

		saveState(conf);
		other.restoreState(conf);

		return other;
	}

	/**
	 * Restores the state of a de-serialised object.
	 *
	 * @param config
	 *          the field config from which the state is extracted
	 */
	public void restoreState(final Config config) {
		// Configs not named "mapper" are ignored. Existing mappings and filters are not cleared,
		// only added to or overwritten.
		if (config != null && MAPPER.equals(config.getName())) {
			m_disableFilterWhenEmpty = config.getBoolean(DISABLE_FILTERS_WHEN_EMPTY, false);

			@SuppressWarnings("unchecked") final Iterator<Config> i = config.getChildren().iterator();
			while (i.hasNext()) {
				final Config mappingConfig = i.next();
				if (MAPPING.equals(mappingConfig.getName())) {
					final String tagName = mappingConfig.getString(TAG_NAME, null);

					if (tagName != null) {
						synchronized (m_mappings) {
							// Mapping entries without a tag name are skipped.
							m_mappings.put(tagName, asMapping(mappingConfig));
						}
					}
				} else if (FILTER.equals(mappingConfig.getName())) {
					// A filter holds either a literal requiredValue attribute or a
					// nested fieldAction element, see getFieldAction.
					final Integer columnIndex = mappingConfig.getInteger(COLUMN_IDX, null);
					// A filter is dropped when it has no column index or getFieldAction yields
					// null.
					if (columnIndex != null) {
						final FieldAction action = getFieldAction(mappingConfig);
						if (action != null) {
							m_activeFiltersMap.put(columnIndex, action);
							final String colName = mappingConfig.getString(COLUMN_NAME, null);
							if (colName != null) {
								m_colNamesToFilters.putColumnName(columnIndex, colName);
							}
						}
					}
				}
			}

			// This property of the config may not exist, in which case we'll just
			// have an empty set so auto-mapping won't take place until the next
			// refresh.
			m_knownColumns = new HashSet<String>(StringUtils.split(config.getString(KNOWN_COLUMNS, ""), ',', '/'));
		}
	}

	/**
	 * Returns null when the element has neither a requiredValue nor a fieldAction child.
	 */
	private FieldAction getFieldAction(final Config mappingConfig) {
		// literal format: requiredValue attribute on the filter element
		FieldAction action = null;
		// A literal requiredValue wins over a nested fieldAction when both are present.
		final String literalFilter = mappingConfig.getString(REQUIRED_VALUE);
		if (literalFilter != null) {
			action = new EqualityAction();
			((EqualityAction) action).setValue(literalFilter);
		} else {
			final Config filterActionConfig = mappingConfig.getChild("fieldAction");
			if (filterActionConfig != null) {
				action = MessageFieldActionFactory.getFieldActionInstance(filterActionConfig);
			}
		}
		return action;
	}

	private Mapping asMapping(final Config mappingConfig) {
		// A missing type reads as 0. Unknown types, and TEST_DATA or MISSING_TEST_DATA without a
		// non-empty column name, all fall back to DefaultMapping(UNSET).
		final int type = mappingConfig.getInt(TYPE, 0);

		switch (type) {
		case Mapping.USE_DEFAULT_VALUE:
		case Mapping.REQUEST_ON_FIRST_ITERATION:
		case Mapping.REQUEST_ON_EVERY_ITERATION:
			return new DefaultMapping(type);

		case Mapping.TEST_DATA:
		case Mapping.MISSING_TEST_DATA:

			final String columnName = mappingConfig.getString(COLUMN_NAME, null);
			if (columnName != null && !columnName.isEmpty()) {
				if (type == Mapping.TEST_DATA) {
					return new TestDataMapping(columnName);
				} else {
					return new MissingTestDataMapping(columnName);
				}
			}
		}

		return new DefaultMapping(Mapping.UNSET);
	}

	// //////////////////////////////////////////////////////
	// / DATASET/DATASTORE HANDLING
	// //////////////////////////////////////////////////////

	/**
	 * Refreshes this mapping against the given tag data store and data set.
	 *
	 * @param tagDataStore
	 *          the tag data store that should be used to get the actual model
	 * @param dataset
	 *          the test data set that is used
	 */
	public void refresh(final TagDataStore tagDataStore, final DataSource dataset) {
		// Filters are remapped against the data set returned by getDataset, not the argument.
		// m_knownColumns is replaced only after setTagDataStore, so autoMapNewColumns still
		// compares against the columns seen at the previous refresh.
		m_colNamesToFilters.remapFilters();
		setTagDataStore(tagDataStore, dataset);
		m_knownColumns = dataset == null ? Collections.<String>emptySet() : new HashSet<String>(dataset.getColumns());
	}

	@Override
	public void close() {
		if (m_tagDataStore != null) {
			m_tagDataStore.removeTagDataStoreListener(this);
		}
	}

	/**
	 * Sets the tag data store. Removes automatic mapping object where an
	 * associated mapping no longer exists.
	 *
	 * @param tagDataStore
	 *          the tag data store
	 * @param testDataset
	 *          the test data set that is used
	 */
	protected void setTagDataStore(final TagDataStore tagDataStore, final DataSource testDataset) {
		// Detach from the previous store so its events no longer trigger refreshes.
		if (m_tagDataStore != null) {
			m_tagDataStore.removeTagDataStoreListener(this);
		}

		m_tagDataStore = tagDataStore;

		synchronized (m_mappings) {
			if (tagDataStore != null) {
				m_tagDataStore.addTagDataStoreListener(this);
				// Auto mappings are keyed by column name, so those whose column has left the data
				// set are removed first.
				removeAutoMappings(testDataset);
				final Set<String> columns = (testDataset == null ? Collections.<String> emptySet() : new HashSet<String>(testDataset.getColumns()));
				for (final Iterator<Map.Entry<String, Mapping>> i = m_mappings.entrySet().iterator(); i.hasNext();) {
					final Map.Entry<String, Mapping> entry = i.next();
					final String tagName = entry.getKey();
					// Tags the store no longer holds are dropped.
					if (tagDataStore.contains(tagName) == false) {
						i.remove();
					} else {
						final Mapping mapping = entry.getValue();
						// Example: a TEST_DATA mapping to column "id" becomes MissingTestDataMapping
						// when "id" disappears, and turns back into TestDataMapping once "id"
						// returns.
						if (mapping.getType() == Mapping.TEST_DATA) {
							final TestDataMapping tdm = (TestDataMapping) mapping;
							final String column = tdm.getColumnName();
							if (!columns.contains(column)) {
								entry.setValue(new MissingTestDataMapping(column));
							}
						} else if (mapping.getType() == Mapping.MISSING_TEST_DATA) {
							final TestDataMapping tdm = (TestDataMapping) mapping;
							final String column = tdm.getColumnName();
							if (columns.contains(tdm.getColumnName())) {
								entry.setValue(new TestDataMapping(column));
							}
						}
					}
				}

				// Every mutable store name without a mapping gets an unmapped DefaultMapping(UNSET).
				final Set<String> mappingNames = new HashSet<String>(TagDataStores.getMutableNames(tagDataStore));
				mappingNames.removeAll(m_mappings.keySet());
				for (final String tagName : mappingNames) {
					m_mappings.put(tagName, new DefaultMapping(Mapping.UNSET));
				}

				// Auto-mapping runs only when the data set's properties enable it.
				if (testDataset != null && testDataset.getProperties().isAutoMapColumns()) {
					autoMapNewColumns(testDataset);
				}

			} else {
				// Without a store there are no tags, so every mapping is cleared.
				m_mappings.clear();
			}
		}

		// Listeners are notified outside the lock.
		fireDataChanged(TagMapperEvent.TagMapperEventType.DataSetChanged);
	}

	private void removeAutoMappings(final DataSource dataSet) {
		if (dataSet == null) {
			return;
		}

		final Iterator<Map.Entry<String, Mapping>> iterator = m_mappings.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<String, Mapping> mappingEntry = iterator.next();
			final Mapping mapping = mappingEntry.getValue();
			final String columnName = mappingEntry.getKey();
			if (mapping instanceof AutomaticNewColumnMapping && !dataSet.getColumns().contains(columnName)) {
				iterator.remove();
			}
		}
	}

	/**
	 * This method updates the map such that all new columns get an automatic
	 * mapping.
	 *
	 * @param testDataset
	 *          the DataSet to automap new columns in
	 */
	private void autoMapNewColumns(final DataSource testDataset) {
		if (testDataset == null) {
			return;
		}

		for (final String colName : getNewColumns(testDataset)) {
			final Mapping mapping = m_mappings.get(colName);
			// Only tags whose name equals a new column and which are still unmapped (UNSET) get
			// an automatic mapping. Explicit mappings are never replaced.
			if (mapping != null && mapping.getType() == Mapping.UNSET) {
				m_mappings.put(colName, new AutomaticNewColumnMapping(colName));
			}
		}
	}

	private Iterable<String> getNewColumns(final DataSource testDataset) {
		// This is a lazy view that reads m_knownColumns when iterated, so it must be consumed
		// before m_knownColumns is replaced.
		return Iterables.filter(testDataset.getColumns(), Predicates.not(Predicates.in(m_knownColumns)));
	}

	/**
	 * @return the number of mappings held by this mapper.
	 */
	public int getSize() {
		synchronized (m_mappings) {
			return m_mappings.size();
		}
	}

	/**
	 * @param index
	 *          the index
	 * @return the tag name at a specific index
	 */
	public String getTagName(final int index) {
		synchronized (m_mappings) {
			// Copies all keys on every call, so looping over indexes costs quadratic time.
			return new ArrayList<String>(m_mappings.keySet()).get(index);
		}
	}

	/**
	 * @param tagName
	 *          the tag name
	 * @return the mapping of a data store tag name
	 */
	public final Mapping getMapping(final String tagName) {
		synchronized (m_mappings) {
			return m_mappings.get(tagName);
		}
	}

	/**
	 * @return a copy of the current mappings
	 */
	public Map<String, Mapping> getMappings() {
		synchronized (m_mappings) {
			return new LinkedHashMap<String, Mapping>(m_mappings);
		}
	}

	/**
	 * @param tagName
	 *          the tag name
	 * @param mapping
	 *          the mapping
	 */
	public void setMapping(final String tagName, final Mapping mapping) {
		synchronized (m_mappings) {
			// Unknown tag names are ignored silently and no event is fired.
			if (m_mappings.containsKey(tagName)) {
				m_mappings.put(tagName, mapping);
				fireDataChanged(TagMapperEvent.TagMapperEventType.MappingChanged);
			}
		}
	}

	// //////////////////////////////////////////////////////
	// / TAG DATASTORE IMPLEMENTATION (TAGDATASTORELISTENER)
	// //////////////////////////////////////////////////////

	@Override
	public void tagDataChanged(final TagDataStoreEvent event) {
		// Only added or removed values change which tags exist; other event types are ignored.
		switch (event.getType()) {
		case VALUE_ADDED:
		case VALUE_REMOVED:
			refresh(getTagDataStore(), getDataset());
		}
	}

	/**
	 * Returns the data set.
	 *
	 * @return the data set
	 */
	public abstract DataSource getDataset();

	/**
	 * Since the filters are handled on a column index basis we have to make sure
	 * if columns are moved while a filter is activate for a column the actual
	 * filter isn't left out.
	 */
	private class ColumnNameFilterMemento {

		/**
		 * Holds at most one entry per column index, because putColumnName removes any earlier
		 * entry for that index first.
		 */
		private class ColumnInfo {
			private final Integer index;
			private final String name;

			private ColumnInfo(final Integer index, final String name) {
				this.index = index;
				this.name = name;
			}

			@Override
			public String toString() {
				return new StringBuilder("ColumnInfo: ").append(index).append(" = ").append(name).toString();
			}
		}

		private final ArrayList<ColumnInfo> columns = new ArrayList<ColumnNameFilterMemento.ColumnInfo>();

		public void putColumnName(final int index, final String name) {
			for (final Iterator<ColumnInfo> it = columns.iterator(); it.hasNext();) {
				if (it.next().index.intValue() == index) {
					it.remove();
					break;
				}
			}

			if (name != null) {
				columns.add(new ColumnInfo(index, name));
			}
		}

		public String getColumnName(final int index) {
			for (final ColumnInfo ci : columns) {
				if (ci.index.intValue() == index) {
					return ci.name;
				}
			}
			return null;
		}

		public void remapFilters() {
			final DataSource tds = getDataset();
			if (tds == null || m_activeFiltersMap.isEmpty()) {
				// no data set or no filters active on a dataset
				return;
			}

			// On the first run there are no previous names to compare, so the current ones are
			// only recorded.
			if (columns.isEmpty()) {
				// save the current column names
				saveCurrentFilterColumnNames(tds);
			} else {
				// Update where necessary
				updateActiveFiltersMap(tds);
				// save new column names
				saveCurrentFilterColumnNames(tds);
			}
		}

		private void updateActiveFiltersMap(final DataSource tds) {
			final Map<Integer, FieldAction> newFiltersMap = new HashMap<Integer, FieldAction>();

			// Its possible that the new Dataset does not have columns that
			// correspond to one where filters were set
			final Collator columnComparator = Collator.getInstance();
			// 0 strength allows a loose matching
			columnComparator.setStrength(Collator.PRIMARY);

			for (final ColumnInfo c : columns) {
				// Get the column name from the new DataSource - note that when a
				// column is deleted
				// we just scope the column index in nicely
				String currentName;

				// An index past the end means the column was deleted. A null name forces the loose
				// search by name.
				if (c.index.intValue() < tds.getColumnCount()) {
					currentName = tds.getColumnName(c.index.intValue());
				} else {
					currentName = null;
				}

				// The filter is taken out of the active map. If neither the exact nor the loose
				// match finds a column, the filter is dropped.
				final FieldAction fa = m_activeFiltersMap.remove(c.index);

				if (c.name.equals(currentName)) {
					// the column at this index still has the same name
					newFiltersMap.put(c.index, fa);
				} else {
					// a little more expensive to do a loose match
					for (int i = 0; i < tds.getColumnCount(); i++) {
						final String newColName = tds.getColumnName(i);

						// Indexes already claimed by a moved filter are skipped, so two filters
						// never land on the same column.
						if (columnComparator.compare(newColName, c.name) == 0 && !newFiltersMap.containsKey(i)) {
							// Take the first free match -> if there are duplicate
							// columns with the same
							// name then its really up to the user to reimplement the
							// filter
							newFiltersMap.put(i, fa);
							break;
						}
					}
				}
			}

			// Plug the updated column index mappings into the active filters
			m_activeFiltersMap.putAll(newFiltersMap);
		}

		private void saveCurrentFilterColumnNames(final DataSource tds) {
			// Rebuilt from the active filters so the memento matches the indexes remapped above.
			columns.clear();
			for (final Integer index : m_activeFiltersMap.keySet()) {
				columns.add(new ColumnInfo(index, tds.getColumnName(index.intValue())));
			}
		}
	}
}

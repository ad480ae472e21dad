package com.talnoro.ghTester.mapper;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.mapper.MapperEvent.TagMapperEventType;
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
import java.util.TreeMap;

/**
 * Holds the tag-name-to-Mapping table, per-column filters on the test data set and the columns
 * seen at the last refresh. It listens to its TagDataStore, so close() must be called to detach
 * it.
 */
public abstract class Mapper implements TagDataStoreListener, Closeable {

    private static final String KNOWN_COLUMNS = "knownColumns";
    private static final String NO_AUTOMAP = "noAutoMap";
    public static final String MAPPER = "mapper";
	public static final String MAPPING = "mapping";
	
	public static final String TAG_NAME= "tagName";
	protected static final String FILTER = "filter";
	public static final String REQUIRED_VALUE= "requiredValue";
	public static final String COLUMN_IDX= "columnIdx";
	public static final String TYPE= "type";
	public static final String COLUMN_NAME= "columnName";
    private static final String DISABLE_FILTERS_WHEN_EMPTY = "disableFiltersWhenEmpty";
    
	private final Set<MapperListener> m_listeners = new HashSet<MapperListener>();
	
	/**
	 * The map of all mappings. Mappings consist of:
	 * <ul>
	 * <li>name: {@link String}</li>
	 * <li>mapping: {@link Mapping}</li>
	 * </ul>
	 */
	protected final TreeMap<String, Mapping> m_mappings = new TreeMap<String, Mapping>();

    /**
     * Columns present at the last refresh. A data set column not in this set counts as new for
     * auto-mapping.
     */
    private Set<String> m_knownColumns = new HashSet<String>();
    
    /**
     * Returns the test data set whose columns the mappings and filters refer to.
     * 
     * @return the current data set
     */
    abstract public DataSource getDataset();
    
    /**
     * Names of data set columns that should not be auto-mapped
     */
    private final Set<String> m_noAutoMapCols = new HashSet<String>();
    /**
     * Keyed by column index. Entries move when the data set's columns shift, see
     * ColumnNameFilterMemento.
     */
    private final Map<Integer, FieldAction> m_activeFiltersMap = new HashMap<Integer, FieldAction>();
    /**
     * Remembers the column name each filter was set on, so a filter can follow its column to a new
     * index.
     */
    private final ColumnNameFilterMemento m_colNamesToFilters = new ColumnNameFilterMemento();
    
    /*
     * Infrastructure for storing the column names so mapping can be updated if 
     * column indexes change, e.g., a column is removed from the dataset replacing 
     * an existing column at that index so the stored column index maps to the 
     * wrong column. At the cost of a little extra storage space, we save the 
     * column names associated with the column indexes. We only handle a change
     * of dataset, so the column names can be obtained once the dataset updates.
     */
    private class ColumnNameFilterMemento {
        /**
         * Insertion order decides which filter claims a column first when two remembered names
         * match the same column.
         */
        private final Map<Integer, String> columns = new LinkedHashMap<Integer, String>();
        
        /**
         * A null name forgets the index. Filters whose index has no name here never move on remap.
         */
        public void putColumnName(int index, final String name) {
            if (name != null) {
                columns.put(index, name);
            } else {
                columns.remove(index);
            }
        }
        
        public String getColumnName(int index) {
            return columns.get(index);
        }
        
        /**
         * We'll handle three scenarios:
         * 1. columns added/removed - i.e., the column names remain the same but
         *     the indexes change
         * 2. column moved - i.e., the index stays the same but the column name changes
         * 3. column changed - i.e., both the index and the column name change
         * 
         * In each case, the name stored in the {columnName, colIdx} mapping may change,
         * while the name associated with the colIdx may have changed.
         * 
         * We'll not consider the case where multiple columns have the same name... this
         * is handled OK anyway but we *may* not be able to reliably map columns to 
         * previous filters in all cases. The older name to filter mapping will be checked
         * first... possibly the colIdx should always take precedence.
         * 
         *  @param tds the data set - may be null, in which case nothing is remapped
         */
        public void remapFilters(DataSource tds) {       
            // Without filters there is nothing to move, and the stored names are left as they are.
            if (tds == null || m_activeFiltersMap.isEmpty()) {
                return;
            }
            updateActiveFiltersMap(tds);
            saveCurrentFilterColumnNames(tds);
        }

        /**
         * Updates the filters map to remove incorrect or moved column indexes.
         * @param tds
         */
        private void updateActiveFiltersMap(DataSource tds) {
            final Map<Integer, FieldAction> newFiltersMap = new HashMap<Integer, FieldAction>();
            
            Collator columnComparator = Collator.getInstance();
            // PRIMARY strength ignores case and accents in the fallback search, so "Name" finds
            // "name". The same-index check below is an exact equals.
            columnComparator.setStrength(Collator.PRIMARY);

            for (Map.Entry<Integer, String> c: columns.entrySet()) {
                /*
                 * an index beyond the column count has no current column name
                 */
                String currentName = (c.getKey() < tds.getColumnCount()) ? tds.getColumnName(c.getKey()) : null;
                // The filter is always taken out of its old index. If no column with its name is
                // found below, it is dropped. Filters with no remembered name are never removed
                // here and keep their index.
                FieldAction fa = m_activeFiltersMap.remove(c.getKey());
                
                // Same name at the same index: the filter stays where it is.
                if (c.getValue().equals(currentName)) {
                    newFiltersMap.put(c.getKey(), fa);
                } else {
                    /*
                     * by this point we've removed any filter we know is still valid
                     * so find one we haven't updated yet matching the name
                     */
                    for (int i = 0; i < tds.getColumnCount(); i++) { 
                        if (columnComparator.compare(tds.getColumnName(i), c.getValue()) == 0) {
                            /*
                             * skip columns that have already been given a filter
                             */
                            if (!newFiltersMap.containsKey(i)) {
                                newFiltersMap.put(i, fa);
                                break;
                            }
                        }
                    }
                }
            }
            // A moved filter overwrites any untracked filter already sitting at the target index.
            m_activeFiltersMap.putAll(newFiltersMap);
        }

        /**
         * Labels any columns that have filters, based on the current data set
         * @param tds
         */
        private void saveCurrentFilterColumnNames(final DataSource tds) {
            // Names are re-read from the current data set for every filter, including ones
            // restored without a name.
            columns.clear();
            for (Integer index : m_activeFiltersMap.keySet()) {
                columns.put(index, tds.getColumnName(index));
            }
        }
    }
    
    /**
     * Returns the live map, not a copy. Changes made through it bypass the name memento and fire
     * no event.
     */
    protected Map<Integer, FieldAction> getActiveFiltersMap() {
        return m_activeFiltersMap;
    }
    
    /**
     * Gets the test data set filter for the {@link FieldAction} for the given <code>colIndex</code>
     * 
     * @param colIndex
     * @return the field action which are applied to the test data set column
     *         with the specified <code>colIndex</code>
     */
    public FieldAction getTestDataSetFilterForColumn(int colIndex) {
        return getActiveFiltersMap().get(colIndex);
    }
    
    /**
     * Sets a test data set filter for the {@link FieldAction} for the given <code>colIndex</code>
     * 
     * 
     * @param colIndex
     * @param filter the field action to apply to the test data set column
     *         with the specified <code>colIndex</code>, or <code>null</code> to remove it
     */
    public void setTestDataSetFilterForColumn(int colIndex, FieldAction filter) {
        // Passing null removes both the filter and its remembered column name.
        if (filter == null) {
            getActiveFiltersMap().remove(colIndex);
            m_colNamesToFilters.putColumnName(colIndex, null);
        } else {
            getActiveFiltersMap().put(colIndex, filter);
            // The name is read from the current data set now, so a later remap can find the column
            // after indexes shift.
            m_colNamesToFilters.putColumnName(colIndex, getDataset().getColumnName(colIndex));
        }
        
        // Fired even when the same filter is set again or an absent one is removed.
        fireDataChanged(TagMapperEventType.FiltersChanged);
    }
    
    private boolean m_disableFilterWhenEmpty = false;
    public boolean isDisableFilterWhenEmpty() {
        return m_disableFilterWhenEmpty;
    }
    public void setDisableFilterWhenEmpty(boolean disableFilterWhenEmpty) {
        // Fires only on an actual change.
        if (m_disableFilterWhenEmpty != disableFilterWhenEmpty) {
            m_disableFilterWhenEmpty = disableFilterWhenEmpty;
            fireDataChanged(TagMapperEventType.FiltersChanged);
        }
    }
    
    protected transient TagDataStore m_tagDataStore = null;
	
	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}
	
	public void addTagMapperListener(final MapperListener listener) {
		m_listeners.add(listener);
	}
	
	/**
	 * Each listener gets its own event object. HashSet gives no fixed notification order, and
	 * adding the same listener twice registers it once.
	 */
	protected void fireDataChanged(final TagMapperEventType type) {
		for (final MapperListener l : m_listeners) {
			l.mapperDataChanged(new MapperEvent(this, type));
		}
	}

	public Iterator<String> getTagNames() {
		// Returns a copy, in the TreeMap's sorted key order, so callers can iterate without
		// holding the lock.
		synchronized (m_mappings) {
			return new ArrayList<String>(m_mappings.keySet()).iterator();
		}
	}
	
	/**
	 * A null config is ignored. Writes one mapping child per tag, then the empty-filter flag, then
	 * one filter child per column index, then the two column sets.
	 */
	public void saveState(final Config config) {
		if (config == null) {
			return;
		}
		
		config.setName(MAPPER);
		
		final Iterator<String> i = getTagNames();
		while (i.hasNext()) {
			final Config mappingConfig = config.createNew();
			final String tagName = i.next();
			final Mapping mapping = getMapping(tagName);
	
			mappingConfig.setName(MAPPING);
			mappingConfig.set(TAG_NAME, tagName);
			mappingConfig.set(TYPE,  mapping.getType());
			// Only test data mappings carry a column name. The type is stored as its int and
			// decoded again by X_asMapping.
			if (mapping.getType() == Mapping.MISSING_TEST_DATA || mapping.getType() == Mapping.TEST_DATA) {
				final TestDataMapping tdm = (TestDataMapping) mapping;
				mappingConfig.set(COLUMN_NAME, tdm.getColumnName());
			}
			
			config.addChild(mappingConfig);
		}
		
		config.set(DISABLE_FILTERS_WHEN_EMPTY, m_disableFilterWhenEmpty);
		
		for (Map.Entry<Integer, FieldAction> filter : m_activeFiltersMap.entrySet() ) {
		    final Config filterConfig = config.createNew();
		    filterConfig.setName(FILTER);
		    filterConfig.set(COLUMN_IDX, filter.getKey());
		    
		    final int colIdx = filter.getKey();
		    // The name is saved with the index so that restoreState can seed the memento.
		    final String colName = m_colNamesToFilters.getColumnName(colIdx);
		    if (colName != null) {
		        filterConfig.set(COLUMN_NAME, colName);
		    }
		    
		    // restoreState reads this nested action back as the child named fieldAction.
		    final Config filterActionConfig = config.createNew();	
			filter.getValue().saveState(filterActionConfig);
			filterConfig.addChild(filterActionConfig);
			
			config.addChild(filterConfig);
		}
		
		// Split in restoreState with the same two character arguments. Both calls must change
		// together.
		config.set(KNOWN_COLUMNS, StringUtils.join(m_knownColumns, ',', '/'));
        config.set(NO_AUTOMAP, StringUtils.join(m_noAutoMapCols, ',', '/'));
	}
	
	@SuppressWarnings("unchecked")
    protected <T extends Mapper> T copyTo(T other) {
	    Config conf = new SimpleXMLConfig();
	    saveState(conf);
	    other.restoreState(conf);
	    
	    return other;
	}

    @SuppressWarnings("unchecked")
    public void restoreState(Config config) {
		if (config == null || !MAPPER.equals(config.getName())) {
			return;
		}
		
		m_disableFilterWhenEmpty = config.getBoolean(DISABLE_FILTERS_WHEN_EMPTY, false);
		
		final Iterator<Config> i = config.getChildren().iterator();		
		while (i.hasNext()) {
			final Config mappingConfig = i.next();
			if (MAPPING.equals(mappingConfig.getName())) {
            	final String tagName = mappingConfig.getString(TAG_NAME, null);
            	// A mapping entry without a tag name is skipped.
            	if (tagName != null) {
            		synchronized (m_mappings) {
            			m_mappings.put(tagName, X_asMapping(mappingConfig));
            		}
            	}
			}
			else if (FILTER.equals(mappingConfig.getName())) {
	            final Integer columnIndex = mappingConfig.getInteger(COLUMN_IDX, null);
			    // A filter needs both a column index and a readable action, or it is skipped. If
			    // it has no column name it will not move on remap.
			    if (columnIndex != null) {
			        final FieldAction action = X_getFieldAction(mappingConfig);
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
		m_knownColumns = new HashSet<String>(StringUtils.split(config.getString(KNOWN_COLUMNS, ""), ',','/'));
        m_noAutoMapCols.clear();
        m_noAutoMapCols.addAll(StringUtils.split(config.getString(NO_AUTOMAP, ""), ',','/'));
	}

    private FieldAction X_getFieldAction(final Config mappingConfig) {
        // A literal required value takes precedence over a nested fieldAction child. It becomes an
        // equality filter on that literal.
        final String literalFilter = mappingConfig.getString(REQUIRED_VALUE);
        FieldAction action = null;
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

    private Mapping X_asMapping(final Config mappingConfig) {
        // A missing type reads as 0. Types not listed, and test data types with an empty or
        // missing column name, all fall through to UNSET.
        final int type = mappingConfig.getInt(TYPE, 0);
        switch( type ) {
        	case Mapping.USE_DEFAULT_VALUE:
        		return new DefaultMapping(Mapping.USE_DEFAULT_VALUE);
        		
        	case Mapping.REQUEST_ON_FIRST_ITERATION:
        		return new DefaultMapping(Mapping.REQUEST_ON_FIRST_ITERATION);
        		
        	case Mapping.REQUEST_ON_EVERY_ITERATION:
        		return new DefaultMapping(Mapping.REQUEST_ON_EVERY_ITERATION);
        		
        	case Mapping.TEST_DATA:
        	case Mapping.MISSING_TEST_DATA:
        		final String columnName = mappingConfig.getString(COLUMN_NAME, null);
        		if (columnName != null && columnName.length() > 0) {
        			if (type == Mapping.TEST_DATA) {
        				return new TestDataMapping( columnName );
        			}
        			else {
        				return new MissingTestDataMapping( columnName );
        			}
        		}
        		break;
        }
        
        return new DefaultMapping(Mapping.UNSET);
    }
    
    /**
	 * This method is called whenever the data-set or tag/replacement data is
	 * changed. If the given <code>tagDataStore</code> is <code>null</code> then
	 * the entire mapping is cleared and
  	 * {@link #fireDataChanged(MapperEvent.TagMapperEventType)} is called.
	 * 
	 * @param tagDataStore
	 *            the new tag data
	 * @param dataset
	 *            the new test data set
	 */
	public void refresh(final TagDataStore tagDataStore, final DataSource dataset) {
	    if (dataset != null) {
	        // Forgets no-auto-map names that are no longer columns of the new data set. A null
	        // data set clears them all.
	        m_noAutoMapCols.retainAll(dataset.getColumns());
	    } else {
	        m_noAutoMapCols.clear();
	    }
	    m_colNamesToFilters.remapFilters(getDataset());
		// The listener is moved to the new store before mappings are rebuilt against it.
		setTagDataStoreProperty(tagDataStore);
		updateMappings(tagDataStore, dataset);
		fireDataChanged(TagMapperEventType.DataSetChanged);
	    // Must run after updateMappings. The auto-mapper compares against the previous columns,
	    // and moving this earlier would leave no column looking new.
	    m_knownColumns = dataset == null ? Collections.<String>emptySet() : new HashSet<String>(dataset.getColumns());
	}
    
    @Override
    public void close() {
        // Stops further tagDataChanged callbacks from the store.
        if (m_tagDataStore != null) {
            m_tagDataStore.removeTagDataStoreListener(this);
        }
    }

    /**
	 * Brings the mappings in line with the given tag data and test data set.
	 * 
	 * @param tagDataStore
	 * @param testDataset
	 */
	protected final void updateMappings(final TagDataStore tagDataStore, final DataSource testDataset) {
		synchronized (m_mappings) {
			// A null store clears all mappings, and then the data set is not consulted.
			if (tagDataStore != null) {
			    X_removeAutoMappings(testDataset);
				// With no data set, every TEST_DATA mapping becomes MISSING_TEST_DATA below.
				final Set<String> columns = testDataset == null ? Collections.<String> emptySet() : new HashSet<String>(testDataset.getColumns());
				final Iterator<Map.Entry<String, Mapping>> i = m_mappings.entrySet().iterator();
				while (i.hasNext()) {
					final Map.Entry<String, Mapping> entry = i.next();
					// first of all check that the tag still exists.
					final String tagName = entry.getKey();
					// if the tag doesn't exist any longer then
					// remove the association
					if (!tagDataStore.contains(tagName)) {
						i.remove();
					}
					else {
						final Mapping mapping = entry.getValue();
						// if the data set no longer contains the column
						// then replace the test data mapping with a missing test data mapping
						if (mapping.getType() == Mapping.TEST_DATA) {
							final TestDataMapping tdm = (TestDataMapping) mapping;
							final String column = tdm.getColumnName();
							// Example: a tag mapped to column "id" becomes a missing mapping once
							// "id" leaves the data set, and maps again when "id" returns.
							if (!columns.contains(column)) {
								entry.setValue(new MissingTestDataMapping(column));
							}
						}
						else if (mapping.getType() == Mapping.MISSING_TEST_DATA) {
							final TestDataMapping tdm = (TestDataMapping) mapping;
							final String column = tdm.getColumnName();
							if (columns.contains(tdm.getColumnName())) {
								entry.setValue(new TestDataMapping(column));
							}
						}
					}
				}
				
				// now we need to add any new mapping
				// that might exist
                final Set<String> mappingNames = new HashSet<String>(TagDataStores.getMutableNames(tagDataStore));
                // Only tags without any mapping get UNSET. Existing mappings are kept.
                mappingNames.removeAll(m_mappings.keySet());
                for (final String tagName : mappingNames) {
					m_mappings.put(tagName, new DefaultMapping(Mapping.UNSET));
				}
				
                // Runs after new tags are added as UNSET, so the new tags can be auto-mapped in
                // the same pass.
                if (testDataset != null && testDataset.getProperties().isAutoMapColumns()) {
                    X_autoMapNewColumns(testDataset);
                }
			}
			else {
				m_mappings.clear();
			}
		}
	}

    protected void setTagDataStoreProperty(final TagDataStore tagDataStore) {
        // Detaching from the old store first avoids double notifications when the same store is
        // set again.
        if (m_tagDataStore != null) {
            m_tagDataStore.removeTagDataStoreListener(this);
        }

        m_tagDataStore = tagDataStore;
        if (tagDataStore != null) {
            tagDataStore.addTagDataStoreListener(this);
        }
    }
    
    /**
     * Automatic mappings are keyed by a tag with the column's own name. They are removed once that
     * column disappears. A null data set leaves them in place.
     */
    private void X_removeAutoMappings(final DataSource dataSet) {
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
     * A new column is auto-mapped only when a tag of the same name exists and is still UNSET. The
     * column is then marked no-auto-map.
     */
    private void X_autoMapNewColumns(final DataSource testDataset) {
        if (testDataset != null) {
            // Look for any new columns...
            final Iterable<String> newColumns = X_getNewColumns(testDataset);
            for (final String colName: newColumns) {
                final Mapping mapping = m_mappings.get(colName);
                if (mapping != null && mapping.getType() == Mapping.UNSET) {
                    m_mappings.put(colName, new AutomaticNewColumnMapping(colName));
                    m_noAutoMapCols.add(colName);
                }
            }
        }
    }
    
    private Iterable<String> X_getNewColumns(final DataSource testDataset) {
        // A lazy view. Membership in m_knownColumns is checked while iterating, not when the view
        // is built.
        return Iterables.filter(testDataset.getColumns(), Predicates.not(Predicates.in(m_knownColumns)));
    }
    
    public int getSize() {
		synchronized (m_mappings) {
			return m_mappings.size();
		}
	}
	
	/**
	 * The index is into the sorted tag names. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public String getTagName(final int index) {
		synchronized (m_mappings) {
			return new ArrayList<String>(m_mappings.keySet()).get(index);
		}
	}
	
	public final Mapping getMapping(final String tagName) {
		synchronized (m_mappings) {
			return m_mappings.get(tagName);
		}
	}

	/**
	 * Returns the first test data mapping, in tag-name order, for the column, or null.
	 */
	public final Mapping getMappingForColumn(final String colName) {
		synchronized (m_mappings) {
			for (final Map.Entry<String, Mapping> entry : m_mappings.entrySet()) {
				final Mapping mapping = entry.getValue();
				if (mapping instanceof TestDataMapping && StringUtils.equals(colName, ((TestDataMapping) mapping).getColumnName())) {
					return mapping;
				}
			}
		}
		return null;
	}
	
	/**
	 * A snapshot of the map. The Mapping objects themselves are shared.
	 */
	public Map<String,Mapping> getMappings() {
		synchronized( m_mappings ) {
			return new TreeMap<String, Mapping>(m_mappings);
		}
	}
	
	/**
	 * Replaces the mapping of an existing tag wholesale; unknown tags are ignored.
	 * @param tagName
	 * @param mapping
	 */
	public void setMapping(final String tagName, final Mapping mapping) {
		// Unknown tags are ignored without an event. Listeners run while the mappings lock is
		// held.
		synchronized (m_mappings) {
			if (m_mappings.containsKey(tagName)) {
				m_mappings.put(tagName, mapping);
				fireDataChanged(TagMapperEventType.MappingChanged);
			}
		}
	}
	
    protected void addNoAutoMapColumn(final String colName) {
        m_noAutoMapCols.add(colName);
    }
    
    protected Set<String> getNoAutoMapColumns() {
        return new HashSet<String>(m_noAutoMapCols);
    }
	@Override
	public void tagDataChanged(final TagDataStoreEvent tde) {
	    // Only added or removed tag values trigger a full refresh. Other event types are ignored.
	    switch (tde.getType()) {
            case VALUE_ADDED:
            case VALUE_REMOVED:
                refresh(getTagDataStore(), getDataset());
                break;

            default:
                break;
	    }
	}
	
}

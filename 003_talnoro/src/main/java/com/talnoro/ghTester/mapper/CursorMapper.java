package com.talnoro.ghTester.mapper;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorUtils;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.testData.ViewOptions;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.InputProvider;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagNotFoundException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
/**The tag mapper maps columns in test data to tag data store tags. It can also be used 
 * to map user defined input and proxy event properties.*/
public class CursorMapper extends Mapper {

    /** A plain, empty row. */
    private static final Object[] NEXT_ROW = new Object[0];

    /**
     * Volatile so that a cursor swapped in by setCursorProperty is visible to other threads
     * calling getCursor.
     */
    private volatile Cursor m_cursor;
    /**
     * Rebuilt whenever the tag data store is set. nextRow uses it when evaluating filters.
     */
    private transient TagDataStoreTagReplacer m_replacer = null;

    /**
     * Counts rows rejected by filters since the last resetCursor.
     */
    private int skippedRowCount = 0;

    /**
     * Applies dataset values, reset values, and proxy data values.
     *
     * @param provider
     *            can be null if the user has cancelled an ordinarily non-null provider
     * @param tds
     *            non-null
     * @param row
     * @param firstRun
     */
    public void applyMappings(InputProvider provider, TagDataStore tds, Object[] row, boolean firstRun) {
        // Set the values of all the tags to default
        setTagValuesToDefault(getPropertiesForType(1, tds).keySet(), tds);

        // Apply the test data set values. This must happen first in case user or proxy data override.
        // If cursor is null then we have to ignore test data set mappings.
        if (getCursor() != null) {
            // Type 1 mappings are reset to defaults, then type 4 mappings take values from the
            // row. Type 2 prompts only on the first run and type 3 prompts on every run. The
            // prompts come last so they override the row values.
            applyTestDataSetMappings(tds, row, null);
        }

        // Map any user inputs
        if (firstRun) {
            mapProvidedTags(provider, 2, tds);
        }
        mapProvidedTags(provider, 3, tds);
    }

    private void mapProvidedTags(InputProvider provider, int filter, TagDataStore tds) {
        Map<String, String> tags = getPropertiesForType(filter, tds);

        // No prompt appears unless at least one tag has this mapping type. Values are written back
        // only when getInput returns OK_OPTION.
        if (tags.size() > 0 && provider != null) {
            // Show the dialog asking for the user input data and get the values
            if (provider.getInput(tags, InputProvider.OK_CANCEL_MODE, "User Input", null, 0) == InputProvider.OK_OPTION) {
                setTagValues(tds, tags);
            }
        }
    }

    public CursorMapper createClone() {
        return this.copyTo(new CursorMapper());
    }
    
    public CursorMapper createRuntimeMapper() {
    	// Unlike createClone, this copy overrides tagDataChanged, so changes in the tag store
    	// during a run never update its mappings.
    	return this.copyTo(new CursorMapper() {
			@Override
			public void tagDataChanged(TagDataStoreEvent event) {
				// ignore events; runtime mapper is not intended to respond to any
			}
    	});
    }
    
    @Override
    public void close() {
		super.close();
		
		// Closes the current cursor and clears it, so getCursor and getDataset return null
		// afterwards.
		setCursorProperty(null);
	}

    public final int getSkippedRowCount() {
        return skippedRowCount;
    }


    /**
     * @return The size of the test data set.
     */
    public Integer getTestDataSetSize() {
        // Null means the size is unknown: the cursor loops, or the dataset has no random access.
        Cursor cursor = getCursor();
        if(cursor != null && cursor.isLooping() == false && cursor.getDataset() instanceof RandomAccessDataSource) {
            return ((RandomAccessDataSource) cursor.getDataset()).getSize();
        }
        return null;
    }

    /**
     * @return The Cursor over the current dataset.
     */
    public Cursor getCursor() {
        return m_cursor;
    }

    @Override
    protected void setTagDataStoreProperty(TagDataStore tagDataStore) {
        this.m_replacer = tagDataStore == null ? null : new TagDataStoreTagReplacer(tagDataStore);
        super.setTagDataStoreProperty(tagDataStore);
    }


    /**
     * Moves to the next row in the test data set. If the set is <b>empty</b>, this method will always return a plain, empty row.
     * If the set is not empty, will return null if no more rows exist, otherwise a row.
     *
     * @return a row, null if no more are available, or an empty array if the set is empty.
     */
    public Object[] nextRow() {
        Cursor cursor = getCursor();
        if(cursor != null) {
            Object[] row = null;
            // getAndIncrement moves past every row it returns, so rejected rows are consumed and
            // counted in skippedRowCount. Each call therefore returns the next row that passes all
            // active filters, or null at the end.
            while((row = cursor.getAndIncrement()) != null) {
                if (MapperFilterUtils.allFiltersMatched(getActiveFiltersMap(), isDisableFilterWhenEmpty(),
                    getTagDataStore(), m_replacer, row)) {

                    return row;
                } else {
                    skippedRowCount++;
                }
            }
            return null;
        }
        // The cursor is null so the test data is disabled.
        return NEXT_ROW;
    }


    /**
     * Clear the dataset and the test data set filters and provide a new dataset.
     *
     * @param tagDataStore
     * @param cursor
     *            the new cursor. The cursor's open state is undefined upon return.
     */
    public void refresh(TagDataStore tagDataStore, Cursor cursor) {
        // The old cursor is closed before the new one is stored. The dataset passed on comes from
        // the new cursor, or is null when no cursor is given.
        setCursorProperty(cursor);
        this.refresh(tagDataStore, cursor == null ? null : cursor.getDataset());
    }

    /**
     * Fully close the old cursor.
     */
    private void setCursorProperty(Cursor cursor) {
        // Passing in the current cursor again closes it before it is stored.
        if(m_cursor != null) {
            m_cursor.close();
        }

        m_cursor = cursor;
    }


    /**
     * Sets any required proxy tags and ask for user input tags.
     */
    public int reset(InputProvider provider, Object context, Map<String, String> tags, String message) {
        // Returns -1 when there are no tags to ask for; otherwise it returns the provider's
        // result. Tags are set only when that result is 0.
        int ret = -1;
        // The context must be a TagDataStore, or this cast throws ClassCastException.
        TagDataStore tds = (TagDataStore)context;
        resetCursor();

        if (tags.size() > 0) {
            ret = provider.getInput(tags, InputProvider.OK_CANCEL_MODE, "User Input", message, 0);
            if (ret == InputProvider.OK_OPTION) {
                setTagValues(tds, tags);
            }
        }
        return ret;
    }


    /**
     * Similar to reset() but doesn't prompt for user input and so is useful at design time.
     */
    public void resetCursor() {
        Cursor cursor = getCursor();
        if(cursor != null) {
            cursor.reset();
        }
        // The skip count is reset even when there is no cursor.
        skippedRowCount = 0;
    }

    @Override
    public FieldAction getTestDataSetFilterForColumn(int colIndex) {
        // Filters are keyed by boxed column index. The result is null when the column has no
        // active filter.
        return getActiveFiltersMap().get(Integer.valueOf(colIndex));
    }

    /**
     * Get a map of all tags that map the specified type.
     *
     * @param mappingType
     * @return Map<TagName, Value>
     */
    private Map<String, String> getPropertiesForType(int mappingType, TagDataStore tds) {
        Map<String, String> tags = new HashMap<String, String>();

        if(tds != null) {
            // Locks the mappings while iterating so that code also locking m_mappings cannot
            // change them mid-iteration.
            synchronized(m_mappings) {
                Iterator<Map.Entry<String, Mapping>> iter = m_mappings.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Mapping> entry = iter.next();

                    if(entry.getValue().getType() == mappingType) {
                        try {
                            Object value = tds.getValue(entry.getKey());
                            // A null tag value becomes "", so every found tag gets an entry. A tag
                            // that is not found is left out.
                            tags.put(entry.getKey(), value != null ? String.valueOf(value) : "");
                        } catch (TagNotFoundException e) {
                            // shouldn't happen since tags are checked before being created
                        }
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Sets the tag values for tags that are mapped to columns in the supplied test data set. Tags that map test data that
     * is not in the test data set are ignored.
     * <p>
     *
     * @param tds
     * @param row
     * @param values
     *            If not null, this is the list to which all updated tag names are added.
     * @return the input {@code values}.
     */
    public <T extends Collection<? super String>> T applyTestDataSetMappings(TagDataStore tds, Object[] row, T values) {
        if(tds != null) {

            Collection<String> tagNames = getPropertiesForType(4, tds).keySet();
            if(tagNames != null) {
                for(String tagName :  tagNames) {
                    // Assumes every type 4 mapping is a TestDataMapping.
                    TestDataMapping tdm = (TestDataMapping) getMapping(tagName);
                    // Columns are matched by exact name. A mapping whose column is absent from the
                    // dataset leaves its tag untouched, without resetting it.
                    int column = getDataset().getColumns().indexOf(tdm.getColumnName());

                    // TestDataMapping columns may exist that don't exist in TestDataSet columns, but we can't
                    // do anything about those dangling columns in here.
                    if (column != -1) {
                        tds.resetValue(tagName);
                        try {
                            // A null row gives a null value, which takes the string path below.
                            Object object = row == null ? null : row[column];

                            if (object instanceof List<?> ) {
                                // TODO: This looks wrong because we're setting a non string value in something
                                // that is set up in the GUI as a string
                                tds.setValue(tagName, object);
                            } else {
                                tds.setValue(tagName, CursorUtils.getString(row, column));
                            }
                            // Only tags that were actually set are collected. A
                            // TagNotFoundException leaves the tag out.
                            if(values != null) values.add(tagName);
                        } catch(TagNotFoundException e) {
                            // shouldn't happen since tags are checked before being created
                        }
                    }
                }
            }
        }
        return values;
    }

    /**
     * Sets the tag values for a particular <code>Map<TagName, Value></code>.
     */
    private void setTagValues(TagDataStore tds, Map<String, String> values) {
        if(values != null && tds != null) {
            TagDataStores.setValues(tds, values, null);
        }
    }

    /**
     * Sets the tag values for all tagNames listed in <code>Collection<TagName></code>, setting the value to the correct default.
     *
     * @param tagNames
     */
    private void setTagValuesToDefault(Collection<String> tagNames, TagDataStore tds) {
    	if(tagNames == null || tds == null) {
    		return;
    	}
        
        for (Iterator<String> it = tagNames.iterator(); it.hasNext();) {
            String tagName = it.next();
            try {
                tds.setValue(tagName, tds.getDefaultValue(tagName));
            } catch (TagNotFoundException e) {
                // shouldn't happen since tags are checked before being created
            }
        }
    }

    /**
     * Returns the underlying dataset for the current cursor, or null.
     */
    @Override
    public final DataSource getDataset() {
        Cursor cursor = getCursor();
        return cursor == null ? null : cursor.getDataset();
    }

    public void setTagDataStore(TagDataStore tagDataStore) {
        // The store and replacer are set first so updateMappings sees them. Listeners are notified
        // only after the mappings are updated.
        setTagDataStoreProperty(tagDataStore);
        this.updateMappings(tagDataStore, getDataset());
        fireDataChanged(MapperEvent.TagMapperEventType.DataSetChanged);
    }

    /**
     * Maps each mutable tag that has no TestDataMapping to the first unmapped column it matches.
     * The tests run in order: exact name, then case-insensitive, then letters and digits only
     * ignoring case. For example, tag "Order_Id" matches column "order id" because both become
     * "orderid".
     */
    public static void autoPopulateMappings(Mapper mapper) {
        TagDataStore tagstore = mapper.getTagDataStore();
        DataSource dataset = mapper.getDataset();

        boolean automappingOccurred = false;

        // if the tag store or test data set is not set on this mapper do nothing
        if(tagstore != null && dataset != null) {
            List<String> columns = new ArrayList<String>(dataset.getColumns());
            columns.removeAll(mapper.getNoAutoMapColumns()); // If a column is being automapped, we don't want another automap to strike from it

            // Remove all currently mapped columns.
            // I.e. we're looking for unmapped columns.
            Iterator<Mapping> itMappings = mapper.getMappings().values().iterator();
            while(itMappings.hasNext()) {
                Mapping mapping = itMappings.next();
                if(mapping instanceof TestDataMapping) {
                    TestDataMapping testDataMapping = (TestDataMapping)mapping;
                    columns.remove(testDataMapping.getColumnName());
                }
            }

            Iterator<String> tags = TagDataStores.getMutableNames(tagstore).iterator();
            tagLoop:
            while (tags.hasNext()) {
                String tagName = tags.next();
                Mapping mapping = mapper.getMapping(tagName);

                // look for existing associations
                if(mapping instanceof TestDataMapping == false) {

                    // On an exact match the tag name itself is used as the column name.
                    if (columns.contains(tagName)) {
                        // There are co-located mappings, so map.
                        mapper.setMapping(tagName, new TestDataMapping(tagName));
                        mapper.addNoAutoMapColumn(tagName);
                        automappingOccurred = true;
                        continue tagLoop;
                    }

                    // find the first matching column - may need to do some smarter matching
                    // Do case-insensitive exact matching first.
                    Iterator<String> colIt = columns.iterator();
                    while (colIt.hasNext()) {
                        String colName = colIt.next();
                        if(colName.equalsIgnoreCase(tagName)) {

                            // There's a column with an identical name, so map.
                            mapper.setMapping(tagName, new TestDataMapping(colName));
                            mapper.addNoAutoMapColumn(colName);
                            automappingOccurred = true;
                            continue tagLoop;
                        }
                    }

                    // Do alphanumeric matching last
                    colIt = columns.iterator();
                    while (colIt.hasNext()) {
                        String colName = colIt.next();

                        String tagNameAlphaNumeric = removeNonAlphanumericChars(tagName);
                        String colNameAlphaNumeric = removeNonAlphanumericChars(colName);

                        if(colNameAlphaNumeric.equalsIgnoreCase(tagNameAlphaNumeric)) {

                            // There's a column with an identical name (once spaces and punctuation removed), so map.
                            mapper.setMapping(tagName, new TestDataMapping(colName));
                            // Add it to the no auto map list so that two tags won't be mapped to the same column
                            mapper.addNoAutoMapColumn(colName);
                            automappingOccurred = true;
                            continue tagLoop;
                        }
                    }
                }
            }
        }

        // Notify listeners (and observers) if some aggressive automapping occurred.
        if (automappingOccurred) {
            // Listeners are notified only when at least one mapping was added.
            mapper.fireDataChanged(MapperEvent.TagMapperEventType.AutoPopulated);
        }
    }

    /**
     * Remove any non alpha numeric characters from the given input
     */
    private static String removeNonAlphanumericChars(String input) {
        // Only ASCII letters and digits are kept, so "Café-1" becomes "Caf1".
        return input.replaceAll("[^a-zA-Z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

	public List<String> getWarnings() {
		List<String> warnings = new ArrayList<String>();
		
		Iterator<Map.Entry<String,Mapping>> entries = m_mappings.entrySet().iterator();
		while(entries.hasNext()) {
			Map.Entry<String,Mapping> mappingEntry = entries.next();
			// One warning is produced per tag mapped with AutomaticNewColumnMapping.
			if(mappingEntry.getValue() instanceof AutomaticNewColumnMapping) {
				warnings.add(MessageFormat.format(GHMessages.TagMapper_aNewColumn, mappingEntry.getKey()));
			}
		}
		
		return warnings;
	}
	
	public void refreshLater(RefreshCommand.Executor lazyLoader, DataSourceDefinition definition, TestDataSetOptions testDataSetOptions, ViewOptions viewOptions) {
		// The refresh is not done now. The command is handed to the executor, with the tag store
		// taken from the options.
		lazyLoader.setRefreshCommand( new RefreshCommand(this, testDataSetOptions.getTagDataStore(), definition, testDataSetOptions, viewOptions ) );
	}
	
	public static void logMapperInfoAndWarnings(CursorMapper mapper, GHTesterAction action, TestTask testTask) {
		// A null mapper writes nothing. Otherwise warnings are written first, then any runtime
		// override of the test data.
		if (mapper != null) {
			List<String> check = mapper.getWarnings();
	        if (!check.isEmpty()) {
	           for(String poss : check) {
	               testTask.getContext().getConsoleWriter().writeToConsole(
	                   ConsoleEventFactory.warn(poss, action, testTask));
	            }
	        }
	        
	        //Write Test Data override message to console if present
	        DataSource dataset = mapper.getDataset();
	        if (dataset != null) {
		        DataSourceProperties props = dataset.getProperties();
		        if (props != null) {
		        	String override = props.getRuntimeOverride();
		        	if (override != null) {
		        		testTask.getContext().getConsoleWriter().writeToConsole(
		        			ConsoleEventFactory.info("\n" + MessageFormat.format(GHMessages.CursorMapper_testDataOverride, override), action, testTask));  //$NON-NLS-1$			
		        	}
		        }
	        }
		}
	}
}

package com.talnoro.ghTester.mapper;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.CursorUtils;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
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
import java.util.List;
import java.util.Map;

/**
 * This class does tag mapping between {@link Cursor Cursors} and {@link TagDataStore}s.
 * A <code>TagMapper</code> can maintain a map of the available tags in a {@link TagDataStore}
 * to the columns in a {@link Cursor}.
 * <p>
 * Whenever a new value from the test data set is used, this mapping is applied to the 
 * values in the {@link TagDataStore}.
 * <p>
 * In addition to tag mappings provided by the test data set, other tag mappings
 * can be populated through an {@link InputProvider}.
 * <p>
 * <code>TagMapper</code>s also have the concept of filters, which decide which rows
 * of the cursor are returned.
 */
public class TagMapper extends AbstractTagMapper {
    /** Shared empty array instance, to avoid creating a new instance */
    private static final Object[] NEXT_ROW = new Object[0];

    /** Cursor used to retrieve row data, could be null */
    private volatile Cursor m_cursor;

    /**
     * Rebuilt by setTagDataStore for every new store and null when there is none, so it always
     * evaluates filter expressions against the current store. Being transient, it is not part of
     * the serialized form.
     */
    private transient TagDataStoreTagReplacer m_replacer = null;

    /** A running count of rows skipped by any filters used */
    private int skippedRowCount = 0;

    /*
     * (non-Javadoc)
     * @see com.talnoro.ghTester.mapper.Mapper#applyMappings(com.talnoro.ghTester.runtime.InputProvider,
     *      java.lang.Object, java.lang.Object[], boolean) 
     */
    public void applyMappings(final InputProvider provider, final Object context, final Object[] row, final boolean firstRun) {
        // The context must be a TagDataStore, or the cast throws. Step order matters: type 1 tags
        // go back to their defaults first, then test data values, then provided input, so each
        // later step overwrites the earlier ones.
        final TagDataStore tds = (TagDataStore) context;

        // reset to default any tags with a mapping of type 1
        setTagValuesToDefault(getPropertiesForType(1, tds).keySet(),
                tds);

        // data mappings
        if ( getCursor() != null ) {
            // Passing null means the names of the tags that were set are not collected.
            applyTestDataSetMappings( tds, row, null );
        }

        // only on the first run
        if (firstRun) {
            // Type 2 tags are asked for once, on the first run. Type 3 tags are asked for on every
            // run.
            mapProvidedTags(provider, 2, tds);
        }

        // always
        mapProvidedTags(provider, 3, tds);
    }

    /**
     * Populate the specified tag data store with input values from the configured
     * {@link InputProvider}.
     * @param provider
     * @param filter
     * @param tds
     */
    private void mapProvidedTags(final InputProvider provider, final int filter, final TagDataStore tds) {
        final Map<String, String> tags = getPropertiesForType(filter, tds);

        // The provider is not called when no tag has this mapping type. Values are written only
        // when it answers OK_OPTION.
        if (tags.size() > 0) {
            final int response = provider.getInput(tags, InputProvider.OK_CANCEL_MODE, "User Input", null, 0L);
            if (response == InputProvider.OK_OPTION) {
                setTagValues(tds, tags);
            }
        }
    }

    public TagMapper createClone() {
        return copyTo(new TagMapper());
    }

    public TagMapper createRuntimeMapper() {
        // This copy ignores store change events, so running a test fires no mapper notifications.
        return copyTo(new TagMapper() {
            @Override
            public void tagDataChanged(final TagDataStoreEvent t) {
                // mapper notifications are not fired from the runtime clone
            }
        });
    }

    @Override
    public void close() {
        super.close();
        if (getCursor() != null) {
            getCursor().close();
        }
    }

    public final int getSkippedRowCount() {
        return skippedRowCount;
    }

    public Integer getTestDataSetSize() {
        // Needs a cursor. A looping cursor or a dataset without random access gives null, meaning
        // the size is unknown.
        if ( !getCursor().isLooping() && getDataset() instanceof RandomAccessDataSource) {
            return ((RandomAccessDataSource)getDataset()).getSize();
        }
        return null;
    }

    /**
     * @return the cursor the mapper uses to retrieve data
     */
    public Cursor getCursor() {
        return m_cursor;
    }

    @Override
    protected void setTagDataStore(final TagDataStore tagDataStore, final DataSource testDataset) {
        if (tagDataStore != null) {
            m_replacer = new TagDataStoreTagReplacer(tagDataStore);
        } else {
            m_replacer = null;
        }
        super.setTagDataStore(tagDataStore, testDataset);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method retrieves results from the associated cursor in order to find
     * the next row that matches the defined filters.
     */
    public Object[] nextRow() {
        if (getCursor() != null) {
            Object[] row = null;
            // Rows that fail any filter are consumed and counted, and the loop goes on to the next
            // row. Null means the cursor is exhausted.
            while ((row = getCursor().getAndIncrement()) != null) {
                if (TagMapperFilterUtils.allFiltersMatched(this.getActiveFiltersMap(), isDisableFilterWhenEmpty(), getTagDataStore(), m_replacer, row)) {
                    return row;
                }
                skippedRowCount++;
            }
            return null;
        }

        // With no cursor, every call returns the same empty, non-null row, so callers continue
        // with no data instead of stopping.
        return NEXT_ROW;
    }

    public void refresh(final TagDataStore tagDataStore, final Cursor cursor) {
        // Close any previous cursor
        if (m_cursor != null) {
            m_cursor.close();
        }

        m_cursor = cursor;
        refresh(tagDataStore, cursor == null ? null : cursor.getDataset());
    }

    public int reset(final InputProvider provider, final Object context, final Map<String, String> tags, final String message) {
        int ret = -1;
        final TagDataStore tds = (TagDataStore) context;

        // The cursor is rewound and the skip count cleared before the prompt. The result is -1
        // when there are no tags to ask for; otherwise it is the provider's answer.
        resetCursor();

        if (tags.size() > 0) {
            ret = provider.getInput(tags, InputProvider.OK_CANCEL_MODE, "User Input", message, 0L);

            if (ret == InputProvider.OK_OPTION) {
                setTagValues(tds, tags);
            }
        }

        return ret;
    }

    public void resetCursor() {
        if (getCursor() != null) {
            getCursor().reset();
        }

        // The count is cleared even when there is no cursor.
        skippedRowCount = 0;
    }

    @Override
    public FieldAction getTestDataSetFilterForColumn(final int colIndex) {
        return this.getActiveFiltersMap().get( colIndex );
    }

    /**
     * Builds a new map of tag name to current value for mappings of the given type. Null values
     * become "", and tags missing from the store are left out. A null store gives an empty map.
     */
    private Map<String, String> getPropertiesForType(final int mappingType, final TagDataStore tds) {
        final Map<String, String> tags = new HashMap<String, String>();

        if (tds != null) {
            synchronized (m_mappings) {
                // For each mapping, assuming it is of the requested type, try
                // to retrieve the necessary tag from the tag data store. Add an
                // entry to the map.
                for (final Map.Entry<String, Mapping> entry : m_mappings.entrySet()) {
                    // Look for the specific kind of input.
                    if (entry.getValue().getType() == mappingType) {
                        try {
                            final Object value = tds.getValue(entry.getKey());
                            tags.put(entry.getKey(), value != null ? String.valueOf(value) : "");
                        } catch (final TagNotFoundException e) {
                            // As this map is a copy, and may be scrapped, we don't
                            // need to remove the offending entry
                        }
                    }
                }
            }
        }

        return tags;
    }

    /**
     * Type 4 mappings are treated as TestDataMapping. A tag whose column is not in the dataset
     * keeps its value. Otherwise the tag is reset, then set from the row: list cells stay lists
     * and other cells become strings. Names that were set are added to values, which is returned
     * as given, so it may be null.
     */
    public <T extends Collection<? super String>> T applyTestDataSetMappings(final TagDataStore tds, final Object[] row, final T values) {
        if (tds != null) {
            final Collection<String> tagNames = getPropertiesForType(4, tds).keySet();

            if (tagNames != null) {
                for (final String tagName : tagNames) {
                    final TestDataMapping tdm = (TestDataMapping) getMapping(tagName);
                    final int column = getDataset().getColumns().indexOf(tdm.getColumnName());

                    if (column != -1) {
                        tds.resetValue(tagName);
                        try {
                            Object object = row[column];
                            if (object instanceof List) {
                                tds.setValue(tagName, object);
                            } else {
                                tds.setValue(tagName, CursorUtils.getString(row, column));
                            }
                            if (values != null) {
                                values.add(tagName);
                            }
                        } catch (final TagNotFoundException e) {
                            // tags that are not in the current tag data store
                            // are ignored
                        }
                    }
                }
            }
        }

        return values;
    }

    private void setTagValues(final TagDataStore tds, final Map<String, String> values) {
        if (values != null && tds != null) {
            TagDataStores.setValues(tds, values, null);
        }
    }

    private void setTagValuesToDefault(final Collection<String> tagNames, final TagDataStore tds) {
        if (tagNames == null || tds == null) {
            return;
        }
        for (final String tagName : tagNames) {
            try {
                tds.setValue(tagName, tds.getDefaultValue(tagName));
            } catch (final TagNotFoundException e) {
                // tags missing from the store are ignored
            }
        }
    }

    @Override
    public final DataSource getDataset() {
        return getCursor() == null ? null : getCursor().getDataset();
    }

    public void setTagDataStore(final TagDataStore tagDataStore) {
        setTagDataStore(tagDataStore, getDataset());
    }


    /**
     * Skips tags already mapped to test data. For each other mutable tag, three passes look for a
     * column, and the first match wins: exact name, then case-insensitive, then case-insensitive
     * on letters and digits only. For example, tag "order_id" matches column "OrderID" only in the
     * third pass. A single AutoPopulated event is fired if any mapping was added.
     */
    public static void autoPopulateMappings(final AbstractTagMapper mapper)
    {
        final TagDataStore tagstore = mapper.getTagDataStore();
        final DataSource dataset = mapper.getDataset();
        boolean automappingOccurred = false;
        if(tagstore!=null && dataset!=null)
        {
            tags:
            for (final String tagName : TagDataStores.getMutableNames(tagstore))
            {
                final Mapping mapping = mapper.getMapping(tagName);
                if ( mapping instanceof TestDataMapping )
                {
                    continue;
                }
                // First try an exact match, then ignoring case, then ignoring
                // case and non-alphanumeric characters
                int index = dataset.getColumns().indexOf(tagName);
                if(index!=-1)
                {
                    mapper.setMapping(tagName, new TestDataMapping(tagName));
                    automappingOccurred = true;
                }
                else
                {
                    for (final String colName : dataset.getColumns())
                    {
                        if(colName.equalsIgnoreCase(tagName))
                        {
                            mapper.setMapping(tagName, new TestDataMapping(colName));
                            automappingOccurred = true;
                            continue tags;
                        }
                    }

                    for (final String colName : dataset.getColumns())
                    {
                        final String tnIgnAlph = removeNonAlphanumericChars(tagName);
                        final String cnIgnAlph = removeNonAlphanumericChars(colName);
                        if(cnIgnAlph.equalsIgnoreCase(tnIgnAlph))
                        {
                            mapper.setMapping(tagName, new TestDataMapping(colName));
                            automappingOccurred = true;
                            break;
                        }
                    }
                }
            }
        }

        if (automappingOccurred){
            mapper.fireDataChanged(TagMapperEvent.TagMapperEventType.AutoPopulated);
        }
    }

    /**
     * Remove all non-alphanumeric characters from a string
     *
     * @param text
     * @return
     */
    private static String removeNonAlphanumericChars(final String text) {
        // Keeps only ASCII letters and digits, so "Order-Id 2" becomes "OrderId2".
        return text.replaceAll("[^a-zA-Z0-9]", "");
    }

    public List<String> getWarnings()
    {
        // One warning for each AutomaticNewColumnMapping, naming its tag.
        final List<String> warnings = new ArrayList<String>();
        for (final Map.Entry<String, Mapping> mappingEntry : m_mappings.entrySet())
        {
            if (mappingEntry.getValue() instanceof AutomaticNewColumnMapping)
            {
                warnings.add(MessageFormat.format(GHMessages.TagMapper_aNewColumn,
                        mappingEntry.getKey()));
            }
        }
        return warnings;
    }

    /**
     * Writes a warning message to the console for each "automatic new column" given the mapper.
     *
     * @param mapper the mapper to check
     * @param action the action running within the mapper
     * @param task the test task
     */
    public static void warnAutoMappings(final TagMapper mapper, final GHTesterAction action, final TestTask task)
    {
        // A null mapper writes nothing.
        if (mapper != null)
        {
            final List<String> check = mapper.getWarnings();
            if(!check.isEmpty())
            {
                for (final String warning : check)
                {
                    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.warn(warning, action, task));
                }
            }
        }
    }
}

/*
 * Holds the settings of a test data lookup: a reference to a test data set, a returnAllMatches
 * flag, a map from column name to lookup value, and the mapper and tag store handed in. saveState
 * writes the reference, flag and lookups into a Config tree. restoreState reads them back,
 * accepting either one column/value pair set on the config itself or one child per lookup.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TestDataLookupDefinitionProperties {
	
	private static final boolean DEFAULT_RETURN_ALL_MATCHES_VALUE = false;
	private static final String TESTDATASET_REFERENCE = "tdsref";
	private static final String VALUE = "lookupValue";
	private static final String KEY = "column";
	private static final String RETURN_ALL_MATCHING = "allMatches";
	private static final String LOOKUPS = "lookups";
	
	private CursorMapper m_tagMapper;
	
	private TagDataStore m_tagDataStore;
	
	private ResourceReference m_tdsReference;
	
	private boolean m_returnAllMatches = DEFAULT_RETURN_ALL_MATCHES_VALUE;
	
	/**
	 * A TreeMap keeps lookups sorted by column name, so getColumnNames and saveState visit columns
	 * in that order; a null column name passed to put throws.
	 */
	private final Map<String, String> m_lookups = new TreeMap<String, String>();
	
	public TestDataLookupDefinitionProperties(final ResourceReference tdsReference, final Map<String, String> lookups, final CursorMapper mapper, final TagDataStore tds) {
		// Entries are copied, so later changes to the caller's map are not seen here.
		m_lookups.putAll(lookups);
		setTagMapper(mapper);
		setTestDataSetReference(tdsReference);
		setTagDataStore(tds);
	}
	
	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public void setTagDataStore( final TagDataStore tagDataStore ) {
		m_tagDataStore = tagDataStore;
	}

	public CursorMapper getTagMapper() {
		return m_tagMapper;
	}

	public String getTestDataSetID(){
		if (m_tdsReference != null) {
			return m_tdsReference.getResourceID();
		} else {
			return null;
		}
	}
	
	public ResourceReference getTestDataSetReference() {
		return m_tdsReference;
	}

	public void setTestDataSetReference( final ResourceReference tdsReference ) {
		m_tdsReference = tdsReference;
	}

	public void setTagMapper( final CursorMapper tagMapper ) {
		m_tagMapper = tagMapper;
	}
	
	public boolean isReturnAllMatches() {
		return m_returnAllMatches;
	}

	public void setReturnAllMatches(final boolean returnAllMatches) {
		m_returnAllMatches = returnAllMatches;
	}

	public void setLookups(final Map<String, String> lookups) {
		// Clearing first makes this a replacement rather than a merge, dropping columns absent
		// from the new map.
		m_lookups.clear();
		m_lookups.putAll(lookups);
	}
	
	public void addLookup(final String columnName, final String expression) {
		// An existing column's expression is overwritten.
		m_lookups.put(columnName, expression);
	}
	
	public Map<String, String> getLookups() {
		// Read-only view that still reflects later addLookup and setLookups calls.
		return Collections.unmodifiableMap(m_lookups);
	}
	
	public Collection<String> getColumnNames(){
		// The key set is returned as a live, unwrapped view, so removing a name through it removes
		// that lookup.
		return m_lookups.keySet();
	}
	
	public String getLookupValue(final String columnName) {
		return m_lookups.get(columnName);
	}

	public void saveState(final Config config) {
		
		if( getTestDataSetReference() != null )
        {
            Config rrConfig = config.createNew(TESTDATASET_REFERENCE);
            getTestDataSetReference().saveState( rrConfig );
            // The reference child is attached only when the reference actually wrote something
            // into it.
            if( rrConfig.isNotEmpty() )
            {
                config.addChild( rrConfig );
            }
        }
		
		config.set(RETURN_ALL_MATCHING, isReturnAllMatches());
		
		// Each lookup becomes its own child named LOOKUPS carrying column and value, so two
		// lookups give two such children.
		for (String columnName : getColumnNames()) {
			Config lookCon = config.createNew();
			lookCon.setName(LOOKUPS);
			lookCon.set(KEY , columnName);
			lookCon.set(VALUE , getLookupValue(columnName));
			config.addChild(lookCon);
		}
	}

	public void restoreState(final Config config) {
		Config rrConfig = config.getChild(TESTDATASET_REFERENCE);
		if (rrConfig != null) {
			// With no reference child, the current reference is left unchanged.
			setTestDataSetReference(ResourceReference.create(rrConfig));
		}
		// A config without the flag falls back to false.
		setReturnAllMatches(config.getBoolean(RETURN_ALL_MATCHING, DEFAULT_RETURN_ALL_MATCHES_VALUE));
		// Insertion order does not matter here, because setLookups copies the entries into the
		// sorted map.
		final Map<String, String> lookups = new HashMap<String, String>();
		// old style config?
		if(config.getParameters_containsKey(KEY) || config.getParameters_containsKey(VALUE)) {
			// Either key on the config itself marks the single-pair form; a missing half becomes
			// an empty string, so a config holding only column "id" yields "id" -> "".
			lookups.put(config.getString(KEY,""), config.getString(VALUE,""));
		}
		else {
			final Iterator<Config> childrenWithName = config.getChildrenCalled(LOOKUPS).iterator();
			if(childrenWithName !=null) {
				while(childrenWithName.hasNext()) {
					final Config lookCon = childrenWithName.next();
					// If two children name the same column, the later one wins.
					lookups.put(lookCon.getString(KEY, ""), lookCon.getString(VALUE, ""));
				}
			}
		}
		setLookups(lookups);
	}
}

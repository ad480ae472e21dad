/*
 * Holds the settings of a test data fetch action: the data set reference, whether to advance to
 * the next row, an optional mapper config and a group-by ID. It writes them to a Config and reads
 * them back from one.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

/**
 * Wrapper around the definition of the test data fetch action
 * 
 * 
 */
public class TestDataFetchDefinitionProperties {
    private static final String ADV_CURSOR = "advCursor";
    private static final String GROUP_BY_ID = "groupById";
    private static final String TESTDATASET_REFERENCE = "tdsref";
    
	private boolean m_nextRow;
	private Config m_mapper;
    private ResourceReference m_reference;
    private String m_groupById;

	public String getTestDataSetID() {
        return getTestDataSetReference().getResourceID();
	}
	
	/**
	 * @return the reference to the test data source that this action has been configured to fetch data from
	 */
	public ResourceReference getTestDataSetReference(){
	    // Lazily creates a reference with no resource ID, so getTestDataSetID never dereferences
	    // null.
	    if (m_reference == null) {
	        m_reference = ResourceReference.create((String) null);
	    }
	    
	    return m_reference;
	}
	
	public void saveState(Config config) {
        Config ref = config.createNew(TESTDATASET_REFERENCE);
        getTestDataSetReference().saveState(ref);
        config.addChild(ref);
        
		config.set(ADV_CURSOR, getNextRow());
		config.set(GROUP_BY_ID, m_groupById);
		// The mapper child is written only when one is set.
		if (getMapper() != null) {
			config.addChild(getMapper());
		}
	}

	public void restoreState(Config config) {
		if (config != null) {
		    // A missing reference child keeps the reference this object already had. The cursor
		    // flag defaults to false, and the mapper is replaced by whatever getChild returns for
		    // "mapper".
		    if (config.getChild(TESTDATASET_REFERENCE) != null){
                m_reference = ResourceReference.create(config.getChild(TESTDATASET_REFERENCE));
		    }
		    setNextRow(config.getBoolean(ADV_CURSOR, false));
			setMapper(config.getChild("mapper"));
			setGroupById(config.getString(GROUP_BY_ID));
		}
	}

	
	public boolean getNextRow() {
		return m_nextRow;
	}
	
	public void setNextRow( boolean nextRow ) {
		m_nextRow = nextRow;
	}

	public Config getMapper() {
		return m_mapper;
	}

	public void setMapper(Config mapper) {
		m_mapper = mapper;
	}

    public void setTestDataSetReference(ResourceReference reference) {
        m_reference = reference;
    }

    public void setGroupById(String groupById) {
        m_groupById = groupById;
    }

    public String getGroupById() {
        return m_groupById;
    }
}

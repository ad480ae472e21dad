/*
 * Holds the ingestion settings of a test data source (column auto-mapping, looping and which text
 * counts as null) and moves them to and from a Config. load reads the current keys, or converts
 * the older allowNullValues pair when that key is present; save writes only the current keys.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.config.Config;

public class TestDataProperties {
	/**
	 * Read only by load, to convert configs that still carry these keys; save never writes them.
	 */
	@Deprecated
	private static final String MIGRATE_ALLOW_NULL_VALUES = "allowNullValues";
	@Deprecated
	private static final String MIGRATE_NULL_IDENTIFIER = "nullIdentifier";
	private static final String TREAT_EMPTY_STRING_AS_NULL = "treatEmptyStringAsNull";
	private static final String TREAT_TEXT_AS_NULL = "treatTextAsNull";
	private static final String TREAT_TEXT_AS_NULL_VALUE = "treatTextAsNullValue";
	private static final String LOOPING = "loop";
	private static final String AUTO_MAP_COLUMNS = "autoMapColumns";

	/**
	 * These field defaults match the defaults load uses when a key is absent.
	 */
	private boolean m_autoMapColumns = true;

	private boolean m_isLooping = false;

	private boolean m_treatEmptyStringAsNull = false;
	private boolean m_treatTextAsNull = false;
	private String m_treatTextAsNullValue = "";

	public boolean isAutoMapColumns() {
		return m_autoMapColumns;
	}

	public void setAutoMapColumns(boolean autoMapColumns) {
		this.m_autoMapColumns = autoMapColumns;
	}

	public boolean isLooping() {
		return m_isLooping;
	}

	public void setLooping(boolean isLooping) {
		this.m_isLooping = isLooping;
	}



    public void load(Config parentConfig) {
    	// Migrate the older null value settings if present
    	if (parentConfig.hasParameter(MIGRATE_ALLOW_NULL_VALUES)){
    		boolean oldAllowNullValues = parentConfig.getBoolean(MIGRATE_ALLOW_NULL_VALUES, false);
    		if (oldAllowNullValues){
    			// Example: allowNullValues true with nullIdentifier "NULL" gives
    			// treatEmptyStringAsNull false, treatTextAsNull true and value "NULL"; an empty or
    			// absent identifier gives treatEmptyStringAsNull true and treatTextAsNull false.
    			String oldAllowNullValuesId = parentConfig.getString(MIGRATE_NULL_IDENTIFIER, "");
    			setTreatEmptyStringAsNull("".equals(oldAllowNullValuesId));
    			setTreatTextAsNull(!"".equals(oldAllowNullValuesId));
    			setTreatTextAsNullValue(oldAllowNullValuesId);
    		}else{
    			setTreatEmptyStringAsNull(false);
    			setTreatTextAsNull(false);
    			setTreatTextAsNullValue("");
    		}

    	}else{
    		setTreatEmptyStringAsNull(parentConfig.getBoolean(TREAT_EMPTY_STRING_AS_NULL, false));
    		setTreatTextAsNull(parentConfig.getBoolean(TREAT_TEXT_AS_NULL, false));
    		setTreatTextAsNullValue(parentConfig.getString(TREAT_TEXT_AS_NULL_VALUE, ""));
    	}

    	// Read in both branches, since the older form covered only the null settings.
    	setAutoMapColumns(parentConfig.getBoolean(AUTO_MAP_COLUMNS, true));
    	setLooping(parentConfig.getBoolean(LOOPING, false));
    }

    public void save(Config parentConfig) {
    	parentConfig.set(TREAT_EMPTY_STRING_AS_NULL, isTreatEmptyStringAsNull());
        parentConfig.set(TREAT_TEXT_AS_NULL, isTreatTextAsNull());
        parentConfig.set(TREAT_TEXT_AS_NULL_VALUE, getTreatTextAsNullValue());
        parentConfig.set(AUTO_MAP_COLUMNS, isAutoMapColumns());
        parentConfig.set(LOOPING, isLooping());
    }

	public void setTreatEmptyStringAsNull(boolean treatEmptyStringAsNull) {
		m_treatEmptyStringAsNull = treatEmptyStringAsNull;
	}

	public void setTreatTextAsNull(boolean treatTextAsNull) {
		m_treatTextAsNull = treatTextAsNull;
	}

	public void setTreatTextAsNullValue(String treatTextAsNullValue) {
		m_treatTextAsNullValue = treatTextAsNullValue;
	}

	public boolean isTreatEmptyStringAsNull() {
		return m_treatEmptyStringAsNull;
	}

	public boolean isTreatTextAsNull() {
		return m_treatTextAsNull;
	}

	public String getTreatTextAsNullValue() {
		return m_treatTextAsNullValue;
	}
}

package com.talnoro.ghTester.datasource.database;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.gui.ResourceReference;

/**
 * Property object for the DB server based data source.
 */
public class DbDataSourceProperties extends DataSourceProperties {
	
	/** Key under which the DB server reference is stored. */
	public static final String DB_SERVER_ID = "logicaldbserverid"; //$NON-NLS-1$
	
	/**
	 * Key into the properties that identifies whether the input data is a query
	 */
	public static final String IS_QUERY_BASED = "isQueryBased"; //$NON-NLS-1$

	/**
	 * Key into the properties that specifies the input data (i.e. either an
	 * SQL or a table name - the precise meaning depends on the value of
	 * <code>IS_QUERY_BASED</code>)
	 * @see #IS_QUERY_BASED
	 */
	public static final String INPUT_DATA = "inputData"; //$NON-NLS-1$

	/** Whether to use a query or a table SQL. */
	private boolean m_isQuery = false;
	/** The source data (what type depends). */
	private String m_inputData = ""; //$NON-NLS-1$

	private ResourceReference m_dbServerReference;

	/**
	 * Retrieve the current DB server ID.
	 * @return String ID.
	 */
	public String getDBServerID() {
		// Returns null when no DB server reference is set.
		if (getDBServerReference() != null){
			return getDBServerReference().getResourceID();
		}
		return null;
	}
	
	/**
	 * Set the DB server resource reference.
	 * @param ref The reference to the DB server.
	 */
	public void setDBServerReference(ResourceReference ref) {
		m_dbServerReference = ref;
	}
	
	/**
	 * Get the DB server resource reference.
	 * @return The DB server resource reference.
	 */
	public ResourceReference getDBServerReference() {
		return m_dbServerReference;
	}

	/**
	 * Get the input SQL text/name of table/view.
	 * @return The input SQL text/name of table/view.
	 */
	public String getInputData() {
		return m_inputData;
	}

	/**
	 * Set the input SQL text/name of table/view.
	 * @param inputData The input SQL text/name of table/view.
	 */
	public void setInputData(String inputData) {
		// Null is stored as an empty string, so getInputData never returns null.
		if (inputData == null) {
			inputData = "";
		}
		this.m_inputData = inputData;
	}

	/**
	 * Get the current value of the is-query-based flag.
	 * @return The current value of the is-query-based flag.
	 */
	public boolean isQueryBased() {
		return m_isQuery;
	}

	/**
	 * Set the value of the is-query-based flag.
	 * @param isQuery The value of the is-query-based flag.
	 */
	public void setQueryBased(boolean isQuery) {
		this.m_isQuery = isQuery;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void save(Config config) {
		if (config != null) {
			super.save(config);
			
			// store the DB server details
			if (getDBServerReference() != null) {
				// The server child is written only when a reference exists.
				Config dbServer = config.createNew(DB_SERVER_ID);
				getDBServerReference().saveState(dbServer);
				config.addChild(dbServer);
			}
			
			config.set(INPUT_DATA, getInputData());
			config.set(IS_QUERY_BASED, isQueryBased());
		}	
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void load(Config config) {
		if (config != null) {
			super.load(config);
			
			// retrieve the DB server details
			Config dbServer = config.getChild(DB_SERVER_ID);
			// When the child is absent, any reference already held is kept, not cleared.
			if (dbServer != null) {
				setDBServerReference(ResourceReference.create(dbServer));
			}
			
			// Missing keys fall back to empty input and table mode.
			setInputData(config.getString(INPUT_DATA, ""));
			setQueryBased(config.getBoolean(IS_QUERY_BASED, false));
		}	
	}
}

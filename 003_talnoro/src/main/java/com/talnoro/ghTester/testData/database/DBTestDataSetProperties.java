/*
 * Holds the settings of a database test data set: the server reference, the query-or-table flag,
 * and either the query text or the table name. save and load persist these to and from a Config
 * tree on top of the superclass fields.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.testData.TestDataProperties;

public class DBTestDataSetProperties extends TestDataProperties{

	/**
	 * These are the Config keys: the server reference is saved as a child node, and the other two
	 * are saved as plain values.
	 */
	public static final String DB_SERVER_ID = "logicaldbserverid";
	public static final String IS_QUERY_BASED = "isQueryBased";
	public static final String INPUT_DATA = "inputData";

	private boolean m_isQuery = false;
	/**
	 * Never null, because setInputData turns null into an empty string.
	 */
	private String m_inputData = "";
	private ResourceReference m_dbServerReference;

	public String getDBServerID()
	{
		if (getDBServerReference() != null) {
			return getDBServerReference().getResourceID();
		}

		return null;
	}

	public void setDBServerReference(ResourceReference dbServerReference) {
		this.m_dbServerReference = dbServerReference;
	}

	public ResourceReference getDBServerReference() {
		return this.m_dbServerReference;
	}

	public String getInputData()
	{
		return m_inputData;
	}

	public void setInputData(String inputData)
	{
		if (inputData == null)
		{
			inputData = "";
		}
		m_inputData = inputData;
	}

	public boolean isQueryBased()
	{
		return m_isQuery;
	}

	public void setQueryBased(boolean isQuery)
	{
		m_isQuery = isQuery;
	}

	@Override
	public void save(Config config) {
		if (config != null) {
			super.save(config);
			if (getDBServerReference() != null) {
				Config dbServerConfig = config.createNew(DB_SERVER_ID);
				getDBServerReference().saveState(dbServerConfig);
				config.addChild(dbServerConfig);
			}
			config.setString(INPUT_DATA, getInputData());
			config.set(IS_QUERY_BASED, isQueryBased());
		}		
	}

	@Override
	public void load(Config config) {
		if (config != null) {
			super.load(config);

			Config dbServerConfig = config.getChild(DB_SERVER_ID);
			if (dbServerConfig != null) {
				setDBServerReference(ResourceReference.create(dbServerConfig));
			}
			setInputData(config.getString(INPUT_DATA, ""));
			setQueryBased(config.getBoolean(IS_QUERY_BASED, false));
		}		
	}
}

package com.talnoro.ghTester.resources.sql;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;
import com.google.common.base.Function;

import java.sql.ResultSet;

/**
 * Persisted settings of an SQL action: the database reference, the SQL text, the callable flag and
 * the time offset.
 */
public class SQLActionProperties {

    //
    //  Configuration keys:
    //
    private static final String DB_SERVER_ID = "dbserverid";
    private static final String SQL_STATEMENT = "sqlStatement";
    private static final String CALLABLE_STATEMENT = "callableStatement";
    
    private String m_sqlStatement;
    private boolean m_isCallableStatement;
    private ResourceReference m_dbServerReference;
    private final TimeOffsetSupport m_timeOffset = new TimeOffsetSupport();


    //
    //  Constructors
    //

    public SQLActionProperties() {
        // No database and an empty statement.
        this(null, "");
    }
    
    public SQLActionProperties(ResourceReference dbServerReference, String sqlStatement) {
        m_dbServerReference = dbServerReference;
        m_sqlStatement = sqlStatement;
    }

    /**
     * The fields start as null/false before restoring. A config without a database child leaves
     * the reference null.
     */
    public SQLActionProperties(Config config) {
        restoreState(config);
    }
    
    /**
     * Get the ID of the Database resource
     * @return the database resource ID
     */
    public String getDBServerID() {
    	if (getDBServerReference() != null) {
			return getDBServerReference().getResourceID();
		}
    	return null;
    }
    
    public ResourceReference getDBServerReference() {
    	return m_dbServerReference;
    }
    
    public void setDBServerReference(ResourceReference dbServerReference) {
        m_dbServerReference = dbServerReference;
    }

    public void setCallableStatement(boolean isCallableStatement) {
        m_isCallableStatement = isCallableStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        m_sqlStatement = sqlStatement;
    }

    /**
     * Is the SQL statement a callable statement or not
     * @return true if it is a callable statement
     */
    public boolean isCallableStatement() {
        return m_isCallableStatement;
    }

    /**
     * Get the contents of the SQL text to run.
     * @return the sql statement.
     */
    public String getSqlStatement() {
        return m_sqlStatement;
    }
    
    /**
     * Save the action state to the specified configuration.
     * 
     * @param config
     *            the configuration.
     */
    public void saveState(Config config) {
        // The database child is written only when a reference is set and saving it produced
        // content. Otherwise no child is written at all.
        if (getDBServerReference() != null) {
        	Config dbServerConfig = config.createNew(DB_SERVER_ID);
        	getDBServerReference().saveState(dbServerConfig);
        	if(dbServerConfig.isNotEmpty()) {
        		config.addChild(dbServerConfig);
        	}        	
        }
        config.set(SQL_STATEMENT, m_sqlStatement);
        config.set(CALLABLE_STATEMENT, m_isCallableStatement);
        m_timeOffset.saveState(config);
    }
    
    /**
     * Restore the action state from the specified configuration.
     * 
     * @param config
     *            the configuration.
     */
    public void restoreState(Config config) {
    	Config dbServerConfig = config.getChild(DB_SERVER_ID);
    	// A missing database child leaves the current reference as it is; it is not reset to null.
    	if(dbServerConfig != null) {
    		ResourceReference r = ResourceReference.create(dbServerConfig);
    		setDBServerReference(r);
    	}

        // Missing keys restore as an empty statement that is not callable.
        m_sqlStatement = config.getString(SQL_STATEMENT, "");
        m_isCallableStatement = config.getBoolean(CALLABLE_STATEMENT, false);
        m_timeOffset.restoreState(config);
    }

    public TimeOffsetSupport getTimeOffsetSupport() {
        return m_timeOffset;
    }
    
    /**
     * Delegates to the time-offset support, which supplies the mapping for result sets.
     */
    public Function<ResultSet, ResultSet> getResultSetMapper() {
        return m_timeOffset.getResultSetMapper();
    }
}

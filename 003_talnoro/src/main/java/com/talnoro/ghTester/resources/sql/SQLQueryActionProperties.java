/*
 * Holds the settings of an SQL query action: the expected-results data model, polling interval,
 * timeout, repeat flag, column type validation, and two flags that disable cell and column
 * assertions. saveState writes the superclass state, then the data model as a child config named
 * by DATA_MODEL, then the scalar values. restoreState reads them back in the same order, with
 * defaults for missing keys. When the older assertResults key is present, it sets the cell flag
 * instead of the newer cell key.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.ResourceReference;

public class SQLQueryActionProperties extends SQLActionProperties {

    /**
     * These keys are the names stored in saved configs; renaming one stops existing configs from
     * restoring that value.
     */
    private static final String DATA_MODEL = "dataModel"; //$NON-NLS-1$
    private static final String INTERVAL = "interval"; //$NON-NLS-1$
    private static final String REPEAT = "repeat"; //$NON-NLS-1$

	/**
	 * Only restoreState reads this older key, and saveState never writes it, so a config saved
	 * again from these properties carries only the newer cell key.
	 */
	@Deprecated
	private static final String ASSERT_RESULTS = "assertResults"; //$NON-NLS-1$
    private static final String ASSERT_CELL_RESULTS = "assertCellResults"; //$NON-NLS-1$
    private static final String ASSERT_COLUMN_RESULTS = "assertColumnResults"; //$NON-NLS-1$

	private static final String TIMEOUT = "timeout"; //$NON-NLS-1$
    private static final String VALIDATE_TYPES = "validateTypes"; //$NON-NLS-1$

    /**
     * The Boolean.FALSE constants unbox to false, so new properties start with both disable flags
     * off.
     */
    private static final boolean DEFAULT_ASSERT_CELL_RESULTS_VALUE = Boolean.FALSE;

    private static final boolean DEFAULT_ASSERT_COLUMN_RESULTS_VALUE = Boolean.FALSE;

    private SQLSelectDataModel m_dataModel;
    /**
     * The definition compares this with m_timeout at compile time; restoreState sets both to 0
     * when their keys are missing.
     */
    private long m_interval;
    private boolean m_repeat;
    private long m_timeout;
    /**
     * This stays false after any constructor, but restoreState sets it to true when VALIDATE_TYPES
     * is missing from the config.
     */
    private boolean m_validateColumnTypes;

    private boolean m_disableCellAssertions;

    private boolean m_disableColumnAssertions;

    public SQLQueryActionProperties() {
        super();
        // Each constructor creates a fresh empty data model, so getDataModel returns a non-null
        // model until setDataModel replaces it.
        m_dataModel = new SQLSelectDataModel();
        m_disableCellAssertions = DEFAULT_ASSERT_CELL_RESULTS_VALUE;
        m_disableColumnAssertions = DEFAULT_ASSERT_COLUMN_RESULTS_VALUE;
    }

    public SQLQueryActionProperties(final Config config) {
		super( config );
        m_dataModel = new SQLSelectDataModel();
        m_disableCellAssertions = DEFAULT_ASSERT_CELL_RESULTS_VALUE;
        m_disableColumnAssertions = DEFAULT_ASSERT_COLUMN_RESULTS_VALUE;
    }

    /**
     * @param m_dbServerReference
     * @param m_sqlStatement
     */
    public SQLQueryActionProperties(final ResourceReference m_dbServerReference, final String m_sqlStatement) {
        super(m_dbServerReference, m_sqlStatement);
        m_dataModel = new SQLSelectDataModel();
        m_disableCellAssertions = DEFAULT_ASSERT_CELL_RESULTS_VALUE;
        m_disableColumnAssertions = DEFAULT_ASSERT_COLUMN_RESULTS_VALUE;
    }

	@Override
	public void saveState(final Config config) {
    	super.saveState(config);
    	// The data model is saved into a child config named by DATA_MODEL, and restoreState reads
    	// it back by that name.
    	final Config dataModel = config.createNew();
        getDataModel().saveState(dataModel);
        dataModel.setName(DATA_MODEL);
        config.addChild(dataModel);
        config.set(INTERVAL, m_interval);
        config.set(TIMEOUT, m_timeout);
        config.set(REPEAT, m_repeat);
        config.set(VALIDATE_TYPES, m_validateColumnTypes);
        // The disable flags are written under the cell and column result keys; restoreState reads
        // them under the same names.
        config.set(ASSERT_CELL_RESULTS, m_disableCellAssertions);
        config.set(ASSERT_COLUMN_RESULTS, m_disableColumnAssertions);
    }

    /**
     * @return the dataModel
     */
    public SQLSelectDataModel getDataModel() {
        return m_dataModel;
    }

    /**
     * @return the interval
     */
    public long getInterval() {
        return m_interval;
    }

    /**
     * @return the timeout
     */
    public long getTimeout() {
        return m_timeout;
    }

    /**
     * @return the repeat
     */
    public boolean isRepeat() {
        return m_repeat;
    }

    public boolean isValidateColumnTypes() {
    	return m_validateColumnTypes;
    }

    /**
	 * @return the disableCellAssertions
	 */
	public boolean isDisableCellAssertions() {
		return m_disableCellAssertions;
	}

	/**
	 * @param disableCellAssertions the disableCellAssertions to set
	 */
	public void setDisableCellAssertions(final boolean disableCellAssertions) {
		this.m_disableCellAssertions = disableCellAssertions;
	}

	/**
	 * @return the disableColumnAssertions
	 */
	public boolean isDisableColumnAssertions() {
		return m_disableColumnAssertions;
	}

	/**
	 * @param disableColumnAssertions the disableColumnAssertions to set
	 */
	public void setDisableColumnAssertions(final boolean disableColumnAssertions) {
		this.m_disableColumnAssertions = disableColumnAssertions;
	}

    @Override
    public void restoreState(final Config config) {
    	super.restoreState(config);
        // The model is restored in place into the current instance rather than replaced.
        getDataModel().restoreState(config.getChild(DATA_MODEL));
        m_interval = config.getLong(INTERVAL, 0L);
        m_timeout = config.getLong(TIMEOUT, 0L);
        m_repeat = config.getBoolean(REPEAT, false);
        // Missing keys fall back to interval 0, timeout 0, repeat false and type validation true.
        m_validateColumnTypes = config.getBoolean(VALIDATE_TYPES, true);

        // the older single key, when present, takes precedence for the cell setting
		if (config.getParameters_containsKey(ASSERT_RESULTS)) {
        	// The older key is read with default false. For example, a config holding
        	// assertResults true and assertCellResults false restores the cell flag as true.
        	m_disableCellAssertions = config.getBoolean(ASSERT_RESULTS, false);
        } else {
        	m_disableCellAssertions = config.getBoolean(ASSERT_CELL_RESULTS, DEFAULT_ASSERT_CELL_RESULTS_VALUE);
        }
    	// The column flag has no older form and is read only from its own key.
    	m_disableColumnAssertions = config.getBoolean(ASSERT_COLUMN_RESULTS, DEFAULT_ASSERT_COLUMN_RESULTS_VALUE);
    }

    /**
     * @param dataModel the dataModel to set
     */
    public void setDataModel(final SQLSelectDataModel dataModel) {
        m_dataModel = dataModel;
    }

    /**
     * @param interval the interval to set
     */
    public void setInterval(final long interval) {
        m_interval = interval;
    }

    /**
     * @param repeat the repeat to set
     */
    public void setRepeat(final boolean repeat) {
        m_repeat = repeat;
    }

    /**
     * @param aTimeout
     */
    public void setTimeout(final long aTimeout) {
        // No check against the interval is made here; the definition performs the
        // interval-versus-timeout check when it compiles.
        m_timeout = aTimeout;
    }

    public void setValidateColumnTypes(final boolean aValue) {
        m_validateColumnTypes = aValue;
    }

}

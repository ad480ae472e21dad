package com.talnoro.ghTester.resources.sql;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.gui.ResourceReference;

/**
 * Properties of the SQL command action: the result actions and the auto commit flag, on top of the
 * shared SQL properties.
 */
public class SQLCommandActionProperties extends SQLActionProperties {

	private static final String ACTIONS = "actions"; //$NON-NLS-1$
    private static final String AUTO_COMMIT = "isAutoCommit"; //$NON-NLS-1$
    
    /**
     * Used both for new instances and as the fallback when a saved config has no auto commit key.
     * Older configs therefore load with auto commit on.
     */
    private static final boolean AUTO_COMMIT_DEFAULT = true;

    private FieldActionGroup m_resultActions = new FieldActionGroup();
    private boolean m_isAutoCommit = AUTO_COMMIT_DEFAULT;

    public SQLCommandActionProperties(final ResourceReference m_dbServerReference, final String m_sqlStatement) {
        super(m_dbServerReference, m_sqlStatement);
    }

    public SQLCommandActionProperties() {
        super();
    }

    public SQLCommandActionProperties(final Config config) {
        super(config);
    }

    /**
     * Get the actions to apply to the results of the query.
     * Must not return <code>null</code>
     * @return the results action
     */
    public FieldActionGroup getResultActions() {
        return m_resultActions;
    }

    /**
     * @param m_resultActions the m_resultActions to set
     */
    public void setResultActions(final FieldActionGroup m_resultActions) {
        this.m_resultActions = m_resultActions;
    }

	/**
	 * Flag to indicate if auto commit is effect on the database
	 * @return true if auto commit is in effect
	 */
    public boolean isAutoCommit() {
		return m_isAutoCommit;
	}

	/**
	 * Flag to indicate if autocommit should be used
	 * @param isAutoCommit the flag value to set.
	 */
	public void setAutoCommit(final boolean isAutoCommit) {
		this.m_isAutoCommit = isAutoCommit;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
        // Result actions go into their own child config named ACTIONS. restoreState reads the
        // child back by that same name, so the two must stay in step.
        final Config actions = config.createNew();
        getResultActions().saveState(actions);
        actions.setName(ACTIONS); //$NON-NLS-1$
        config.addChild(actions);
        config.set(AUTO_COMMIT, isAutoCommit()); //$NON-NLS-1$
    }

	@Override
    public void restoreState(final Config config) {
    	super.restoreState(config);
        getResultActions().restoreState(config.getChild(ACTIONS)); //$NON-NLS-1$
        // A missing key gives AUTO_COMMIT_DEFAULT (true), not false.
        setAutoCommit(config.getBoolean(AUTO_COMMIT, AUTO_COMMIT_DEFAULT));
    }

}

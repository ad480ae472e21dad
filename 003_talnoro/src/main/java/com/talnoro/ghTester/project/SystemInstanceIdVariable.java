package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

/**
 * Represents a TAGS system instance of {@value #ID}
 * that is dynamically determined during a test.
 */
public class SystemInstanceIdVariable extends SystemVariable {

    /** The external ID of this system variable */
    public static final String ID = "SYSTEM/INSTANCE_ID"; //$NON-NLS-1$

    /**
     * Defaults to 1, so the value reads "1" before any instance is set.
     */
    private int m_instanceId = 1;

    public SystemInstanceIdVariable() {
        super(ID, GHMessages.SystemInstanceIdVariable_variableInstance);
    }

    /* (non-Javadoc)
     * @see com.talnoro.tags.system.SystemVariable#getValue()
     */
    @Override
    public String getValue() {
        // Rendered as decimal text; setInstanceId stores any int, including zero or negatives,
        // without checks.
        return Integer.toString(m_instanceId);
    }

    /**
     * Sets the iteration's instance value.
     * @param instanceId the instance number.
     */
    public void setInstanceId(int instanceId) {
        m_instanceId = instanceId;
    }
}

package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

/**
 * Represents a SystemDataValue, {@value #ID}
 * that is dynamically determined during a test.
 */
public class SystemIterationVariable extends SystemVariable {

    /** The external ID of this iteration name */
    public static final String ID = "TEST/ITERATION/NUMBER"; //$NON-NLS-1$
    
    /**
     * Shared holder, not a copy: anything else using the same SystemIterationCount sees changes
     * made through this variable, and the reverse.
     */
    private final SystemIterationCount m_count;

    public SystemIterationVariable(final SystemIterationCount iterationCount) {
        super(ID, GHMessages.SystemIterationVariable_variableContainIteration);
        
        this.m_count = iterationCount;
    }

    public void setIterationNumber(int iterationNumber) {
        m_count.setIterationNumber(iterationNumber);
    }

    public int getIterationNumber() {
        return m_count.getIterationNumber();
    }

    @Override
    public String getValue() {
        // Text comes from the counter, so it reads "0" until a number is set.
        return m_count.getSystemData();
    }

}

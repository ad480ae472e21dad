/*
 * Exposes the current test phase number as decimal text under TEST/PHASE/NUMBER; it reads "-1"
 * until setPhaseNumber first stores a value.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

public class TestPhaseNumberVariable extends SystemVariable {
    public static final String ID = "TEST/PHASE/NUMBER";
    
    private int m_phaseNumber = -1;
    
    public TestPhaseNumberVariable() {
        super(ID, GHMessages.TestPhaseNumberVariable_executingAsPast);
    }
    
    @Override
    public String getValue() {
        return Integer.toString(m_phaseNumber);
    }
    
    public void setPhaseNumber(int phaseNumber) {
        m_phaseNumber = phaseNumber;
    }
}

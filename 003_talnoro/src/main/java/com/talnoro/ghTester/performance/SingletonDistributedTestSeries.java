/*
 * Supplies a distributed test series that yields exactly one test. hasNext stays true until the
 * first call to next. That call builds the test through the subclass hook getDistributedTest and
 * prepares it against the console. Subclasses read the slaves, resource ID and name given to the
 * constructor through the protected getters.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.system.console.Console;

public abstract class SingletonDistributedTestSeries implements DistributedTestSeries {

    private boolean m_hasNext = true;
    private final String m_resourceID;
    private final String m_name;
    private final SlaveAgentDefinition[] m_slaves;

    public SingletonDistributedTestSeries(SlaveAgentDefinition[] slaves, String resourceID, String name) {
        this.m_slaves = slaves;
        this.m_resourceID = resourceID;
        this.m_name = name;
    }

    @Override
    public int getMaximumLoad(){
    	return 0;
    }
    
    @Override
	public int getPercentageComplete() {
        return 0;
    }

    @Override
	public boolean hasNext() {
        return m_hasNext;
    }

    @Override
	public DistributedTest next(MasterController controller, Console console, long performanceTestId) {

        // The flag is cleared before the test is built, so a prepare that fails or throws still
        // ends the series. A test whose prepare returns false is handed back as null.
        m_hasNext = false;

        DistributedTest test = getDistributedTest(controller, performanceTestId);

        if (!test.prepare(console)) {
            test = null;
        }

        return test;
    }

    protected abstract DistributedTest getDistributedTest(MasterController controller, long performanceTestId);

    protected String getResourceID() {
        return m_resourceID;
    }

    protected String getName() {
        return m_name;
    }

    protected SlaveAgentDefinition[] getSlaves() {
        return m_slaves;
    }
}

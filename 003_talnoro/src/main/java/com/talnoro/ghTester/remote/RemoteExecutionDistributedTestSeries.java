package com.talnoro.ghTester.remote;

import com.talnoro.ghTester.performance.DistributedTest;
import com.talnoro.ghTester.performance.MasterController;
import com.talnoro.ghTester.performance.SingletonDistributedTestSeries;
import com.talnoro.ghTester.performance.SlaveAgentDefinition;

/**
 * Represents a series of one or more task to be executed remotely.
 */
public class RemoteExecutionDistributedTestSeries extends SingletonDistributedTestSeries
{
	/**
	 * Construct a test series.
	 * @param slaves the set of slave agents that work is to be distributed to
	 * @param resourceID the resource id of the object that will be run remotely
	 * @param name the name to use for console events
	 */
	public RemoteExecutionDistributedTestSeries(final SlaveAgentDefinition[] slaves,
	                                            final String resourceID,
	                                            final String name)
	{		
		super(slaves, resourceID, name);
	}
	
	/**
	 * performanceTestId is ignored. Each call builds a new test over the same agents, resource and
	 * name.
	 */
	@Override
	protected DistributedTest getDistributedTest(final MasterController mc, final long performanceTestId)
	{
		return new RemoteExecutionDistributedTest(mc, getSlaves(), getResourceID(), getName());
	}
}

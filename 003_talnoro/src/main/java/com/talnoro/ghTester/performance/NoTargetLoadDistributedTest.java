/*
 * A distributed test whose slaves run with no load applied to a target: every slave agent counts
 * as having work, a start message is logged before preparation and nothing is done at the end.
 * Each slave's task is prepared by the master controller, after a message naming the test and the
 * agent URL being prepared.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;

import java.text.MessageFormat;

/**
 * A NoTargetLoadDistributedTest performs a distributed test without applying
 * load to a target.
 */
public class NoTargetLoadDistributedTest extends DistributedTest {

    public NoTargetLoadDistributedTest(long performanceTestId, MasterController master, SlaveAgentDefinition[] slaves, String resourceID,
            String name) {
        super(performanceTestId, master, slaves, resourceID, name);
    }

    @Override
    protected boolean hasWork(SlaveAgentDefinition sad) {
        return true;
    }

    @Override
    protected void prepareEnd(Console console) {

    }

    @Override
    protected int prepareSlaveTask(SlaveAgentDefinition sad, MasterController master, Console console) throws MasterControllerException {
        console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.NoTargetLoadDistributedTest_preparingExecution, getName(), sad.getURL())));
        // Returns whatever the master controller reports for this slave; a
        // MasterControllerException from it propagates to the caller.
        return master.prepareTask(this, getParentTestId(), sad, getResourceID(), getName(), -1, -1, -1, true, -1);
    }

    @Override
    protected void prepareStart(Console console) {
        console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.NoTargetLoadDistributedTest_preparingBG, getName())));
    }
}

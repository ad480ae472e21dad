/*
 * Splits one phase's total target across the slave agents as evenly as integers allow, giving each
 * of the first slaves asked one extra unit until the remainder runs out. Target period, phase
 * number, final-phase flag and duration go unchanged to the master for every slave. prepareStart
 * must run before hasWork, and hasWork must have accepted a slave before prepareSlaveTask is
 * called for it.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class EqualLoadDistributedTest extends DistributedTest {

    private final int m_target;

    private final int m_targetPeriod;

    private final int m_slaveCount;

    private int m_targetPerSlave;

    private int m_remainder;

    private final int m_phase;
    
    private final boolean m_isFinalPhase;
    
    private final int m_duration;
    
    private Map<SlaveAgentDefinition, Integer> m_slaveToTarget;

    public EqualLoadDistributedTest(long performanceTestId, MasterController master, SlaveAgentDefinition[] slaves, String resourceID, String name, int performanceTarget,
            int performancePeriod, int testPhase, boolean isFinalPhase, int testDuration)
    {
        super(performanceTestId, master, slaves, resourceID, name);
        
        m_duration = testDuration;
        m_phase = testPhase;
        m_isFinalPhase = isFinalPhase;
        
        m_target = performanceTarget;
        m_targetPeriod = performancePeriod;

        m_slaveCount = slaves.length;
        // An empty slave array makes these divisions throw ArithmeticException.
        m_targetPerSlave = performanceTarget / slaves.length;
        m_remainder = performanceTarget % slaves.length;
    }

    @Override
    protected void prepareStart(Console console) {
        console.writeln(ConsoleEventFactory.info(
                MessageFormat.format(GHMessages.EqualLoadDistributedTest_preparingWithTarget, getName(), m_target)));

        // Recomputed here because hasWork decrements m_remainder, so each preparation starts again
        // from the full remainder.
        m_targetPerSlave = m_target / m_slaveCount;
        m_remainder = m_target % m_slaveCount;
        m_slaveToTarget = new HashMap<>();
    }

    @Override
    protected void prepareEnd(Console console) {
        // do nothing
    }

    @Override
    protected boolean hasWork(SlaveAgentDefinition sad) {
        // For target 10 over 3 slaves the share is 3 with remainder 1, so the slaves get 4, 3 and
        // 3; for target 2 over 3 slaves they get 1, 1 and 0, and the third is reported as having
        // no work.
        int target = m_targetPerSlave + (m_remainder-- > 0 ? 1 : 0);

        if (target > 0) {
            m_slaveToTarget.put(sad, target);
            return true;
        }

        return false;
    }

    @Override
    protected int prepareSlaveTask(SlaveAgentDefinition sad, MasterController master, Console console) throws MasterControllerException {
        // Unboxing throws NullPointerException if hasWork stored no target for this slave.
        int target = m_slaveToTarget.get(sad);

        console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.EqualLoadDistributedTest_preparingExecuction, getName(), sad.getURL(), target)));
        return master.prepareTask(this, getParentTestId(), sad, getResourceID(), getName(), target, m_targetPeriod, m_phase, m_isFinalPhase, m_duration);
    }
}

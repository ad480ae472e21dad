/*
 * Builds slave definitions from two URL lists. All of them, with the ones to initialise first and
 * the existing ones after, are reported as the slaves. Only the first list goes to the master for
 * initialisation, and initialise returns the master's own result. dispose has nothing to release.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.system.console.Console;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FixedAgentProvider implements AgentProvider {

    private final SlaveAgentDefinition[] slaves;

    final List<SlaveAgentDefinition> toInitialise = new ArrayList<>();

    public FixedAgentProvider(Collection<String> toInitialise, Collection<String> existing) {
        for (String url : toInitialise) {
            this.toInitialise.add(new SlaveAgentDefinition(url));
        }

        List<SlaveAgentDefinition> allSlaves = new ArrayList<>();
        allSlaves.addAll(this.toInitialise);

        for (String url : existing) {
            allSlaves.add(new SlaveAgentDefinition(url));
        }

        this.slaves = allSlaves.toArray(new SlaveAgentDefinition[allSlaves.size()]);
    }

    @Override
    public SlaveAgentDefinition[] getSlaves() {
        return slaves;
    }

    @Override
    public boolean initialise(MasterController mc, Console console) {
        return mc.initialiseSlaveAPIs(toInitialise);
    }

    @Override
    public void dispose() {
        // do nothing
    }
}

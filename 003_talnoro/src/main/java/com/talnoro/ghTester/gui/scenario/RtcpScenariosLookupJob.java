package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.ant.vie.scenarios.ScenarioReference;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioService;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job used to look up scenarios available for execution with RTCP.
 */
public class RtcpScenariosLookupJob extends Job {

    private final ScenarioService scenarioService;

    /**
     * The same list instance is reused on every run and handed out by getRtcpScenarios. A later
     * run therefore changes what earlier callers hold.
     */
    private final List<RtcpScenarioReference> newItems = new LinkedList<RtcpScenarioReference>();

    /**
     * Creates a new job to look up scenarios available to run via RTCP.
     * @param name the job's name.
     * @param scenarioService an instance of the service used to look up scenarios.
     */
    public RtcpScenariosLookupJob(final String name, final ScenarioService scenarioService) {
        super(name);
        this.scenarioService = scenarioService;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // Cleared at the start of each run. If the lookup fails part way, the list stays empty.
        this.newItems.clear();
        try {
            // All criteria are null, so every scenario the service returns is listed.
            final List<ScenarioReference> scenarios = this.scenarioService.locateScenarios(null, null, null, null);
            for (final ScenarioReference scenarioReference : scenarios) {
                this.newItems.add(new RtcpScenarioReference(scenarioReference));
            }
            return Status.OK_STATUS;
        } catch (final Exception e) {
            // The status message is the exception's own message, which may be null.
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
        }
    }

    /**
     * @return the RTCP scenarios found by the job, or an empty list if the job has not yet been run.
     */
    public List<RtcpScenarioReference> getRtcpScenarios() {
        return this.newItems;
    }
}

/*
 * Runs as an Eclipse Job that finds the one scenario matching a RTCP scenario reference's ID and
 * then fetches that scenario's details. On success it stores the details for callers to read
 * through getScenarioDetails. A lookup exception, no match, more than one match, or a failure
 * while fetching details each returns an ERROR status, and the stored details are not set.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.ant.vie.scenarios.ScenarioDetails;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioReference;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioService;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Used to retrieve the contents of a RTCP scenario.
 */
public class RetrieveRtcpScenarioJob extends Job {

    private final ScenarioService scenarioService;
    private final RtcpScenarioReference rtcpScenarioReference;
    /**
     * Written only by a successful run; until then the getter returns null.
     */
    private ScenarioDetails scenarioDetails;

    public RetrieveRtcpScenarioJob(ScenarioService scenarioService, RtcpScenarioReference rtcpScenarioReference) {
        super(GHMessages.RetrieveRtcpScenarioJob_retrievingTheContents);
        this.scenarioService = scenarioService;
        this.rtcpScenarioReference = rtcpScenarioReference;
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        List<ScenarioReference> scenarios;
        try {
            // Only the ID criterion is supplied; the other three arguments are null.
            scenarios = scenarioService.locateScenarios(null, rtcpScenarioReference.getId(), null, null);
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.RetrieveRtcpScenarioJob_errorIdentifyingScenario, e);
        }
        if (scenarios.size() == 0) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.RetrieveRtcpScenarioJob_couldNotFindScenario);
        }
        // Two or more matches are treated as an error instead of picking one, because the ID must
        // name exactly one scenario.
        if (scenarios.size() > 1) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.RetrieveRtcpScenarioJob_scenarioIDWasNotUnique);
        }
        try {
            ScenarioReference scenarioReference = scenarios.get(0);
            scenarioDetails = scenarioService.getScenarioDetails(scenarioReference);
            return Status.OK_STATUS;
        } catch (Exception e1) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.RetrieveRtcpScenarioJob_errorRetrievingScenarioDetails, e1);
        }
    }


    public ScenarioDetails getScenarioDetails() {
        return scenarioDetails;
    }
}

/*
 * Purges stored project data and results from the results database after the shared
 * results-command setup succeeds, for one project when a project id is set and for all projects
 * otherwise.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.commandline.api.Services;

import org.eclipse.core.runtime.jobs.Job;

public class PurgeAllResults extends AbstractResultsCommand {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.api.Command#invoke(com.talnoro.ghTester.commandline.api.Services, java.lang.String, java.lang.String[])
     */
    @Override
    public Object invoke(Services services, String id, String[] args) throws Exception {
        // A non-EXIT_OK result from the shared setup is passed straight back, and nothing is
        // deleted.
        Object rc = super.invoke(services, id, args);
        if (! EXIT_OK.equals(rc)) {
            return rc;
        }

        // With no results reader nothing is purged, yet the command still returns EXIT_OK.
        if (getResultsReader() != null) {
            services.getConsole().println( String.format("Deleting all project data and results %s in the database.",
                                                    getProjectId() == null ? "from all projects" : "from the specified project"));
            Job job  = getResultsReader().createPurgeResultsDatabaseJob(getProjectId());
            deleteProgressMonitor(job);
            // Blocks until the purge job finishes, so the command does not return while deletion
            // is still running.
            job.join();
        }
        return EXIT_OK;
    }

}

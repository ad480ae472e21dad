/*
 * Wraps a JobExecutor so that jobs take product licences before they run. newProductBasedExecutor
 * builds the chain: outside the workbench it adds a pre-run licence model, chosen by product, that
 * charges stub jobs to a stub licence and other jobs to one shared floating licence, then wraps
 * the executor so that a workspace close reaches that floating licence. The model adds itself as a
 * status listener on each job it licenses and gives the licence back when that job reaches
 * COMPLETED. When the product restricts stubs, another pre-run step schedules termination of
 * stub_resource jobs after a maximum duration.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.commandline.InteractivePerformanceRunTarget;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.testexecution.ScheduleExecutionTerminator;
import com.talnoro.licence.ExecutionIdentifiers;
import com.talnoro.licence.FloatingLicence;
import com.talnoro.licence.FloatingLicenceProvider;
import com.talnoro.licence.LicenceConsoleWriter;
import com.talnoro.licence.LicenceUnavailableException;
import com.talnoro.licence.Product;
import com.talnoro.licence.StubLicence;
import com.talnoro.licence.StubLicenceProvider;
import com.talnoro.utils.throwable.GHException;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Wrappers/adapters for {@link JobExecutor}s that handle product licensing.
 *
 */
public class LicencedJobExecutors {

    /**
     * Shared licence bookkeeping for both models: subclasses decide in accept which jobs need a
     * licence and call add or addStub, and jobPhaseChanged undoes that on completion. One floating
     * licence acquisition covers all non-stub jobs in jobs at once, while each stub job makes its
     * own stub licence acquisition.
     */
    abstract static class JobBasedLicenceModel implements PreJobExecution, JobStatusListener{

        /**
         * Non-stub jobs sharing the floating licence; the set is also the lock, so the empty check
         * and the acquire or release happen together.
         */
        final Set<ILaunch> jobs = new HashSet<>();
        /**
         * Stub jobs that each hold a stub licence acquisition; locked by addStub and removeStub.
         */
        final Set<ILaunch> stubJobs = new HashSet<>();
        final FloatingLicence licence;
        final StubLicence stubLicence;
        protected final Product product;

        JobBasedLicenceModel(final Product product, final FloatingLicence licence, final StubLicence stubLicence) {
            this.product = product;
            this.licence = licence;
            this.stubLicence = stubLicence;
        }

        @Override
        public abstract void accept(final ILaunch job);

        @Override
        public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase,
                final JobPhase currentPhase) {
            // Only COMPLETED releases anything, and the listener is removed first so later phase
            // changes of this job are not seen; isStub picks the set in the same way accept did.
            if (currentPhase == JobPhase.COMPLETED) {
                job.removeJobStatusListener(this);
                if (isStub(job)) {
                    removeStub(job);
                } else {
                    remove(job);
                }
            }
        }

        @Override
        public Priority getJobStatusListenerPriority() {
            return Priority.HIGH;
        }

        protected void add(final ILaunch job) {
            synchronized (jobs) {
                // Only the first job into an empty set acquires the floating licence, and later
                // jobs share it. Example: three overlapping jobs cause one tryAcquire, and release
                // waits until the last of the three completes. If tryAcquire fails, the job is not
                // added and the exception leaves accept.
                if (jobs.isEmpty() && !licence.tryAcquire()) {
                    throw new LicenceUnavailableException("Failed to acquire license");
                }
                jobs.add(job);
            }
        }

        protected void addStub(final ILaunch job) {
            synchronized (stubJobs) {
                // Unlike add, every stub job acquires on its own; the writer lets the stub licence
                // write info messages to this job's console.
                if ( !stubLicence.tryAcquire(new JobConsoleWriter(job))  ) {

                    throw new LicenceUnavailableException("Failed to acquire stub license");

                }
                stubJobs.add(job);
            }
        }

        /**
         * When true, isServerLicensed returns true without calling ServerLicenseCheck.
         */
        static boolean fakeServerLicensedForJUnit = false;

        boolean isServerLicensed() {
            if (!fakeServerLicensedForJUnit && !ServerLicenseCheck.isServerLicensed()) {
                return false;
            }
            return true;
        }

        private void remove(final ILaunch job) {
            synchronized (jobs) {
                jobs.remove(job);
                // Release happens only when the last non-stub job leaves, mirroring the first-in
                // acquire in add.
                if (jobs.isEmpty()) {
                    licence.release();
                }
            }
        }

        private void removeStub(final ILaunch job) {
            synchronized (stubJobs) {
                // Release only if the job was in the set, so removing the same job twice releases
                // once.
                if (stubJobs.remove(job)) {
                    stubLicence.release();
                }
            }
        }
    }

    /**
     * Builds the executor in layers; each beforeRun returns a new executor, so e is reassigned.
     * With workbench true no licence model or workspace wrapper is added, and only the
     * stub-duration step can apply.
     */
    public static JobExecutor newProductBasedExecutor(final Product product, final boolean workbench, final ScheduledExecutorService scheduler, final ExecutionIdentifiers idHelper) {
        JobExecutor e = JobExecutor.newExecutor();

        if(!workbench) {
            final FloatingLicence floatingLicence = FloatingLicenceProvider.getFloatingLicenceProvider().forFeature(product.getJobBasedFloatingFeature()).delayRelease(scheduler, 15, TimeUnit.SECONDS);
            final StubLicence stubLicence = StubLicenceProvider.getStubLicenseProvider(idHelper).forFeature(product.getJobBasedStubFeature());
            if( product.isHCL()) {
                e = e.beforeRun(new HclLicenceModel(product, floatingLicence, stubLicence));
            } else {
                e = e.beforeRun(new IBMLicenceModel(product, floatingLicence, stubLicence));
            }
            // The wrapper forwards beforeRun to its delegate, so the beforeRun below returns the
            // delegate's result rather than a further wrapper.
            e = new WorkspaceListeningJobExecutor(e, floatingLicence);
        }

        if(product.isStubRestricted(workbench)) {
            e = e.beforeRun(job -> {
                // Only stub_resource jobs get the time limit; the second stub type that isStub
                // accepts is not matched here.
                if(job.isResourceType("stub_resource")) {
                    final long maxDuration = product.getStubMaxRunDuration();
                    ScheduleExecutionTerminator.forStub(scheduler, maxDuration, job);
                }
            });
        }
        return e;
    }

    /**
     * Licenses every stub job, and a non-stub job only when the server is not licensed; the
     * listener is added only after add or addStub succeeds, so only jobs that hold a licence are
     * released later.
     */
    static class HclLicenceModel extends JobBasedLicenceModel {

        HclLicenceModel(final Product product, final FloatingLicence licence, final StubLicence stubLicence) {
            super(product, licence, stubLicence);
        }

        @Override
        public void accept(final ILaunch job) {
            // Jobs for which isPerformanceTesterIntegration is true are skipped: no licence is
            // taken and no listener is added.
            if( InteractivePerformanceRunTarget.isPerformanceTesterIntegration(job.getData())) {
                return;
            }
            if (isStub(job)) {
                addStub(job);
                job.addJobStatusListener(this);
            } else if (!isServerLicensed()){
                add(job);
                job.addJobStatusListener(this);
            }
        }
    }

    /**
     * Same rules as the other model, but applied only when the product
     * usesJobBasedLicensingOutsideWorkbench; otherwise accept takes no licence.
     */
    static class IBMLicenceModel extends JobBasedLicenceModel {

        IBMLicenceModel(final Product product, final FloatingLicence licence, final StubLicence stubLicence) {
            super(product, licence, stubLicence);
        }

        @Override
        public void accept(final ILaunch job) {
            if (InteractivePerformanceRunTarget.isPerformanceTesterIntegration(job.getData())) {
                return;
            }
            if (product.usesJobBasedLicensingOutsideWorkbench()) {
                if (isStub(job)) {
                    addStub(job);
                    job.addJobStatusListener(this);
                } else if (!isServerLicensed()) {
                    add(job);
                    job.addJobStatusListener(this);
                }
            }
        }
    }

    /**
     * Forwards each overridden JobExecutor method to the delegate and adds handling of workspace
     * events for the floating licence.
     */
    private static class WorkspaceListeningJobExecutor extends JobExecutor implements ProjectWorkspaceListener {

        private final JobExecutor delegate;
        private final FloatingLicence floatingLicence;

        WorkspaceListeningJobExecutor(final JobExecutor delegate, final FloatingLicence floatingLicence) {
            this.delegate = delegate;
            this.floatingLicence = floatingLicence;
        }

        @Override
        public JobExecutor beforeRun(final PreJobExecution outer) {
            return delegate.beforeRun(outer);
        }

        @Override
        public void execute(final ILaunch job) throws GHException {
            delegate.execute(job);
        }

        @Override
        public final void executeInOwnThread(final ILaunch job, final CountDownLatch pauseUntil) {
            delegate.executeInOwnThread(job, pauseUntil);
        }

        @Override
        public JobExecutor inOwnThread() {
            return delegate.inOwnThread();
        }

        @Override
        public JobExecutor pauseUntil(final CountDownLatch pauseUntil) {
            return delegate.pauseUntil(pauseUntil);
        }

        @Override
        public void workspaceEvent(final ProjectWorkspaceEvent event) {
            if (floatingLicence != null && ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_CLOSED.equals(event.getType())) {
                /*
                 * The workspace has been closed; let the floating licence
                 * react to it.
                 */
                floatingLicence.onWorkspaceClosed();
            }
        }
    }

    /**
     * Resolves the job's console once in the constructor; when the job or its data is null,
     * messages go to standard output instead.
     */
    private static class JobConsoleWriter implements LicenceConsoleWriter {

        private Console console;

        public JobConsoleWriter(final ILaunch job) {
            if (job != null ) {
                final JobData jobData = job.getData();
                if(jobData != null) {
                    console = jobData.getConsole();
                }
            }
        }

        @Override
        public void  writeInfo(final String s) {
            if(console != null ) {
                console.writeln(ConsoleEventFactory.info(s));
            } else {
                System.out.println(s);
            }
        }
    }

    /**
     * Two resource types count as stubs; the result decides both which licence a job takes and
     * which set it is removed from.
     */
    private static boolean isStub(final ILaunch job) {
        return job.isResourceType("stub_resource") || job.isResourceType("datbase_stub_resource");
    }
}

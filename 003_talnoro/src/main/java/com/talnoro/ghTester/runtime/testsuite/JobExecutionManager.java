package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobSync;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * This class is the gateway between the clients (concepts) and the JobExecutor (implementation).
 *
 * It provides the lifecycle management for the ILaunch, such as, the clients can API call:
 * <tt>{@code
 *   jobExecutionManager.execute()
 * }</tt>
 * to execute the jobs it manages ,then perform further, but independent, logic
 * <pre>
 *   doExecuteMyside();
 * </pre>
 * and finally wait for the jobs to complete
 * <pre>
 *   jobExecutionManager.awaitTermination();
 * </pre>
 *
 */
public class JobExecutionManager {
    private final JobExecutor m_exec;
    private final Collection<ILaunch> m_jobs;
    private final JobSync m_terminationSync;
    private final JobSync m_startSync;

    /**
     * Guarded by this. Once set it is never cleared: execute() then does nothing and execute(job)
     * throws.
     */
    private boolean m_terminated = false;



    /**
     * Constructs a job execution manager via the static factory methods
     * @param exec The job executor that will execute the jobs we are managing for
     * @param jobs The jobs themselves
     */
    private JobExecutionManager( final JobExecutor exec, final Collection< ILaunch > jobs) {
        m_exec = exec;
        // Copied so that jobs added later do not change the caller's collection.
        m_jobs = new ArrayList< ILaunch >( jobs );

        // Both syncs start with the initial jobs only; any job added later must be registered with
        // each of them, or the awaits would not wait for it.
        m_terminationSync = JobSync.createCompletedSync( m_jobs );
        m_startSync = JobSync.createReadyOrCompletedSync( m_jobs );
    }


    public static JobExecutionManager create( final JobExecutor exec, final Collection< ILaunch > jobs ) {
          return new JobExecutionManager( exec, jobs );
    }


    public static JobExecutionManager create( final JobExecutor exec ) {
      return new JobExecutionManager( exec, Collections.< ILaunch >emptySet() );
   }


    /**
     *
     * This method executes ALL the jobs that this instance is managing,
     * unless the jobs have been terminated.
     *
     */
    public void execute() {
        // Holding the lock keeps terminate() from running between the check and the launches. Each
        // call submits every managed job again, including ones added through execute(job).
        synchronized( this ) {
            if( !m_terminated ) {
                for( final ILaunch j : m_jobs ) {
                    m_exec.executeInOwnThread( j );
                }
            }
        }
    }


    /**
     *
     * This method adds the job to the managed jobs and executes it.
     *
     * @param job is the job to add to managed jobs and execute
     * @throws IllegalStateException if the managed jobs have been terminated
     */
    public void execute( final ILaunch job ) {
        synchronized( this ) {
            if ( m_terminated ) {
                throw new IllegalStateException();
            }

            // The job is added to the list and to both syncs before it starts, so an await cannot
            // miss it.
            m_jobs.add( job );
            m_terminationSync.addJob( job );
            m_startSync.addJob( job );
            m_exec.executeInOwnThread( job );
        }
    }


    /**
     *
     * This method executes ALL the jobs that are in the parameter
     *
     * @param jobs is the collection of jobs to add to managed jobs and execute
     */
    public void execute( final Set< ILaunch > jobs ) {
        // After termination this throws at the first job; jobs earlier in the set have already
        // been started.
        for (final ILaunch job : jobs) {
            execute(job);
        }
    }

    /**
     * This method blocks until all jobs complete.
     * <p>
     * If interrupted during the wait then the jobs will be terminated.
     */
    public void awaitTermination() {
        // Not synchronized, so terminate() and execute(job) can run while a thread waits here.
        X_awaitSync( m_terminationSync );
    }


    /**
     * This method blocks until all jobs either complete or wait on
     * user input.
     * <p>
     * If interrupted during the wait then the jobs will be terminated.
     */
    public void awaitReadyOrComplete() {
        X_awaitSync( m_startSync );
    }



    /**
     * This method terminates all managed jobs.
     */
    public synchronized void terminate() {
        // The flag is set under the lock before the jobs are stopped, so an execute(job) waiting
        // for the lock throws instead of starting a job.
        m_terminated = true;
        for( final ILaunch j : m_jobs ) {
            j.terminate( TerminationTrigger.INTERNAL );
        }
    }



    /**
     * A view, not a copy: jobs added later appear in it.
     */
    synchronized Collection< ILaunch > getJobs() {
        return Collections.unmodifiableCollection( m_jobs );
    }


    /**
     *
     * @param state the desired job state
     * @return true if any job is currently in the parameter state, otherwise false
     */
    public boolean hasJobsInState( final JobState state ) {
        return hasJobsInStates( EnumSet.of( state ) );
    }


    /**
     *
     * @param s1 the one of the job states you are interested in
     * @param s2 the one of the job states you are interested in
     * @return true if any job is currently in the parameter states, otherwise false
     */
    public boolean hasJobsInStates( final JobState s1, final JobState s2 ) {
        return hasJobsInStates( EnumSet.of( s1, s2 ) );
    }


    public boolean hasJobsInStates( final JobState s1, final JobState... states ) {
        // EnumSet.of needs at least one state, hence the separate first parameter.
        return hasJobsInStates( EnumSet.of( s1, states ) );
    }


    /**
     *
     * @param states the desired job states
     * @return true if any job is currently in any the parameter states, otherwise false
     */
    public synchronized boolean hasJobsInStates( final EnumSet< JobState > states ) {
        // Returns on the first match; with no jobs the result is false.
        final Iterator< ILaunch > iterator = m_jobs.iterator();
        while( iterator.hasNext() ) {
            final ILaunch j = iterator.next();
            if( states.contains( j.getState() ) ) {
                return true;
            }
        }

        return false;
    }


    /**
     * On interrupt all jobs are terminated and the method returns normally without further
     * waiting. The interrupt is not rethrown.
     */
    private void X_awaitSync( final JobSync sync ) {
        try {
            sync.await();
        } catch( final InterruptedException e ) {
            terminate();
        }
    }

}

package com.talnoro.ghTester.runtime.jobs;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Model with the current {@link ILaunch}es.
 *
 * @param <T>
 * 		See <code>T</code> in {@link #toJob(T)}.
 *
 */
public abstract class JobModel<T> {
    protected final List<JobModelListener> m_listeners = new CopyOnWriteArrayList<>();

    /** Listens to when a job completes and removes it from the parent. */
    private final JobStatusListener m_removeOnComplete;

    /** The jobs recorded in this model. */
    private final Map<Integer, T> m_jobs = new ConcurrentHashMap<>();

    public JobModel() {
    	this(true);
    }
    
    public JobModel(final boolean removeOnComplete) {
    	// With false, jobs stay in the model until removed explicitly.
    	m_removeOnComplete = removeOnComplete?
                      new JobStatusListener() {
                            @Override
                            public void jobPhaseChanged(final ILaunch job, final JobState currentState,
                                    final JobPhase previousPhase, final JobPhase currentPhase) {
                                if (JobPhase.COMPLETED == currentPhase) {
                                    // Detaches first, so the job stops notifying this model once
                                    // it has been removed.
                                    job.removeJobStatusListener(this);
                                    remove(job);
                                }
                            }
                        }
                      : null;
    }
    
    public void addJobModelListener(final JobModelListener l) {
        m_listeners.add(l);
    }

    public void removeJobModelListener(final JobModelListener l) {
        m_listeners.remove(l);
    }
    
    /**
     * @return if any jobs have yet to complete
     */
    public boolean jobsAreRunning() {
        // Each call maps every stored info through toJob. An empty model gives false.
        return getJobs().anyMatch(l -> JobPhase.COMPLETED != l.getPhase());
    }
    
    /** 
     * @return if at least one job is complete
     */
    public boolean jobsAreCompleted() {
    	return getJobs().anyMatch(l -> JobPhase.COMPLETED == l.getPhase());
    }

    /** Get the runtime-type specific job for the given persisted <code>info</code>. */
    protected abstract ILaunch toJob(final T info);
    
    /**
     * Given a specific <code>id</code> find the specific corresponding job.
     *
     * @param id
     * 		The id of the job to find.
     * @return
     * 		The specific corresponding job, or {@code null} if one could not be found.
     */
    public T getInfo(final int id) {
        return m_jobs.get(id);
    }
    
    public void addInfo(final T info) {
        // Keyed by job id. An info whose id is already present replaces the stored info, but fires
        // no event and adds no listener.
        final ILaunch job = toJob(info);
        final int id = job.getId();
        if (m_jobs.put(id, info) == null) {
            // A job that is already COMPLETED gets no removal listener, so it stays until removed
            // explicitly.
            if (JobPhase.COMPLETED != job.getPhase() && m_removeOnComplete != null) {
                job.addJobStatusListener(m_removeOnComplete);
            }
            for (final JobModelListener l : m_listeners) {
                l.jobsAdded(Collections.singletonList(job));
            }
        }
    }
    
    /**
     * Add a job to the model.
     *
     * @param job
     * 		The job to add.
     */
    public abstract void add(final ILaunch job);
    
	/**
	 * Remove a job from the model and fire the corresponding {@link JobModelListener#jobsRemoved(Collection)}
	 * if this model changes.
	 *
	 * @param job
	 * 		The runtime job to remove.
	 */
	public void remove(final ILaunch job) {
	    remove(Collections.singleton(job));
	}
	
    /**
     * Removes the given {@code jobs} from this model and fires the corresponding
     * {@link JobModelListener#jobsRemoved(Collection)} if this model changes.
     * 
     * @param jobs
     *            The collection of jobs to remove.
     */
    public void remove(final Collection<ILaunch> jobs) {
        // Drops jobs not in the model, so listeners hear only about jobs that were present.
        remove(jobs.stream().filter(j -> m_jobs.containsKey(j.getId())));
    }
    
    private void remove(final Stream<ILaunch> jobs) {
        // The stream is fully collected before any key is removed. toMap throws
        // IllegalStateException if two jobs share an id.
        final Map<Integer, ILaunch> exist = jobs.collect(Collectors.toMap(ILaunch::getId, Function.identity()));
        final boolean jobsRemoved = m_jobs.keySet().removeAll(exist.keySet());
        // Listeners fire only if at least one key was actually removed, and they receive every
        // collected job.
        if (jobsRemoved) {
            for (final JobModelListener l : m_listeners) {
                l.jobsRemoved(exist.values());
            }
        }
    }

    /**
     * Like {@link #removeAll()}, but only removes terminated jobs.
     */
    public void removeAllTerminated() {
        // Here "terminated" means phase COMPLETED.
        remove(getJobs().filter(f -> f.getPhase() == JobPhase.COMPLETED));
    }

    /**
     * Remove all the associated jobs to this parent.
     */
    public void removeAll() {
        remove(getJobs());
    }

    public int getJobCount() {
        return m_jobs.size();
    }

    public Stream<ILaunch> getJobs() {
        // Jobs are not cached. Every call maps the infos through toJob again.
        return getInfos().map(this::toJob);
    }

    public Stream<T> getInfos() {
    	return m_jobs.values().stream();
    }
}

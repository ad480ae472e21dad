/*
 * Starts launches built by a JobCreator and keeps each one in a concurrent map under a string id
 * taken from an atomic counter.
 */
package com.talnoro.ghTester.jobengine;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JobEngine {

    private final AtomicInteger m_nextJobId = new AtomicInteger(1);
    private final Map<String, ILaunch> m_jobs = new ConcurrentHashMap<>();

    public String startJob(JobCreator jobCreator) throws JobCreationException {
        // getAndIncrement gives concurrent callers distinct ids, starting at "1"; an id is used up
        // even if create() throws.
        String jobId = String.valueOf(m_nextJobId.getAndIncrement());

        ILaunch job = jobCreator.create();

        m_jobs.put(jobId, job);

        job.executeInOwnThread();

        return jobId;
    }

}

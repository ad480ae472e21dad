/*
 * Shares one underlying random-access data source per resource id among callers, building it once
 * and tearing it down only after every handle is closed. get looks up or installs a Job in a
 * concurrent map through putIfAbsent; only the thread whose Job was installed runs the build,
 * while the others wait on the same FutureTask in one-second slices and check their monitor for
 * cancellation between waits. A RefCounted wraps the built source and a set of open handles, and
 * holds one keep-alive handle of its own so the source stays open while it is cached. Expiring a
 * Job removes it from the map and closes that keep-alive handle, so the shared source is closed
 * once callers have closed their handles too.
 */
package com.talnoro.ghTester.datasource.cache;

import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.ForwardingRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class OneReferencePerResourceCache implements DataSourceCache {

    /**
     * Handle given to each caller; every instance is a separate member of the shared handles set,
     * so handles are counted by identity.
     */
    public static class HandleToSharedRandomAccessDataSource extends ForwardingRandomAccessDataSource {

        private final RandomAccessDataSource dataset;
        /** Shared set of open handles; the underlying data set is closed when the last one goes */
        private final Set<Object> handles;

        HandleToSharedRandomAccessDataSource(RandomAccessDataSource dataset, Set<Object> handles) {
            this.dataset = dataset;
            this.handles = handles;
        }

        @Override
        protected RandomAccessDataSource delegate() {
            return dataset;
        }

        @Override
        public void close() {
            // A second close of the same handle finds it already removed and does nothing. Only
            // the close that leaves the set empty forwards close to the shared source.
            if (handles.remove(this)) {
                if (handles.isEmpty()) {
                    super.close();
                }
            }
        }
    }

    /**
     * One pending or finished build for a resource id. The FutureTask runs its callable at most
     * once, so every waiter sees the same RefCounted or the same failure.
     */
    static class Job {

        private final TransformedDataSourceFactory factory;
        private final FutureTask<RefCounted> work;

        public Job(final TransformedDataSourceFactory factory, final IProgressMonitor monitor) {
            this.factory = factory;
            this.work = new FutureTask<RefCounted>(new Callable<RefCounted>() {
                @Override
                public RefCounted call() throws DataSourceException {
                    return new RefCounted(factory, monitor);
                }
            });
        }

        /**
         * Blocks until the build finishes, then releases the keep-alive handle. A failed build has
         * its cause rethrown through launderThrowable; an interrupt restores the thread's flag and
         * returns without closing anything.
         */
        public void expire() throws DataSourceException {
            try {
                this.work.get().close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                launderThrowable(e);
            }
        }

        public void run() {
            this.work.run();
        }

        /**
         * Waits in one-second slices so that a caller can give up through its monitor. Giving up
         * throws OperationCanceledException for this caller only; the build itself keeps going for
         * the other waiters.
         */
        private RefCounted get(IProgressMonitor monitor) throws InterruptedException, ExecutionException {
            while (true) {
                try {
                    return this.work.get(1, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    if (monitor.isCanceled()) {
                        throw new OperationCanceledException();
                    }
                }
            }
        }

        /**
         * Keys of the factory that created this Job; get compares them with the caller's factory
         * to decide whether the cached entry can be reused.
         */
        public Object getTagBasedKeys() {
            return factory.getTagBasedKeys();
        }

    }

    /** Thread Safe */
    static class RefCounted {
        private final TransformedDataSource entry;
        private final DataSource keepAlive;
        /**
         * Open handles, shared by reference with every handle, which removes itself on close.
         */
        private final Set<Object> handles = new CopyOnWriteArraySet<Object>();
        /**
         * Guarded by the synchronized methods; once it is set, newHandle returns null.
         */
        private boolean closed;

        /**
         * The keep-alive handle is registered immediately after the source is built, so the handle
         * set stays non-empty for as long as the entry is cached.
         */
        RefCounted(TransformedDataSourceFactory factory, IProgressMonitor monitor) throws DataSourceException {
            this.entry = factory.newInstance(monitor, true);
            this.keepAlive = newHandle();
        }

        public boolean isStale() {
            return entry.isStale();
        }

        /** Returns null once the keep-alive handle has been closed. */
        public synchronized DataSource newHandle() {
            if (closed) {
                return null;
            }
            // The view must be a RandomAccessDataSource; any other view type fails with
            // ClassCastException.
            DataSource proxy = new HandleToSharedRandomAccessDataSource((RandomAccessDataSource) entry.getView(), handles);
            handles.add(proxy);
            return proxy;
        }

        /**
         * Setting closed under the same lock as newHandle means no new handle can join the set
         * after the keep-alive handle has been released.
         */
        public synchronized void close() {
            closed = true;
            keepAlive.close();
        }
    }

    /**
     * Resource id to its Job; replaced only through putIfAbsent and conditional or unconditional
     * remove.
     */
    private final ConcurrentMap<String, Job> cache = new ConcurrentHashMap<String, Job>();

    @Override
    public void close() {
        // Each entry is removed before it is expired, and failures are swallowed so one broken
        // entry does not stop the rest from being closed.
        Iterator<Job> i = cache.values().iterator();
        while (i.hasNext()) {
            Job job = i.next();
            i.remove();
            try {
                job.expire();
            } catch (DataSourceException ignore) {
            }
        }
    }

    @Override
    public void expire(String resourceId) {
        Job job = cache.remove(resourceId);
        if (null != job) {
            try {
                job.expire();
            } catch (DataSourceException ignore) {
            }
        }
    }

    /**
     * Removes the entry only if it is still mapped to this Job, so a newer Job installed by
     * another thread is left in place. Every throwable from expiring is ignored.
     */
    private void expire(String resourceId, Job job) {
        if (cache.remove(resourceId, job)) {
            try {
                job.expire();
            } catch (Throwable ignore) {
            }
        }
    }

    @Override
    public DataSource get(String resourceId, IProgressMonitor monitor, TransformedDataSourceFactory factory) throws DataSourceException {
        // Loops when a handle cannot be issued because the entry was closed in the meantime, or
        // when a stale entry was expired; the next pass installs and builds a fresh Job.
        while (true) {
            Job job = cache.get(resourceId);
            boolean builtLocally = false;
            if (null == job) {
                Job j = new Job(factory, monitor);
                // If another thread installed a Job first, that one is used and the local Job is
                // discarded without running.
                job = cache.putIfAbsent(resourceId, j);
                if (job == null) {
                    job = j;
                    job.run();
                    builtLocally = true;
                }
            }
            // When the caller's keys differ from the cached Job's, the cache is bypassed and an
            // uncached view is built with newInstance(monitor, false).
            if (!factory.getTagBasedKeys().equals(job.getTagBasedKeys())) {
                return factory.newInstance(monitor, false).getView();
            } else {
                try {
                    RefCounted refCounted = job.get(monitor);
                    // A Job built by this very call is used even if it already reports stale,
                    // which prevents an endless rebuild loop.
                    if (builtLocally || !refCounted.isStale()) {
                        DataSource handle = refCounted.newHandle();
                        if (null != handle) {
                            return handle;
                        }
                    } else {
                        expire(resourceId, job);
                    }
                } catch (CancellationException e) {
                    // Cancelled or failed builds are removed so that the next call for this
                    // resource retries the build.
                    expire(resourceId, job);
                    throw new RuntimeException(e);
                } catch (ExecutionException e) {
                    expire(resourceId, job);
                    launderThrowable(e);
                } catch (InterruptedException e) {
                    // An interrupt while waiting is reported to the caller as a cancellation.
                    throw new OperationCanceledException();
                }
            }
        }
    }

    @SuppressWarnings("nls")
    static void launderThrowable(ExecutionException e) throws DataSourceException {
        Throwable cause = e.getCause();
        if (cause instanceof OperationCanceledException) {
            throw (OperationCanceledException) cause;
        }
        if (cause instanceof DataSourceException) {
            throw (DataSourceException) cause;
        }
        throw new RuntimeException(e);
    }

}

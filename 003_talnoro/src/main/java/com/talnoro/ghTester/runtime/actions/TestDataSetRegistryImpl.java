/*
 * Shares one materialized test data set per resource id between concurrent callers, and gives each
 * caller its own closable view. The first caller for an id puts a job into the cache and builds
 * the entry on its own thread. Later callers wait for that job and may find the entry stale. Each
 * entry keeps one internal view open, so the data set outlives its callers' views while cached.
 * Expiring the id closes that internal view, and the inherited close is reached when the last view
 * closes.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.datasource.DataSetParseException;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.ForwardingRandomAccessDataSource;
import com.talnoro.ghTester.datasource.MaterializedTestDataSet;
import com.talnoro.ghTester.datasource.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;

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

public class TestDataSetRegistryImpl implements DataSourceRegistry {

    /**
     * Wraps the build of one shared entry in a FutureTask, so one thread runs it while any number
     * of threads wait on the same result.
     */
    static class TestDataSetJob {
        private final MaterializedTestDataSetFactory factory;
        private final FutureTask<ProxySharedTestDataSetFactory> working;

        public TestDataSetJob(final MaterializedTestDataSetFactory factory, final IProgressMonitor monitor) {
            this.factory = factory;
            working = new FutureTask<ProxySharedTestDataSetFactory>(new Callable<ProxySharedTestDataSetFactory>() {

                @Override
                public ProxySharedTestDataSetFactory call() throws Exception {
                    return new ProxySharedTestDataSetFactory(factory, monitor);
                }
            });
        }

        /**
         * Waits for the build to finish, then closes the entry's internal view. A failed build is
         * rethrown through launderThrowable instead, and an interrupt only sets the thread's
         * interrupt flag again.
         */
        public void expire() throws DataSetParseException {
            try {
                working.get().close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                launderThrowable(e);
            }
        }
        public void run() {
            working.run();
        }
        public ProxySharedTestDataSetFactory getResult(int timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return working.get(timeout, unit);
        }

        /**
         * get compares these with the requesting factory's keys to decide whether the cached entry
         * may be reused.
         */
        public Object getTagBasedKeys() {
            return factory.getTagBasedKeys();
        }
    }

    /**
     * One caller's view of the shared data set. All views of an entry share one handles set, which
     * records the views still open.
     */
    public static class ProxySharedDataSource extends ForwardingRandomAccessDataSource {
        private final RandomAccessDataSource dataset;
        private final Set<Object> handles;

        ProxySharedDataSource(RandomAccessDataSource dataset, Set<Object> handles) {
            this.dataset = dataset;
            this.handles = handles;
        }

        @Override
        protected RandomAccessDataSource delegate() {
            return dataset;
        }

        @Override
        public void close() {
            boolean last;
            synchronized (handles) {
                // The remove result guards against a double close: closing the same view twice
                // removes nothing the second time, so it cannot reach the inherited close again.
                last = handles.remove(this) && handles.isEmpty();
            }
            if (last) {
                super.close();
            }
        }
    }

    static class ProxySharedTestDataSetFactory {
        private final DataSource keepAlive;
        final MaterializedTestDataSet entry;
        final Set<Object> handles = new CopyOnWriteArraySet<Object>();
        /**
         * Tells "no view created yet" apart from "every view closed"; it is read and written only
         * under the handles lock.
         */
        private boolean opened;

        ProxySharedTestDataSetFactory(MaterializedTestDataSetFactory factory, IProgressMonitor monitor) throws DataSetParseException {
            entry = factory.newInstance(monitor, true);
            // Created at construction, so the handles set cannot become empty until close() closes
            // this view.
            keepAlive = createProxy();
        }

        public boolean isStale() {
            return entry.getStaleEvaluator().isStale();
        }

        /**
         * Returns null once the last handle has been closed, since the data set is then closed.
         */
        public DataSource createProxy() {
            // The emptiness check and the add run under one lock, so no view is handed out once
            // the last view has been removed.
            synchronized (handles) {
                if (opened && handles.isEmpty()) {
                    return null;
                }
                // The data set must be a RandomAccessDataSource, or this cast throws
                // ClassCastException.
                DataSource proxy = new ProxySharedDataSource((RandomAccessDataSource) entry.getTestDataSet(), handles);
                handles.add(proxy);
                opened = true;
                return proxy;
            }
        }

        public void close() {
            keepAlive.close();
        }
    }

    private final ConcurrentMap<String, TestDataSetJob> cache = new ConcurrentHashMap<String, TestDataSetJob>();

    public void close() {
        Iterator<TestDataSetJob> i = cache.values().iterator();
        while (i.hasNext()) {
            TestDataSetJob s = i.next();
            // Each entry leaves the map before it is closed, so no get can pick it up mid-close. A
            // parse failure on one entry does not stop the rest from closing.
            i.remove();
            try {
                s.expire();
            } catch (DataSetParseException e) {
            }
        }
    }

    public void expire(String resourceId) {
        TestDataSetJob s = cache.remove(resourceId);
        if (s != null) {
            try {
                s.expire();
            } catch (DataSetParseException e) {
            }
        }
    }

    private void expire(String resourceId, TestDataSetJob f) {
        // Removes only if the id still maps to this job, so a replacement inserted by another
        // thread is left alone.
        if (cache.remove(resourceId, f)) {
            try {
                f.expire();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public DataSource get(String resourceId, IProgressMonitor monitor, MaterializedTestDataSetFactory factory) throws DataSetParseException {
        while (true) {
            TestDataSetJob f = cache.get(resourceId);
            boolean builtLocally = false;
            if (f == null) {
                TestDataSetJob b = new TestDataSetJob(factory, monitor);
                // Only the thread whose putIfAbsent succeeds runs the build. A losing thread drops
                // its unrun job and waits on the winner's job.
                f = cache.putIfAbsent(resourceId, b);
                if (f == null) {
                    f = b;
                    b.run();
                    builtLocally = true;
                }
            }
            // Mismatched tag-based keys bypass the cache. The caller gets a private data set, and
            // the cached entry stays as it is.
            if (!factory.getTagBasedKeys().equals(f.getTagBasedKeys())) {
                return factory.newInstance(monitor, false).getTestDataSet();
            }
            try {
                for (;;) {
                    ProxySharedTestDataSetFactory sharable;
                    try {
                        // Waits in one-second slices, so a cancel on the monitor is noticed within
                        // about a second even while another thread is still building.
                        sharable = f.getResult(1, TimeUnit.SECONDS);
                    } catch (TimeoutException e) {
                        if (monitor.isCanceled()) throw new OperationCanceledException();
                        continue;
                    }
                    // An entry built by this call skips the staleness check. Example: thread B
                    // finds thread A's entry for id r1 stale, removes and closes it, and loops to
                    // build a fresh one itself.
                    if (!builtLocally && sharable.isStale()) {
                        expire(resourceId, f);
                        break;
                    } else {
                        DataSource proxy = sharable.createProxy();
                        if (proxy != null) {
                            return proxy;
                        }
                        // The entry was closed after leaving the cache; the outer loop retries.
                        break;
                    }
                }
            } catch (CancellationException e) {
                // A cancelled or failed build leaves the cache, so the next get for this id starts
                // a new build.
                expire(resourceId, f);
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                expire(resourceId, f);
                launderThrowable(e);
            } catch (InterruptedException e) {
                throw new OperationCanceledException();
            }
        }
    }

    /**
     * Rethrows an OperationCanceledException or DataSetParseException cause as it is and wraps
     * anything else in a RuntimeException; it never returns normally.
     */
    static void launderThrowable(ExecutionException e) throws DataSetParseException {
        Throwable cause = e.getCause();
        if (cause instanceof OperationCanceledException) throw (OperationCanceledException) cause;
        if (cause instanceof DataSetParseException) throw (DataSetParseException) cause;
        throw new RuntimeException(e);
    }
}

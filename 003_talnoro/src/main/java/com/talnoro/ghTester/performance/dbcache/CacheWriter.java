/*
 * Base for writers that queue record writes onto one background thread, so callers return before
 * any file I/O. Subclasses wrap each record in a CacheWriteTask, submit it, and supply stream
 * closing and a matching CacheReader.
 */
package com.talnoro.ghTester.performance.dbcache;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CacheWriter {

    /**
     * One thread runs the tasks in submission order, so records land in the file in the order they
     * were submitted.
     */
    private final ExecutorService m_executor = Executors.newSingleThreadExecutor();

    private long m_writtenCount = 0;

    protected abstract class CacheWriteTask implements Runnable {

        @Override
        public final void run() {
            try {
                doWrite();
                // Counts only writes that completed; a failed write is logged and skipped, and
                // later tasks still run.
                ++m_writtenCount;
                
            } catch (IOException ioe) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to cache data to file", ioe);
            }
        }

        protected abstract void doWrite() throws IOException;
        
    }
    
    protected void submit(CacheWriteTask task) throws RejectedExecutionException, NullPointerException {
        m_executor.submit(task);
    }

    public final void close() {
        m_executor.shutdown();

        boolean continueWaiting = true;
        // Waits in five-second slices until the queued tasks finish; if interrupted, it restores
        // the flag, stops waiting and closes the streams anyway.
        while (!m_executor.isTerminated() && continueWaiting) {
            try {
                m_executor.awaitTermination(5, TimeUnit.SECONDS);

            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                continueWaiting = false;
            }
        }

        closeStreams();
    }

    public long getWrittenCount() {
        return m_writtenCount;
    }
    
    public abstract CacheReader createCacheReader() throws IOException;
    
    protected abstract void closeStreams();

}

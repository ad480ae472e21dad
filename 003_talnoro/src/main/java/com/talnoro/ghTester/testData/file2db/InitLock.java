package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.runtime.CancelExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Runs one task per key, and every caller for that key waits on the same Future. Successful
 * results are never evicted. A task that fails other than by a cancel stays cached, so later calls for the same key rethrow
 * its failure without running the task again.
 */
public class InitLock<T> {
    private final ConcurrentMap<T, Future<Object>> cache = new ConcurrentHashMap<T, Future<Object>>();

    public void init(T taskKey, Runnable runnable) throws InterruptedException {
        for (;;) {
            Future<Object> f = cache.get(taskKey);
            if (f == null) {
                Callable<Object> eval = Executors.callable(runnable);
                FutureTask<Object> ft = new FutureTask<Object>(eval);
                // Stores asKey(taskKey) so subclasses can snapshot a mutable key. Only the thread
                // that wins putIfAbsent runs the task.
                f = cache.putIfAbsent(asKey(taskKey), ft);
                if (f == null) {
                    f = ft;
                    // Runs synchronously on the calling thread. Other callers block in f.get()
                    // until it finishes.
                    ft.run();
                }
            }
            try {
               f.get();
               return;
            } catch (CancelExecutionException e) {
                // Drops only this Future and then loops, so the next iteration can install and run
                // a fresh task.
                cache.remove(taskKey, f);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof CancelExecutionException) {
                    cache.remove(taskKey, f);
                    continue;
                }
                launderThrowable(e.getCause());
            }
        }
    }

    /**
     * Hook for subclasses to copy a mutable key before it is stored in the cache.
     */
    protected T asKey(T arg) {
        return arg;
    }

    /**
     * Rethrows the input as is if it is a {@link RuntimeException} or an {@link Error},
     * otherwise wraps it in a {@link RuntimeException}.
     **/
    protected void launderThrowable(Throwable disaster) {
        if (disaster instanceof RuntimeException)
            throw (RuntimeException) disaster;
        if (disaster instanceof Error)
            throw (Error) disaster;

        throw new RuntimeException(disaster);
    }
}

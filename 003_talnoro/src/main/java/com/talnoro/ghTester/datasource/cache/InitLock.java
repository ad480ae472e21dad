package com.talnoro.ghTester.datasource.cache;

import com.talnoro.ghTester.runtime.CancelExecutionException;
import com.talnoro.utils.GeneralUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A keyed based mutex that permits different keys to lock without blocking each other.  Used
 * to ensure a resource fetched by key is only fetched once (*not* permanently, its released
 * immediately {@link #init(Object, Runnable)} returns).
 *
 * @param <T> the key type.
 */
public class InitLock<T> {
    private final ConcurrentMap<T, Future<Object>> cache = new ConcurrentHashMap<>();

    public void init(T taskKey, Runnable runnable) throws InterruptedException {
        // The loop repeats only after a CancelExecutionException. Normal completion returns, and
        // other failures are thrown.
        for(;;) {
            Future<Object> f = cache.get(taskKey);
            if (f == null) {
                FutureTask<Object> ft = new FutureTask<>(Executors.callable(runnable));
                // The future is stored under asKey(taskKey), which must stay equal to taskKey so
                // the get and remove calls on taskKey find it.
                f = cache.putIfAbsent(asKey(taskKey), ft);
                if (f == null) {
                    f = ft;
                    // The caller that wins the insert runs the initializer on its own thread, and
                    // all others block in get().
                    ft.run();
                }
            }
            try {
                // Entries stay in the map after success, so later calls with an equal key return
                // here without running their runnable.
                f.get();
                return;
            } catch (CancelExecutionException e) {
                // The remove is conditional, so a future that another thread has already put back
                // under this key is left alone.
                cache.remove(taskKey, f); // remove the future so we can try again
            } catch (ExecutionException e) {
                if (e.getCause() instanceof CancelExecutionException) {
                    cache.remove(taskKey, f); // remove the future so we can try again
                    continue;
                }
                // Any other failure leaves the future cached, so later calls for this key get the
                // same failure again.
                launderThrowable(e);
            }
        }
    }

    /**
     * Override to take control of the key to use.
     * @param arg the supplied key for the resource being protected.
     * @return a key that is suitable for locking on within this class.
     */
    protected T asKey(T arg) {
        return arg;
    }

    /**
     * Override to add specific exceptions to rethrow if one occurs running the supplied resource initializer.
     * @param cause the exception that was thrown by the initialization {@link Runnable}.
     */
    protected void launderThrowable(ExecutionException cause) {
        throw GeneralUtils.rethrow(cause);
    }
}

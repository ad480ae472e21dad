/*
 * Hands out one shared byte-tailing session per log file bean and environment pair, kept in a
 * static map guarded by a lock on that map. getFactory looks the key up and, on a miss, builds a
 * MyFileObjectTail whose stop removes the key again, so a call after a stop starts a fresh
 * session. MyFileObjectTail resolves the concrete FileObject from the bean's tag data store
 * whenever asked, and isNewFile parks the object it resolved for the next fetchNewFile so the file
 * is not resolved twice.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.config.ConfigException;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.RefCountedProvider;
import com.talnoro.ghTester.filemonitor.engine.event.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;

/**
 * A ByteArraySession represents a tailing of a file object as a source of
 * bytes. It caches the Session between users for efficiency.
 */
public class ByteArraySessionFactory {

    private static class MyFileObjectTail extends FileObjectTail {
        private final Environment env;
        private final LogFileBean file;

        /**
         * lastFetch is the most recently resolved file, compared by URI in isNewFile; lazyFetch
         * holds a file resolved by isNewFile until fetchNewFile consumes it.
         */
        FileObject lastFetch = null;
        FileObject lazyFetch = null;

        private MyFileObjectTail(Environment env, LogFileBean file) {
            this.env = env;
            this.file = file;
        }

        /**
         * Returns and clears a pending lazyFetch if there is one, otherwise resolves the file anew
         * and records it as lastFetch. Checked ConfigException and IOException are wrapped in
         * RuntimeException because the overridden method declares no checked exceptions.
         */
        @Override public FileObject fetchNewFile() {
            if (lazyFetch != null) {
                FileObject f = lazyFetch;
                lazyFetch = null;
                return f;
            }
            try {
                FileObject current = file.getFileObject(file.getEditableResource().getTagDataStore(), env);
                lastFetch = current;
                return current;
            } catch (ConfigException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Resolves the file again and answers false only when an earlier fetch exists with the
         * same URI. Otherwise, including the very first call, it stores the new file in both
         * fields and answers true, so the next fetchNewFile returns this same object without
         * resolving again.
         */
        @Override public boolean isNewFile() {
            try {
                FileObject current = file.getFileObject(file.getEditableResource().getTagDataStore(), env);
                // the file is only new if it resolves to a different URI than the last one fetched
                if ((lastFetch != null) && (current.getName().getURI().equals(lastFetch.getName().getURI()))) {
                    return false;
                }
                lastFetch = current;
                lazyFetch = current;
            } catch (ConfigException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return true;
        }
    }

    /**
     * Live sessions keyed by file and environment; every get, put and remove runs while holding
     * this map's lock.
     */
    private static final Map<RefCountKey, SessionManager<Event<byte[]>>> ACTIVE_SESSIONS = new HashMap<>();

    /**
     * Returns the cached session for this key, creating and caching one on first request. Lookup
     * and insert share one synchronized block so two concurrent callers cannot both create a
     * session for the same key.
     */
    public static RefCountedProvider<MessageListener<Event<byte[]>>> getFactory(final LogFileBean file, final Environment env) {
        synchronized (ACTIVE_SESSIONS) {
            final RefCountKey key = RefCountKey.of(file, env);
            SessionManager<Event<byte[]>> session = ACTIVE_SESSIONS.get(key);

            if (session == null) {
                session = new MyFileObjectTail(env, file) {
                    // After stopping, drops this key from the cache so a later getFactory call
                    // builds a new session instead of returning the stopped one.
                    @Override protected void stop()  {
                        super.stop();
                        synchronized (ACTIVE_SESSIONS) {
                            ACTIVE_SESSIONS.remove(key);
                        }
                    }
                };
                ACTIVE_SESSIONS.put(key, session);
            }
            return session;
        }
    }
}

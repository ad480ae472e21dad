package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;

import java.util.Objects;

/**
 * The key of a shared log-file session: the log file's settings object (by identity, so edited
 * settings get a new session) and the id of the environment its path is resolved in.
 */
final class RefCountKey {

    private final LogFileBean file;
    private final String environmentId;

    private RefCountKey(LogFileBean file, String environmentId) {
        this.file = file;
        this.environmentId = environmentId;
    }

    static RefCountKey of(LogFileBean file, Environment env) {
        return new RefCountKey(file, env == null ? null : env.getId());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RefCountKey && ((RefCountKey) obj).file == file && Objects.equals(((RefCountKey) obj).environmentId, environmentId);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(file) + Objects.hashCode(environmentId);
    }
}

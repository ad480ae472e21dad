/*
 * Describes one lock on an environment: the user holding it, when it started, how long it lasts,
 * the reason and the href of the lock resource. All values are plain strings set once in the
 * constructor. The locker builds one to request a new lock, with a null start time and a duration
 * already converted to milliseconds.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

public class EnvironmentLockDefinition {
    private final String user;
    private final String startTime;
    private final String duration;
    private final String reason;
    private final String href;

    public EnvironmentLockDefinition(final String user, final String startTime, final String duration, final String reason, final String href) {
        this.user = user;
        this.startTime = startTime;
        this.duration = duration;
        this.reason = reason;
        this.href = href;
    }

    public String getUser() {
        return user;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Target of the lock resource; for a new lock this is the environment's lock href.
     */
    public String getHRef() {
        return href;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("EnvironmentLockDefinition [user=").append(user).append(", startTime=")
                .append(startTime).append(", duration=").append(duration).append(", reason=").append(reason)
                .append(", href=").append(href).append("]").toString();
    }

}

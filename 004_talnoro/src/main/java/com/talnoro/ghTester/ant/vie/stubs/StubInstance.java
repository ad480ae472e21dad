package com.talnoro.ghTester.ant.vie.stubs;

/**
 * A running (or starting, or failed) instance of a stub on the server: the absolute href of the
 * instance and the status the server last reported for it.
 */
public class StubInstance {
    private static final String RUNNING = "RUNNING";
    private static final String ERROR = "ERROR";

    private final String href;
    private final String status;

    public StubInstance(String href, String status) {
        this.href = href;
        this.status = status;
    }

    public String getHref() {
        return href;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRunning() {
        return RUNNING.equalsIgnoreCase(status);
    }

    public boolean isError() {
        return ERROR.equalsIgnoreCase(status);
    }

    @Override
    public String toString() {
        return "StubInstance [href=" + href + ", status=" + status + "]";
    }
}

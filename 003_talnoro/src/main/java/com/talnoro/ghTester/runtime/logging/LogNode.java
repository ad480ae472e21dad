package com.talnoro.ghTester.runtime.logging;

/**
 * public accessor to current test task log node.
 */
public interface LogNode {
    public static final String N_A_TEXT = "n/a";

    /**
     * @return text result, or "n/a" if not applicable.
     */
    String getText();

    /**
     * @return name of resource.
     */
    String getName();

    /**
     * Logger.commit calls this before the node's execution is saved.
     */
    void stopwatch();

    long getStartTime();

    long getEndTime();
}

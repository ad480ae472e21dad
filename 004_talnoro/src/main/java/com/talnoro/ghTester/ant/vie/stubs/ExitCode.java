package com.talnoro.ghTester.ant.vie.stubs;

/**
 * The result of a server task or command, and the process exit code it gives: 0 for success and a
 * code of its own for each kind of failure.
 */
public enum ExitCode {
    SUCCESS(0),
    MISSING_OPTION(1),
    INVALID_OPTION(2),
    INVALID_PROJECT(3),
    SERVER_CONNECTION_ERROR(4),
    UNAUTHORISED(5),
    DOMAIN_OR_ENV_NOT_FOUND(6),
    TARGET_NOT_FOUND(7),
    MULTIPLE_TARGETS_FOUND(8),
    AGENT_NOT_FOUND(9),
    ENVIRONMENT_LOCKED(10),
    SCENARIO_ALREADY_RUNNING(11),
    ACTION_FAILED(12),
    ACTION_ERROR(14),
    UNRECOGNISED_STATUS(15),
    UNEXPECTED_REQUEST_ERROR(16),
    UNRECOGNISED_SERVER_ERROR(17);

    /**
     * The exit code; 13 is left out, as the launcher gives it to an application that failed to start.
     */
    public final int code;

    private ExitCode(int code) {
        this.code = code;
    }
}

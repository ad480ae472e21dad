/*
 * Writes each log message as one flushed line to standard output.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import java.io.PrintStream;

public class SysOutLogOutputWrapper implements LogOutputWrapper {

    /**
     * Captured at class load, so later System.setOut calls aren't seen here.
     */
    private static PrintStream OUT = System.out;

    @Override
    public void logMessage(String message) {
        OUT.println(message);
        OUT.flush();
    }
}

/*
 * Splits a "##"-separated activity string into execution, test iteration, test and root activity
 * IDs, and also publishes each value found as a JVM-wide system property. Fields not present stay
 * empty strings.
 */
package com.talnoro.ghTester.runtime.logging;

public class LoggingParameters {

    private String rootActivityId = "";
    private String testId = "";
    private String testIterationId = "";
    private String executionId = "";

    public static LoggingParameters getInstance(String rootActivityId) {
        // The first segment is never stored.
        String[] args = rootActivityId.split("##");
        
        LoggingParameters logParam = new LoggingParameters();
        
        // Cases fall through, so each part count sets its own field and every field below it. For
        // example, "x##e##i" has 3 parts and sets testIterationId "i" and executionId "e", leaving
        // testId and rootActivityId empty. One part, or more than five, matches no case and sets
        // nothing.
        switch (args.length) {
            case 5:
                logParam.setRootActivityId(args[4]);
                System.setProperty("rootActivityId", args[4]);

            case 4:
                logParam.setTestId(args[3]); 
                System.setProperty("testId", args[3]);

            case 3:
                logParam.setTestIterationId(args[2]);
                System.setProperty("testIterationId", args[2]);
                
            case 2:
                logParam.setExecutionId(args[1]);
                System.setProperty("executionId", args[1]);
                
                break;
        }
        
        return logParam;
    }

    public String getRootActivityId() {
        return rootActivityId;
    }

    private void setRootActivityId(String rootActivityId) {
        this.rootActivityId = rootActivityId;
    }

    public String getTestId() {
        return testId;
    }

    private void setTestId(String testId) {
        this.testId = testId;
    }

    public String getTestIterationId() {
        return testIterationId;
    }

    private void setTestIterationId(String testIterationId) {
        this.testIterationId = testIterationId;
    }

    public String getExecutionId() {
        return executionId;
    }

    private void setExecutionId(String executionId) {
        this.executionId = executionId;
    }
    
    
}

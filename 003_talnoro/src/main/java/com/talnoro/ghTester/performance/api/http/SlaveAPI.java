/*
 * Lists the operations used to control a slave, each returning an APIStatus. In the HTTP
 * implementation, getLastError explains SLAVE_ERROR results and getLastConnectionException
 * explains NO_CONNECTION results.
 */
package com.talnoro.ghTester.performance.api.http;

import com.talnoro.ghTester.performance.api.APIConstants;
import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.api.SlaveAPIError;
import com.talnoro.ghTester.project.core.Project;

public interface SlaveAPI {
    /**
     * Both accessors report the most recent failure of their kind, which may come from an earlier
     * call than the latest one.
     */
    public SlaveAPIError getLastError();
    public Exception getLastConnectionException();

    public APIStatus cancelTask(int taskId);
    public APIStatus closeProject();
    public APIStatus executeTask(int taskId);
    public APIStatus openProject(Project project, String projectResourceURL, String masterURL);
    public APIStatus startCachingIterationData();
    public APIStatus flushCachedData(APIConstants.CachedDataType type);
    public APIStatus prepareTask(String resourceID, String distributedTestName, long performanceTestId, int taskId, int target, int period, int taskPhase, boolean isFinalPhase, int taskDuration, long performanceTestStartTime);
    public APIStatus setEnvironmentID(String environmentID);
    public APIStatus pushResources(String[] resourceIds);
}

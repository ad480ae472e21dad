/*
 * Drives a remote slave over HTTP. Each operation packs its arguments into a ParameterBody and
 * sends it through Message to the slave URL under an operation name. A 200 response maps to OK,
 * any other code maps to SLAVE_ERROR and records a SlaveAPIError, and an IOException maps to
 * NO_CONNECTION and records the exception. Neither recorded field is cleared on success, so each
 * describes the latest failure of its kind rather than the latest call.
 */
package com.talnoro.ghTester.performance.api.http;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.APIConstants;
import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.api.SlaveAPIError;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.webclient.Message;
import com.talnoro.webclient.ParameterBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

public class HttpSlaveAPI implements SlaveAPI {
    private final String m_slaveURL;
    /**
     * Overwritten only by non-200 responses; after a later success it still holds the earlier
     * error.
     */
    private SlaveAPIError m_lastError;
    private Exception lastConnectionException;
	private final SecurityContext securityContext;

    /**
     * Only checks that the string parses as a URL, throwing IllegalArgumentException if it does
     * not; the string itself is kept for sending.
     */
    public HttpSlaveAPI(String slaveURL, SecurityContext securityContext) {
        try {
            new URL(slaveURL);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(MessageFormat.format(GHMessages.HttpSlaveAPI_urlNotValid, slaveURL, ex.getMessage()));
        }

        m_slaveURL = slaveURL;
        this.securityContext = securityContext;
    }

    @Override
    public SlaveAPIError getLastError() {
        return m_lastError;
    }

    @Override
    public Exception getLastConnectionException() {
        return lastConnectionException;
    }

    @Override
    public APIStatus cancelTask(int taskId) {
        ParameterBody body = new ParameterBody();
        body.addParameter("taskId", taskId);

        return X_send("cancelTask", body);
    }

    @Override
    public APIStatus closeProject() {
        return X_send("closeProject", ParameterBody.EMPTY_BODY);
    }

    @Override
    public APIStatus executeTask(int taskId) {
        ParameterBody body = new ParameterBody();
        body.addParameter("taskId", taskId);

        return X_send("executeTask", body);
    }

    @Override
    public APIStatus openProject(Project project, String projectResourceURL, String masterURL) {
        SimpleXMLConfig sxc = new SimpleXMLConfig();
        project.getProjectDefinition().save(sxc);

        ParameterBody body = new ParameterBody();
        body.addParameter("projectProfile", sxc.toString());
        body.addParameter("projectResourceURL", projectResourceURL);
        body.addParameter("masterURL", masterURL);
        if (securityContext != null && securityContext.getSecurityToken() != null) {
			body.addParameter("securityToken", securityContext.getSecurityToken().securityToken);
        }

        return X_send("openProject", body);
    }

    @Override
    public APIStatus prepareTask(String resourceID, String distributedTestName, long performanceTestId, int taskId, int target, int period, int taskPhase, boolean isFinalPhase, int taskDuration, long performanceTestStartTime) {
        ParameterBody body = new ParameterBody();

        body.addParameter("resourcePath", resourceID);
        body.addParameter("distributedTestName", distributedTestName);
        body.addParameter("performanceTestId", performanceTestId);
        body.addParameter("targetCount", target);
        body.addParameter("targetPeriod", period);
        body.addParameter("taskId", taskId);
        body.addParameter("taskPhase", taskPhase);
        body.addParameter("taskDuration", taskDuration);
        body.addParameter("performanceTestStartTimestamp", performanceTestStartTime);
        body.addParameter("waitForFlush", isFinalPhase);
        body.addParameter("logResults", Boolean.toString(false));

        return X_send("prepareTask", body);
    }

    @Override
    public APIStatus setEnvironmentID(String environmentID) {
        ParameterBody body = new ParameterBody();
        // The environment ID is sent under resourcePath to the "setEnvironment" operation.
        body.addParameter("resourcePath", environmentID);

        return X_send("setEnvironment", body);
    }

    @Override
    public APIStatus startCachingIterationData() {
        return (X_send("startCachingIterationData", ParameterBody.EMPTY_BODY));
    }

    @Override
    public APIStatus flushCachedData(APIConstants.CachedDataType type) {
        ParameterBody body = new ParameterBody();
        // The enum constant's name is sent as plain text.
        body.addParameter("cachedDataType", type.name());

        return (X_send("flushCachedData", body));
    }

    @Override
    public APIStatus pushResources(String[] resourceIds) {
        ParameterBody body = new ParameterBody();

        // Joins the IDs with commas, e.g. {"a","b","c"} becomes "a,b,c"; an empty array sends an
        // empty string.
        StringBuilder sb = new StringBuilder();

        for (String id : resourceIds) {
            if (sb.length() > 0) {
                sb.append(',');
            }

            sb.append(id);
        }

        body.addParameter("resourcePath", sb.toString());

        return X_send("pushResources", body);
    }

    @Override
    public String toString() {
        return m_slaveURL;
    }




    ///////////////////////////////////////////////////
    // PRIVATE METHODS
    ///////////////////////////////////////////////////

    private APIStatus X_send(String operation, ParameterBody body) {
        // Every public operation funnels through here, so the mapping from response to status is
        // the same for each of them.
        try {
            Message message = new Message(m_slaveURL, operation);
            int responseCode = message.send(body);

            // Only HTTP 200 counts as success; any other code, including other 2xx codes, is
            // reported as SLAVE_ERROR.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return (APIStatus.OK);
            } else {
                m_lastError = new SlaveAPIError(responseCode, message.getErrorSummary());
                return (APIStatus.SLAVE_ERROR);
            }
        } catch (IOException ex) {
            lastConnectionException = ex;
            return (APIStatus.NO_CONNECTION);
        }
    }
}

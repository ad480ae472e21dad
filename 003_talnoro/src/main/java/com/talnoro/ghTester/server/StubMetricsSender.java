/*
 * Periodically posts per-stub request counts from the workspace's stub statistics to the
 * automation server's metrics endpoint for the current project. The constructor fixes the shared
 * server client, the report manager and the endpoint URL. start() schedules sendMetrics on a
 * single-thread scheduler, and each run collects the counts, serializes them to JSON and sends one
 * POST. Failures are only logged, through time-based suppression keys, and a successful response
 * clears both keys.
 */
package com.talnoro.ghTester.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.runtime.stats.StubStatsPullReportManager;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.ibm.greenhat.logging.util.LoggingUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StubMetricsSender {
    /**
     * These are the keys looked up in each report's stub labels; only the execution id decides
     * whether a report is included.
     */
    public static final String LABEL_STUB_ID = "stub_id";
    public static final String LABEL_STUB_NAME = "stub_name";
    public static final String LABEL_EXECUTION_ID = "stub_execution_id";
    public static final String LABEL_PROJECT_ID = "stub_project_id";
    public static final String LABEL_SPACE_ID = "stub_space_id";

    private static final String CT_JSON = "application/json";
    private static final String TOKEN_LOG_SUPPRESSSION_KEY = "StubMetricsSender_sendMetrics_token";
    private static final String LOG_SUPPRESSSION_KEY = "ServerEngineClient_sendMetrics";

    private static final Logger LOGGER = Logger.getLogger(StubMetricsSender.class.getName());

    private final AutomationServerHttpsClient serverClient;
    private final StubStatsPullReportManager reportManager;
    private final ObjectMapper mapper;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private boolean started;

    private final URL metricsEndpoint;




    public StubMetricsSender(WorkspaceModel model) throws NumberFormatException, URISyntaxException,
						IOException, GeneralSecurityException {
        serverClient = AutomationServerClients.getSharedClient((GHTesterProject)model.getProject());
        reportManager = model.getWorkspace().getStubStatReportManager();
        // The relative path, built with the current project id, is resolved against the shared
        // client's base URI.
        metricsEndpoint = serverClient.getBaseUri().resolve(new StringBuilder("rest/projects/")
																					.append(ServerExecutionHelper.getInstance().getProjectId())
                                                                                    .append("/virtualization/metrics")
                                                                                    .toString()).toURL();
        mapper = new ObjectMapper();
    }

    /**
     * The started flag, read and set under synchronization, makes repeated calls schedule the task
     * only once.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The first run starts 10 seconds after start(), and each later run begins 15 seconds
        // after the previous one finishes, so a slow request delays the next run rather than
        // overlapping it.
        scheduler.scheduleWithFixedDelay(()->sendMetrics(), 10L, 15L, TimeUnit.SECONDS);
        started = true;
    }

    private void sendMetrics() {
        StubMetrics metrics = new StubMetrics(ServerExecutionHelper.getInstance().getTeamSpaceId(), ServerExecutionHelper.getInstance().getProjectId());
        // Reports with no labels or no execution id are skipped; stub id and name are copied as
        // found and may be null.
        reportManager.getReports().forEach(r->{
            Map<String, String> labels = r.getStubLabels();
            if (labels != null) {
                String exeId = labels.get(LABEL_EXECUTION_ID);
                if (exeId != null) {
                    StubMetrics.RequestCount rc = new StubMetrics.RequestCount(exeId, r.getCreatedCount());
                    rc.setStubId(labels.get(LABEL_STUB_ID));
                    rc.setStubName(labels.get(LABEL_STUB_NAME));
                    metrics.addCount(rc);
                }
            }
        });
        final String json;
        try {
            json = mapper.writeValueAsString(metrics);
        } catch (JsonProcessingException ex) {
            // A serialization failure is logged only when the 30-minute suppression check allows
            // it, and nothing is sent this round.
            if (LoggingUtil.shouldLogSuppressableMessage(LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(30L)) ) {
                LOGGER.warning("Error creating stub metrics: " + ex);
            }
            return;
        }
        Request.Builder request = new Request.Builder()
            .url(metricsEndpoint)
            .header("Content-Type", CT_JSON)
            .post(RequestBody.create(json, MediaType.get(CT_JSON)));

        // The second argument is true when the token suppression key, checked with a 10-minute
        // window, does not allow a message; the try block closes the response.
        try(Response response = serverClient.sendRequest( request.build(),
                                    !LoggingUtil.shouldLogSuppressableMessage(TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(10L)) )) {
            int status = response.code();
            if ( status >= 400) {
                if (LoggingUtil.shouldLogSuppressableMessage(LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(10L)) ) {
                    LOGGER.warning("Error response sending stub metrics: " + status);
                }
            } else {
                // Any status below 400 counts as success and clears suppression on both keys.
                LoggingUtil.endSuppression(new String[]{TOKEN_LOG_SUPPRESSSION_KEY, LOG_SUPPRESSSION_KEY});
            }
        } catch (IOException ex) {
            // A network failure is logged under the same key as an error status, so the two share
            // one suppression window.
            if (LoggingUtil.shouldLogSuppressableMessage(LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(10L)) ) {
                LOGGER.warning("Error sending stub metrics: " + ex);
            }
        }
	}
}

/*
 * Manages virtualization rules on the automation server for one project. createRule posts a rule
 * in protocol buffer form with a 30-minute expiry and reads back the server's JSON description. It
 * then schedules a background task that re-sends the expiry every 10 minutes so the rule stays
 * alive. removeRule cancels that task before deleting the rule. The refreshTasks map, keyed by the
 * rule id the server returns, links the two calls, and the scheduler's single daemon thread runs
 * every refresh.
 */
package com.talnoro.ghTester.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.greenhat.vie.comms.proxy.Proxy.Rule;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RulesClient {
    private static final String PROTOCOL_BUFFERS_TYPE = "application/x-protobuf";
    private static final String JSON_TYPE = "application/json";

    /**
     * 1800, a count of seconds, sent as expireIn both on create and on each refresh.
     */
    private static final long RULE_EXPIRY_TIME = TimeUnit.MINUTES.toSeconds(30);
    /**
     * Shorter than the expiry, so after each successful refresh the rule still has 20 of its 30
     * minutes left when the next refresh runs.
     */
    private static final long RULE_EXPIRY_REFRESH_INTERVAL_MINS = 10;

    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, runnable -> {
        // Daemon, so a pending refresh never keeps the process from exiting.
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Holds one pending refresh per rule id returned by createRule; removeRule takes entries out
     * again.
     */
    private final Map<String, ScheduledFuture<?>> refreshTasks = new HashMap<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final AutomationServerHttpsClient client;
    private final ServerProjectDescriptor serverProject;

    public RulesClient(AutomationServerHttpsClient client, ServerProjectDescriptor serverProject) {
        this.client = client;
        this.serverProject = serverProject;
        // Lets the server's JSON carry fields that ServerRule does not declare, and the module
        // lets java.time fields deserialize.
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.registerModule(new JavaTimeModule());
    }

    public ServerRule createRule(Rule rule) throws AutomationServerApiException {
        try {
            // Copies the caller's rule and overwrites its expireIn, so any expiry the caller set
            // is replaced by 1800 seconds.
            rule = Rule.newBuilder(rule)
                .setExpireIn(RULE_EXPIRY_TIME)
                .build();

            // The body is protobuf but Accept asks for JSON, which is why the reply is parsed with
            // the ObjectMapper rather than as a Rule.
            Request request = new Request.Builder()
                .url(getRulesEndpoint())
                .header("Accept", JSON_TYPE)
                .post(RequestBody.create(rule.toByteArray(), MediaType.get(PROTOCOL_BUFFERS_TYPE)))
                .build();

            try (Response response = client.sendRequest(request, false)) {
                // A non-2xx reply throws before anything is scheduled, so a failed create leaves
                // no refresh task behind.
                if (!response.isSuccessful()) {
                    throw new AutomationServerApiException(response.code(), response.message());
                }

                ServerRule createdRule = mapper.readValue(response.body().byteStream(), ServerRule.class);
                String ruleId = createdRule.getId();
                // The patch carries only expireIn; it is built once and reused by every run of
                // this rule's refresh task.
                Rule patch = Rule.newBuilder().setExpireIn(RULE_EXPIRY_TIME).build();
                // The first run comes one interval after creation, then one every interval until
                // removeRule cancels it.
                refreshTasks.put(ruleId, scheduler.scheduleAtFixedRate(
                    createRefreshTask(ruleId, getRuleEndpoint(ruleId), patch), RULE_EXPIRY_REFRESH_INTERVAL_MINS,
                    RULE_EXPIRY_REFRESH_INTERVAL_MINS, TimeUnit.MINUTES));

                return createdRule;
            }

        } catch (IOException e) {
            // Also covers a malformed endpoint URL and JSON parsing failures, since both are
            // IOException subclasses.
            throw new AutomationServerApiException(e);
        }
    }

    /**
     * Because the path starts with '/', URI.resolve replaces any path in the base URI, so only its
     * scheme, host and port carry over.
     */
    private URL getRulesEndpoint() throws MalformedURLException {
        return client.getBaseUri()
            .resolve(String.format("/rest/projects/%s/virtualization/rules", serverProject.getId()))
            .toURL();
    }

    private URL getRuleEndpoint(String ruleId) throws MalformedURLException {
        return client.getBaseUri()
            .resolve(String.format("/rest/projects/%s/virtualization/rules/%s", serverProject.getId(), ruleId))
            .toURL();
    }

    /**
     * The task logs every failure instead of throwing, because an exception escaping a
     * scheduleAtFixedRate task would stop all its later runs. A 404 is logged too, and the task
     * keeps running until removeRule cancels it.
     */
    private Runnable createRefreshTask(String ruleId, URL patchEndpoint, Rule patch) {
        return () -> {
            Request patchRequest = new Request.Builder()
                .url(patchEndpoint)
                .patch(RequestBody.create(patch.toByteArray(), MediaType.get(PROTOCOL_BUFFERS_TYPE)))
                .build();

            try (Response patchResponse = client.sendRequest(patchRequest, false)) {
                if (!patchResponse.isSuccessful()) {
                    // Common client errors get their own messages; the 400 case logs the patch
                    // itself to show what was rejected.
                    switch (patchResponse.code()) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            Logger.getLogger(RulesClient.class.getName())
                                .log(Level.WARNING,
                                    "Failed to update expiry for rule {0} as the patch was invalid: {1}",
                                    new Object[]{ruleId, patch});
                            break;
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            Logger.getLogger(RulesClient.class.getName())
                                .log(Level.WARNING,
                                    "Failed to update expiry for rule {0} as the user did not have permission to do so",
                                    ruleId);
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            Logger.getLogger(RulesClient.class.getName())
                                .log(Level.WARNING,
                                    "Failed to update expiry for rule {0} as no such rule existed on the server",
                                    ruleId);
                            break;
                        default:
                            Logger.getLogger(RulesClient.class.getName())
                                .log(Level.WARNING,
                                    "Failed to update expiry for rule {0}, response code: {1}, message: {2}",
                                    new Object[]{ruleId, patchResponse.code(), patchResponse.message()});
                            break;
                    }
                }
            } catch (IOException e) {
                Logger.getLogger(RulesClient.class.getName())
                    .log(Level.SEVERE, "Failed to update expiry for rule", e);
            }
        };
    }

    public void removeRule(String ruleId) throws AutomationServerApiException {
        try {
            // Cancelled first so that no new refresh patches a rule while it is being deleted;
            // cancel(false) lets a run already in progress finish. An id with no task still gets
            // the DELETE.
            ScheduledFuture<?> task = refreshTasks.remove(ruleId);
            if (task != null) {
                task.cancel(false);
            }

            Request.Builder request = new Request.Builder()
                .delete()
                .url(getRuleEndpoint(ruleId));

            try (Response response = client.sendRequest(request.build(), false)) {
                // The refresh task is already gone at this point even if the DELETE fails, so the
                // rule then lapses when its expiry runs out.
                if (!response.isSuccessful()) {
                    throw new AutomationServerApiException(response.code(), response.message());
                }
            }
        } catch (IOException e) {
            throw new AutomationServerApiException(e);
        }
    }
}

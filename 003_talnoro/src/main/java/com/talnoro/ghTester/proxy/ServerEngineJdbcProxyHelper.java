/*
 * Sends JDBC proxy rule operations through a supplied ServerEngineClient. Creating and deleting a
 * rule both depend on the execution id given at construction, and each fails before any request
 * when that id is null. Reading one rule or the rule list needs no execution id. An IOException
 * while listing becomes UnableToContactGHServerException, and a DeleteRulesException becomes
 * InterruptedActivityException.
 */
package com.talnoro.ghTester.proxy;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.greenhat.vie.comms.proxy.Proxy;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.io.IOException;
import java.net.URISyntaxException;

public class ServerEngineJdbcProxyHelper extends JDBCProxyHelper {

    private final ServerEngineClient client;
    /**
     * Null is accepted here; the check is deferred to createRule and deleteRule.
     */
    private final String executionId;

    public ServerEngineJdbcProxyHelper(final Project project, final SecurityContext securityContext, final ServerEngineClient client, final String executionId) {
        super(project, securityContext);
        this.client = client;
        this.executionId = executionId;
    }

    @Override
    protected void createRule(final Proxy.CommandRequest.Builder commandRequest,
            final RulesClient.Callback<Exception> callback) throws Exception {
        if (executionId == null) {
            throw new Exception("Failed to create rule due to missing execution id");
        }
        client.createRule(commandRequest, executionId, callback);
    }

    @Override
    protected Proxy.CommandResponse getRule(final String id) throws IOException, VieHttpException, URISyntaxException {
        // Only the rule id is sent; the security context is not consulted.
        return client.getJdbcRule(id);
    }

    @Override
    protected Proxy.RuleList getRules() throws UnableToContactGHServerException {
        try {
            return client.getJdbcRules();
        } catch (IOException e) {
            throw new UnableToContactGHServerException("Failed to get rule from server", e);
        }
    }

    @Override
    public void deleteRule(final String id) throws InterruptedActivityException {

        if (executionId == null) {
            throw new InterruptedActivityException("Failed to delete rule due to missing execution id");
        }

        try {
            client.deleteRule(executionId, id);
        } catch (ServerEngineClient.DeleteRulesException e) {
            // Only DeleteRulesException is wrapped; any unchecked exception from the client passes
            // through as thrown.
            throw new InterruptedActivityException("Failure deleting rule", e);
        }
    }
}

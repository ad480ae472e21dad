/*
 * Routes JDBC proxy rule operations to the rules client from RTCPClientManager for the project's
 * GH server URL, looking that client up again in every call. Reading one rule or the rule list
 * sends the security context's token when there is one. The rule list is scoped to the project
 * domain and to the display name of the current environment. Failures are logged with
 * java.util.logging throwing records and rethrown as UnableToContactGHServerException when listing
 * or InterruptedActivityException when deleting.
 */
package com.talnoro.ghTester.proxy;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import org.apache.hc.core5.http.ParseException;

public class RtcpJdbcProxyHelper extends JDBCProxyHelper {
    private static final String CLASS = RtcpJdbcProxyHelper.class.getName();
    private static final Logger log = Logger.getLogger(CLASS);

    public RtcpJdbcProxyHelper(final Project project, final SecurityContext securityContext) {
        super(project, securityContext);
    }

    @Override
    protected void createRule(final Proxy.CommandRequest.Builder commandRequest,
            final RulesClient.Callback<Exception> callback) throws Exception {

        RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();
        // The caller's callback is handed straight to the client, and any exception from the
        // client reaches the caller unchanged.
        client.createRule(commandRequest, callback);
    }

    @Override
    protected Proxy.CommandResponse getRule(final String id) throws IOException, VieHttpException, URISyntaxException, ParseException {
        RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();
        ObjectCommunicatorImpl.SecurityToken st = securityContext.getSecurityToken();
        // With no security token the request still goes out, carrying a null token instead of
        // failing.
        return client.getRule(id, st != null ? st.securityToken : null);
    }

    @Override
    protected Proxy.RuleList getRules() throws UnableToContactGHServerException {
        log.entering(CLASS, "getRules");
        String domain = this.project.getProjectDefinition().getDomain();
        // The environment is named by its display name, looked up from the id of the registry's
        // current environment.
        String env = this.project.getEnvironmentRegistry().getEnvironmentDisplayName( this.project.getEnvironmentRegistry().getEnvironment().getId() );

        Proxy.RuleList rl;
        try {

            RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();

            ObjectCommunicatorImpl.SecurityToken st = securityContext.getSecurityToken();
            rl = client.getRules(domain, env, st != null ? st.securityToken : null);
            log.exiting(CLASS, "getRules", rl);
            return rl;

        } catch (Exception e) {
            // An UnableToContactGHServerException raised inside the try is rethrown as is, so it
            // keeps its own message; every other exception is wrapped, with its localized message
            // formatted into the RTCP query message.
            if (e instanceof UnableToContactGHServerException) {
                throw (UnableToContactGHServerException)e;
            }

            String message = MessageFormat.format(GHMessages.JDBCProxyHelper_unableToqueryRTCPWithDetails, e.getLocalizedMessage());
            UnableToContactGHServerException utcgs = new UnableToContactGHServerException(message, e);
            log.throwing(CLASS, "getRules", utcgs);
            throw utcgs;
        }
    }

    @Override
    public void deleteRule(final String id) throws InterruptedActivityException {

        RulesClient client = RTCPClientManager.getInstance(project.getProjectDefinition().getGHServerURL()).getRulesClient();

        try {
            client.removeRule(id);
            // Only the exit is logged, and only on success, since no entering record is written
            // for deleteRule.
            log.exiting(CLASS, "deleteRule");
        } catch (IOException | VieHttpException | URISyntaxException | ParseException ex) {
            String message = GHMessages.JDBCProxyHelper_unableToDeleteTheRule;
            InterruptedActivityException iae = new InterruptedActivityException(message, ex);
            log.throwing(CLASS, "deleteRule", iae);
            throw iae;
        }
    }

}

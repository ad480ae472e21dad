/*
 * Builds the proxy routers that divert an operation's traffic to a stub. forStub climbs from a
 * stop or operation id to its ancestor operation and hands off to forOperation. forOperation reads
 * the operation's first stub and test endpoints and binds their logical transports in the given
 * environment. It then either wraps the single router from a transport-specific rule factory, or
 * asks each contributor registered for the stub transport for a condition and builds one REST
 * router per usable condition. Several failures become LoggingProxyRouter entries that carry a
 * warning, and activities found along the way are added to the caller's collection.
 */
package com.talnoro.ghTester.compilation.proxyrouter;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.talnoro.a3.a3core.Port;
import com.talnoro.a3.a3core.ProxyRoutingRuleFactory;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Router;
import com.talnoro.a3.a3core.StubPortProvider;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.ProxyRoutingFactory;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.proxies.Activity;
import com.talnoro.ghTester.runtime.proxies.ProxyRouter;
import com.talnoro.ghTester.runtime.proxies.RESTProxyRouter;
import com.talnoro.management.Manager;
import com.google.common.base.Function;
import com.greenhat.vie.comms.proxy.Proxy;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.spi.common.util.Log;

import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class OperationProxyRouterFactory {

    private static final Logger s_logger = Logger.getLogger(OperationProxyRouterFactory.class.getName());

    public static List<ProxyRouter> forStub(Log loggingService, Project project, Environment environment, String stopOrOperationId, String stubResourceId,
        String stubName, ObjectCommunicatorImpl.SecurityToken securityToken, Collection<? super Activity> activities) throws ProxyRoutingRuleTransportContributor.ContributionException {
        // A null result means the id is neither an operation nor under one, so a single warning
        // router is returned instead of any routing.
        String opId = OperationDependencyUtils.getAncestorOperationID(project.getApplicationModel(), stopOrOperationId);
        if (opId != null) {
            return forOperation(loggingService, project, environment, opId, stubResourceId, stubName, securityToken, activities);
        }

        return Collections.<ProxyRouter>singletonList(new LoggingProxyRouter(MessageFormat.format(GHMessages.OperationProxyRouterFactory_opNotFound, stopOrOperationId)));
    }

    public static List<ProxyRouter> forOperation(Log loggingService, Project project, Environment environment, String operationId, String stubResourceId,
            String stubName, ObjectCommunicatorImpl.SecurityToken securityToken, Collection<? super Activity> activities) throws ProxyRoutingRuleTransportContributor.ContributionException {
        EditableResource er = project.getApplicationModel().getEditableResource(operationId);
        // A null resource also fails instanceof, so unknown ids and non-message-based resources
        // both yield one warning router.
        if (!(er instanceof Recordable)) {
            return Collections.<ProxyRouter>singletonList(
                    new LoggingProxyRouter(MessageFormat.format(GHMessages.OperationProxyRouterFactory_notMsgBased, operationId)));
        }

        MEPProperties props = ((Recordable)er).getProperties();
        // Only the first stub endpoint, at index 0, is used, and likewise only the first test
        // endpoint below.
        MEPProperties.EndpointGetter stubEndpoint = props.getStubEndpointGetter(0);
        // This overload does no null check, unlike the four-argument one, so the stub transport is
        // passed on as the lookup returned it.
        Transport stubTransport = getBoundTransport(project, environment, stubEndpoint.getTransportID());
        Config subscriberConfig = stubEndpoint.getHeaderConfig();

        MEPProperties.EndpointGetter testEndpoint = props.getTestEndpointGetter(0);
        ProxyRoutingRuleFactory factory = ProxyRoutingFactory.getProxyRoutingRuleFactory(stubTransport);
        // A transport with its own rule factory takes precedence and skips the contributor loop
        // entirely.
        if (factory != null) {
            Transport testTransport = getBoundTransport(project, environment, testEndpoint.getTransportID());

            // we don't take a List in this case. Just wrap the result.
            return Collections.singletonList(
                    newRouter(loggingService, project, environment, stubResourceId, stubTransport, testTransport, subscriberConfig, factory));
        }

        List<ProxyRouter> routers = new ArrayList<>();

        // The port stays null unless the stub transport can say which port it wants, and it is
        // only used to record activities.
        Port port = null;
        if (stubTransport instanceof StubPortProvider) {
            port = ((StubPortProvider)stubTransport).getDesiredStubPort();
        }
        List<ProxyRoutingRuleTransportContributor> contributors = ProxyRoutingFactory.getProxyRoutingContributors(stubTransport);
        for (ProxyRoutingRuleTransportContributor contributor : contributors) {
            try {
                // A blank test-endpoint transport id falls back to the stub transport, while a
                // non-blank but unbound id throws a plain Exception, which the last catch turns
                // into a warning router.
                Proxy.Condition condition = newCondition(project, environment, subscriberConfig, contributor,
                        getBoundTransport(project, environment, testEndpoint.getTransportID(), stubTransport));
                Proxy.ProxyType proxyType = contributor.getType(stubTransport);
                // The activity is recorded before the checks below, so it is added even when the
                // condition is null or the contributor manages itself.
                Activity.addActivity(activities, port, proxyType, condition);

                // Self-managed contributors and null conditions produce no router here.
                if (condition != null && !contributor.isSelfManaged()) {
                    ProxyRouter proxyRouter = newProxyRouter(contributor, project, environment, stubResourceId, stubName, operationId, securityToken, stubTransport,
                            proxyType, condition);
                    if (proxyRouter != null) {
                        routers.add(proxyRouter);
                    }
                }
            } catch (MalformedURLException mue) {
                // A bad proxy location is only logged, and the loop goes on with the next
                // contributor without adding any router.
                s_logger.log(Level.SEVERE, "One of the proxies has a badly defined location: " + mue.toString());
            } catch (ProxyRoutingRuleTransportContributor.ContributionException e) {
                s_logger.log(Level.SEVERE, "Failed to create destination for proxy: " + e.getMessage());
                // Only ContributionExceptions from building the router reach here, since
                // newCondition rewraps its own, and rethrowing aborts all routers built so far.
                throw e;
            } catch (Exception e) {
                s_logger.log(Level.SEVERE, e.getMessage());
                e.printStackTrace();

                // Any other failure is logged and then kept as a warning router naming the proxy
                // type, so the remaining contributors still run.
                routers.add(new LoggingProxyRouter(
                        MessageFormat.format(GHMessages.OperationProxyRouterFactory_failedToBuildRouting, contributor.getType(stubTransport),
                                e.getMessage())));
            }
        }

        return routers;
    }

    /**
     * Creates a REST proxy router for the proxy described by the given contributor.
     */
    static ProxyRouter newProxyRouter(final ProxyRoutingRuleTransportContributor contributor, Project project, Environment environment,
            String stubResourceID, String stubResourceName, String id,
            ObjectCommunicatorImpl.SecurityToken securityToken, final Transport stubTransport, Proxy.ProxyType type, Proxy.Condition condition)
            throws MalformedURLException, ProxyRoutingRuleTransportContributor.ContributionException {
        // The contributor's activity for the stub transport is resolved once here and handed to
        // the REST router with the environment's display name and the stub transport id.
        ActivityContributionResult activity = contributor.getActivity(stubTransport);
        return new RESTProxyRouter(project, type, condition, activity, stubResourceID, stubResourceName,
            project.getEnvironmentRegistry().getEnvironmentDisplayName(environment.getId()), stubTransport.getID(), id, new Function<Config, Config>() {
                @Override
                public Config apply(Config subscriberConfig) {
                    return contributor.createModifiedSubscribeConfig(subscriberConfig, stubTransport);
                }
        }, securityToken);

    }

    /**
     * Returns the transport bound to the given logical transport id, or {@code otherwise} if the id is blank.
     *
     * @throws Exception
     *             if no transport is bound to the given id
     */
    static Transport getBoundTransport(Project currentProject, Environment environment, String transportId, Transport otherwise) throws Exception {
        // For example, an empty or whitespace id returns otherwise unchanged, while an id with no
        // bound transport throws instead of returning null.
        if (!StringUtils.isBlank(transportId)) {
            Transport transport = getBoundTransport(currentProject, environment, transportId);
            if (transport == null) {
                throw new Exception(MessageFormat.format(GHMessages.OperationProxyRouterFactory_transportUnbound, transportId));
            }
            return transport;
        }
        return otherwise;
    }

    /**
     * Maps the logical transport id to the instance bound in this environment, using the transport
     * manager of that environment.
     */
    private static Transport getBoundTransport(Project currentProject, Environment environment, String transportId) {
        return (Transport) DomainModelUtils.getInstanceForLogical((Manager) currentProject.getTransportManager(environment.getId()), transportId, environment, currentProject.getApplicationModel());
    }

    static Proxy.Condition newCondition(Project currentProject, Environment environment, Config subscriberConfig, ProxyRoutingRuleTransportContributor contributor,
            Transport testTransport) throws Exception {
        // A missing config is only warned about; resolveTags then returns null and the contributor
        // receives null.
        if (subscriberConfig == null) {
            s_logger.warning("Could not determine subscribe config for this operation");
        }

        try {
            return contributor.getCondition(testTransport, resolveTags(currentProject, environment, subscriberConfig));
        } catch(ProxyRoutingRuleTransportContributor.ContributionException e) {
            // Rewrapping as a plain Exception sends contributor failures here to forOperation's
            // general catch, which adds a warning router rather than aborting the whole build.
            throw new Exception(MessageFormat.format(GHMessages.OperationProxyRouterFactory_failedToBuildRouting, contributor.getType(testTransport), e.getMessage()));
        }
    }

    private static ProxyRouter newRouter(Log loggingService, Project project, Environment environment,
            String resourceId, Transport stubTransport, Transport testTransport,
            Config subscriberConfig, ProxyRoutingRuleFactory factory) {
        try {
            // The factory gets the tag-resolved subscriber config, and a FactoryException becomes
            // a warning router carrying its message.
            Router router = factory.create(loggingService, resolveTags(project, environment, subscriberConfig), testTransport, stubTransport, resourceId);
            return ProxyRouter.valueOf(router);
        } catch (ProxyRoutingRuleFactory.FactoryException fe) {
            return new LoggingProxyRouter(fe.getMessage());
        }
    }

    /**
     * Returns null for a null header config, otherwise a copy of it with tags resolved against the
     * project.
     */
    protected static Config resolveTags(Project project, Environment environment, Config headerConfig) {
        if (headerConfig == null) {
            return null;
        }
        ProjectTagDataStore tds = new ProjectTagDataStore(project);
        // The environment must be set before resolving, so tags take the values of that
        // environment.
        tds.setEnvironment(environment);
        return TagDataStoreConfig.createResolvedConfig(tds, headerConfig);
    }

}

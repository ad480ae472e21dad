package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base provider for operations whose endpoint is bound to a single transport template type.
 */
public abstract class AbstractMonitorProvider implements OperationMonitorProvider {
    private final String transportTemplateType;

    /**
     * Provides a convenience way to register for a single monitorable transport.
     * @param transportTemplateType the template type of the transport
     */
    protected AbstractMonitorProvider(String transportTemplateType) {
        this.transportTemplateType = transportTemplateType;
    }

    @Override
    public final Set<String> getMonitorableTypes() {
        // Returns a new mutable set on each call. It holds the infrastructure component resource
        // type as well as the transport type.
        return new HashSet<>(Arrays.asList(
                "infrastructure_component_resource",
                transportTemplateType));
    }

    @Override
    public final IMonitorDefinition getMonitorDetails(Recordable sourceDefinition, Project project, TransportResolver transportResolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {
        // Only the first test endpoint, index 0, is consulted for the transport.
        String logicalTransID = sourceDefinition.getProperties().getTestEndpointGetter(0).getTransportID();
        Transport t = transportResolver.resolve(logicalTransID);
        // A logical transport with no bound physical transport cannot be monitored.
        if (t == null) {
            throw new UnboundTransportException(project.getApplicationModel(), logicalTransID);
        }
        return new MonitorDefinition(project, sourceDefinition)
                .addSource(createMonitorableEventSource(t, project), createMonitorConfig(t, sourceDefinition, project));
    }

    @Override
    public final boolean canProvideMonitorDefinition(Project project, Recordable operationDefinition,
            TransportResolver transportResolver) throws OperationMonitorProviderException {
        // Checked before the endpoint lookup below, which would otherwise dereference null
        // properties.
        if (operationDefinition.getProperties() == null) {
            return false;
        }

        // Only messaging operations and infrastructure components are considered. Any other
        // Recordable yields false.
        if (operationDefinition instanceof MessagingOperationDefinition ||
                operationDefinition instanceof InfrastructureComponentDefinition) {

            String logicalTransID =
                    operationDefinition.getProperties().getTestEndpointGetter(0).getTransportID();

            String logicalItemType = LogicalComponentUtils.getLogicalItemType(logicalTransID, project);

            // The endpoint's logical item type must equal this provider's transport type. The
            // resolved transport passed on may be null.
            if (transportTemplateType.equals(logicalItemType)) {
                return canProvideForTransport(transportResolver.resolve(logicalTransID));
            }
        }

        return false;
    }

    /**
     * The default accepts any transport, including null. Subclasses can narrow this.
     */
    protected boolean canProvideForTransport(Transport t) {
        return true;
    }

    /**
     * Create the MonitorableEventSource. By default this assumes that the specific transport
     * implements MonitorableEventSource. If this is not the case then sub classes should
     * override this method to create their own more specific MonitorableEventSource
     *
     * @param t Transport
     * @param project Project
     * @return MonitorableEventSource
     */
    protected MonitorableEventSource createMonitorableEventSource(Transport t, Project project) throws OperationMonitorProviderException {
        // Throws ClassCastException if the transport does not implement MonitorableEventSource.
        return (MonitorableEventSource)t;
    }

    /**
     * Should be overridden to provide specific configuration for the transport. The default
     * does not provide any configuration.
     * @param t Transport
     * @param operationDefinition Recordable
     * @param project Project
     * @return Config
     */
    protected Config createMonitorConfig(Transport t, Recordable operationDefinition, Project project) {
        // A new, empty config on each call.
        return new SimpleXMLConfig();
    }
}

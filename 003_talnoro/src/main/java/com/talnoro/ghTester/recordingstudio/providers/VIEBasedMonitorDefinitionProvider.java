package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.greenhat.vie.comms.proxy.Proxy;

/**
 * Base class for {@link OperationMonitorProvider}s that are based around VIE.
 *
 */
public abstract class VIEBasedMonitorDefinitionProvider implements OperationMonitorProvider, VIEEventSupport{
	/**
	 * Subclasses supply the VIE condition and act as the VIEEventSupport that turns recorded
	 * events into monitor events.
	 */
	protected VIEBasedMonitorDefinitionProvider(){}

	@Override
	public IMonitorDefinition getMonitorDetails(Recordable recordableResource, Project project, TransportResolver transportResolver, SecurityContext securityContext) throws OperationMonitorProviderException {
		try {
			Proxy.Condition condition = getCondition(recordableResource, project, transportResolver);
			// Passes this provider as the VIEEventSupport, so the subclass's createEvent and
			// getProxyType drive the source. The mode here is always RECORDING.
			MonitorableEventSource source = new VIEMonitorEventSource(new ProjectExternalProxySource(project), condition, this, VIEMonitorEventSource.Mode.RECORDING, securityContext.getSecurityToken());

			// The config stays empty because VIEMonitorEventSource.addMonitor ignores the config
			// argument.
			Config config = new SimpleXMLConfig();
			return new MonitorDefinition(project, recordableResource).addSource(source, config);
		} catch(OperationMonitorProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new OperationMonitorProviderException ( GHMessages.VIEBasedMonitorDefinitionProvider_unableToCreatVIE , e );
		}
	}

	/**
	 * Creates a VIE {@link Proxy.Condition} for the specified arguments.
	 *
	 * @param operationDefinition The definition for the operation to be monitored.
	 * @param project The {@link Project} the definition resides in.
	 * @param transportResolver A {@link TransportResolver}.
	 * @return A {@link Proxy.Condition} for the passed specified properties.
	 * @throws OperationMonitorProviderException If one of the arguments is
	 * unsuitable for any reason.
	 */
	protected abstract Proxy.Condition getCondition(Recordable operationDefinition, Project project, TransportResolver transportResolver) throws OperationMonitorProviderException;

	/**
	 * Checks if this {@link OperationMonitorProvider} can provide an {@link IMonitorDefinition}
	 * for the {@link Recordable} resource.
	 *
	 * @param project    The {@link Project} to check the endpoint transport against.
	 * @param getter     The getter that contains a reference to the {@link Recordable} resource transport to check.
	 * @param boundTo    The type to check the transport against.
	 *
	 * @return <code>true</code> if a new {@link IMonitorDefinition} can be created.
	 */
	protected static boolean canProvideMonitorDefinition( final Project project, final Recordable getter, final String boundTo )
	{
		// With no properties there is no endpoint transport to check, so no definition can be
		// provided.
		if( getter.getProperties() == null )
		{
			return false;
		}

		// Only the first test endpoint getter's transport is considered.
		final String logicalTransportId = getter.getProperties().getTestEndpointGetter( 0 ).getTransportID();
		final IApplicationItem physicalItem = DomainModelUtils.getPhysicalItem(logicalTransportId, project);

		// A logical transport that resolves to no physical item cannot be bound, so the result is
		// false. The type match is exact and case-sensitive.
		if( physicalItem != null )
		{
			return boundTo.equals( physicalItem.getType() );
		}

		return false;
	}
}

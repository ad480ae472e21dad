/*
 * Decides whether a recordable item in the Recording Studio can be monitored, and builds its
 * monitor definition from its endpoint properties. canProvideMonitorDefinition accepts messaging
 * operations, ad hoc monitor resources and infrastructure components whose physical type is
 * http_transport. It returns true only when the first endpoint's transport id names an item in the
 * application model and resolves to a MonitorableEventSource. getMonitorDetails then turns the
 * first endpoint, and the second when it differs, into event sources with subscriber configs and
 * directions taken from the MEP type.
 */
package com.talnoro.ghTester.recordingstudio.providers;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.utils.TransportUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * An implementation of the <i>definition provider</i> for an operation node in the
 * Recording Studio. This one provides a definition for messaging
 * operations and resources.
 */
public class GenericOperationMonitorDefinitionProvider implements OperationMonitorProvider
{
	/**
	 * We can provide a {@link MonitorDefinition} for a
	 * {@link MessagingOperationDefinition} or a {@link AdhocMonitorResource}
	 * or an InfrastructureComponentDefinition of type http_transport.
	 */
	@Override
	public boolean canProvideMonitorDefinition(final Project project, final Recordable od, final TransportResolver transportLoader) throws OperationMonitorProviderException
	{
		// Items of other kinds, or with no properties, return false without touching any
		// transport. A matching item whose transport is missing or unbound gets an exception
		// rather than false.
		if( od.getProperties() != null &&
		   (od instanceof MessagingOperationDefinition ||
		    od instanceof AdhocMonitorResource ||
		    isHttpTransport(od)))
		{
			// Endpoint 0 is the start endpoint, and only its transport decides whether the item
			// can be monitored.
			final MEPProperties.EndpointGetter start = od.getProperties().getTestEndpointGetter(0);
			final String refId = start.getTransportID();

			if(refId == null) {
				throw new OperationMonitorProviderException(
						GHMessages.GenericOperationMonitorDefinitionProvider_opHasNoTransport
				);
			}

			// This check runs before resolving, so the item looked up again for the
			// unbound-transport message below is known to exist.
			if (project.getApplicationModel().getItem(refId) == null) {
				throw new OperationMonitorProviderException(GHMessages.GenericOperationMonitorDefinitionProvider_logicalTransportReferToNoLongerExist, null);
			}

			try {
				final Transport t = transportLoader.resolve(refId);
				if (t == null) {
					throw new OperationMonitorProviderException(
							MessageFormat.format(GHMessages.GenericOperationMonitorDefinitionProvider_transportNotBound,
									project.getApplicationModel().getItem(refId).getName()
							), null
					);
				}
				return t instanceof MonitorableEventSource;
			}
			catch (final RuntimeException e) {
				throw new OperationMonitorProviderException(e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Only InfrastructureComponentDefinition items qualify, and only when the physical type is
	 * exactly http_transport, the same name getMonitorableTypes reports.
	 */
	private boolean isHttpTransport(Recordable od) {
		if (od instanceof InfrastructureComponentDefinition) {
			InfrastructureComponentDefinition icDef = (InfrastructureComponentDefinition) od;
			return "http_transport".equals(icDef.getPhysicalInfrastructureType());
		}
		return false;
	}

	@Override
	public IMonitorDefinition getMonitorDetails( final Recordable od, final Project project, final TransportResolver transportLoader, final SecurityContext secCtx ) throws OperationMonitorProviderException
	{
		// Expects an item accepted by canProvideMonitorDefinition: properties are not
		// null-checked, and resolved transports are cast without a check.
		final MEPProperties.EndpointGetter start = od.getProperties().getTestEndpointGetter( 0 );
		Config startConfig = getSubscriberConfig(project, start);
		// A start endpoint with neither a header node nor a header config still gets an empty
		// config, because the transport settings are attached to it next.
		if (startConfig == null) {
			startConfig = new SimpleXMLConfig();
		}

		// The transport saves its state into a new config created from the start config, and that
		// config is added as its child named transportSettings.
		Config transConfig = transportLoader.resolve(start.getTransportID()).saveState( startConfig.createNew() );
		transConfig.setName("transportSettings"); //$NON-NLS-1$
		startConfig.addChild(transConfig);
		final MonitorableEventSource startSource = (MonitorableEventSource)transportLoader.resolve(start.getTransportID());

		MonitorableEventSource endSource = null;
		MEPProperties.EndpointGetter end = od.getProperties().getTestEndpointGetter(1);
		// A second source is added only when the end endpoint has a transport id that differs from
		// the start, or a header config that differs. For example, the same transport with a
		// different header config gives two sources. ObjectUtils.equals counts two nulls as equal.
		if (end.getTransportID() != null && (!ObjectUtils.equals(end.getTransportID(), start.getTransportID()) || !ObjectUtils.equals(end.getHeaderConfig(), start.getHeaderConfig()))) {
			endSource = (MonitorableEventSource)transportLoader.resolve(end.getTransportID());
		}

		// Directions come from the MEP type's action ids for endpoints 0 and 1. Unlike the start,
		// the end source's config gets no transportSettings child.
		MonitorDefinition serviceVirtDef = new MonitorDefinition(project, od)
			.addSource(startSource, startConfig, DirectionType.getDirectionForAction(od.getProperties().getMEPType().getActionTypeID(0, true)));
		if (endSource != null) {
			return serviceVirtDef.addSource(endSource, getSubscriberConfig(project, end), DirectionType.getDirectionForAction(od.getProperties().getMEPType().getActionTypeID(1, true)));
		}
		else {
			return serviceVirtDef;
		}
	}

	private static Config getSubscriberConfig(Project project, MEPProperties.EndpointGetter endpoint) {
		MessageFieldNode headerNode = endpoint.getHeaderNode();
		if (headerNode == null) {
			return endpoint.getHeaderConfig();
		}

		// With a header node, the header message is mapped into a fresh config by the transport's
		// mapper. If no mapper is found for the transport id, the empty config is returned.
		Message msg = (Message)MessageFieldConversionUtils.createMessageField(headerNode).getValue();
		Config config = new SimpleXMLConfig();
		TransportTemplate.TransportMapperUtils tt = TransportUtils.getTransportMapperUtils(project, endpoint.getTransportID());
		if (tt != null) {
			tt.mapPubToMonitor(msg, config);
		}
		return config;
	}


	@Override
	public Set<String> getMonitorableTypes(){
		// Builds a new set on each call.
		return new HashSet<>(Arrays.asList("operation_resource", "http_transport"));
	}


}

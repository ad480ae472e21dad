/*
 * Decides whether an SAP recordable can be monitored for IDocs and, if it can, builds its monitor
 * definition. canProvideMonitorDefinition accepts two cases: an SAP service component whose
 * logical item type is sap_service_component, or an out-only SAP RFC messaging operation in WATCH
 * subscription mode. getMonitorDetails then resolves the transport and prepares a recording config
 * with subscribeMode WATCH. It wraps either an IDocTransportMonitor or an IDocOperationMonitor as
 * the source of a MonitorDefinition, and every step there splits on whether the recordable is an
 * SAPServiceComponent.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.a3.sap.gui.SubscribeMode;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.a3.sap.IDocSchemaNameUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IDocMonitorProvider implements OperationMonitorProvider {

	@Override
	public Set<String> getMonitorableTypes() {
		// A fresh unmodifiable set is built on each call, so callers cannot change the types this
		// provider reports.
		return Collections.unmodifiableSet(new HashSet<>(Arrays.asList("sap_service_component", "operation_resource")));
	}

	@Override
	public IMonitorDefinition getMonitorDetails(Recordable sourceDefinition, Project project, TransportResolver transportResolver, SecurityContext securityContext) throws OperationMonitorProviderException {
		// A service component serves as its own logical transport, so its ID is used; any other
		// recordable uses the transport ID of its first test endpoint.
		String logicalTransID = ((sourceDefinition instanceof SAPServiceComponent)) ? sourceDefinition.getID() : sourceDefinition.getProperties().getTestEndpointGetter(0).getTransportID();
		SAPRFCTransport t = (SAPRFCTransport) transportResolver.resolve(logicalTransID);
		if (t == null) {
			// With no binding for the logical ID, this fails before any config or monitor is
			// built, naming the ID in the exception.
			throw new UnboundTransportException(project.getApplicationModel(), logicalTransID);
		}
		t.isAvailable();
		
		Config recordCfg = (sourceDefinition instanceof SAPServiceComponent) ? new SimpleXMLConfig() : sourceDefinition.getProperties().getTestEndpointGetter(0).getHeaderConfig();
		// Set in both branches, this matches the WATCH mode that canProvideMonitorDefinition
		// requires of operations.
		recordCfg.set("subscribeMode", SubscribeMode.WATCH);
		
		if (sourceDefinition instanceof SAPServiceComponent) {
			// Only components carry recording studio settings, and these are saved under a
			// recording_studio_config child of the record config.
			Config rsCfg = recordCfg.createNew("recording_studio_config");
			RecordingStudioConfiguration.save(((SAPServiceComponent) sourceDefinition).getRecordingStudioConfiguration(), rsCfg);
			recordCfg.addChild(rsCfg);
		}
		
		// Create the message source using the transport
		MonitorableEventSource mes = (sourceDefinition instanceof SAPServiceComponent) ? 
			new IDocTransportMonitor((SAPServiceComponent) sourceDefinition, t, recordCfg) : 
			new IDocOperationMonitor(t, IDocSchemaNameUtils.createSchemaSourceId(logicalTransID));
		
		return new MonitorDefinition(project, sourceDefinition).addSource(mes, recordCfg);
	}

	@Override
	public boolean canProvideMonitorDefinition(Project project, Recordable od, TransportResolver transportResolver) throws OperationMonitorProviderException {

		if (od.getProperties() == null) {
			return false;
		}

		// A component whose logical item type differs does not return false here but falls through
		// to the operation checks below.
		if (od instanceof SAPServiceComponent) {
			String logicalTransID = od.getID();
			String logicalItemType = LogicalComponentUtils.getLogicalItemType(logicalTransID, project);
			if ("sap_service_component".equals(logicalItemType)) {
				return true;
			}
		}
		
		MEPProperties.EndpointGetter testStartEndpointGetter = od.getProperties().getTestEndpointGetter(0);

		if (od instanceof MessagingOperationDefinition && "SAP RFC".equals(testStartEndpointGetter.getFormatterID())) {

			if (AbstractTestableDefinition.getMEPType(od) == MEPType.OUT_ONLY &&
				SubscribeMode.WATCH == testStartEndpointGetter.getHeaderConfig().getEnum(SubscribeMode.class, "subscribeMode", SubscribeMode.PARTICIPATE)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
}

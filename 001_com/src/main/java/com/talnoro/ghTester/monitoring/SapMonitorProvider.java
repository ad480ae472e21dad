/*
 * Builds recording monitors for SAP service components and SAP RFC messaging operations.
 * canProvideMonitorDefinition decides whether a recordable qualifies, and getMonitorDetails then
 * resolves its SAPRFCTransport and assembles a MonitorDefinition with one or two event sources. A
 * service component gets an IDoc transport monitor plus an RFC proxy source. An OUT_ONLY operation
 * gets only an IDoc operation monitor, and any other operation gets only the RFC source. The RFC
 * source filters recorded calls by function name and hands decoding to SapRfcEventSupport, which
 * reuses getChild from this class.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.sap.BAPIRFCSchemaSource;
import com.talnoro.a3.sap.IDocSchemaNameUtils;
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
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.recordingstudio.model.UnboundTransportException;
import com.talnoro.ghTester.recordingstudio.providers.VIEMonitorEventSource;
import com.talnoro.sap.component.RecordingStudioConfiguration;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.schema.SchemaSource;
import com.greenhat.vie.comms.proxy.Proxy;
import com.ibm.rational.rit.javaagent.ext.sap.shared.Conditions;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class SapMonitorProvider implements OperationMonitorProvider {

  /**
   * Builds a new unmodifiable set on each call, so callers cannot change the two supported type
   * identifiers.
   */
  public Set<String> getMonitorableTypes() {
    return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("sap_service_component", "operation_resource")));
  }

  /**
   * Expects a recordable that canProvideMonitorDefinition accepted. A component's transport is
   * looked up by its own ID, and an operation's by the transport ID of its first test endpoint. An
   * unresolved transport raises UnboundTransportException before any definition is built.
   */
  public IMonitorDefinition getMonitorDetails(Recordable od, Project project, TransportResolver transportResolver, SecurityContext securityContext) throws OperationMonitorProviderException {
    MEPProperties.EndpointGetter endpoint = getEndpoint(od);
    String transportId = od instanceof SAPServiceComponent ? od.getID() : endpoint.getTransportID();

    SAPRFCTransport transport = (SAPRFCTransport)transportResolver.resolve(transportId);
    if (transport == null) {
      throw new UnboundTransportException(project.getApplicationModel(), transportId);
    }
    transport.isAvailable();

    MonitorDefinition monitorDefinition = new MonitorDefinition(project, od);

    // One definition records both IDocs and RFC calls for a component, and the IDoc source's
    // config carries the component's recording-studio settings.
    if (od instanceof SAPServiceComponent) {
      Config recordCfg = getIDocRecordConfig(od);
      monitorDefinition.addSource(new IDocTransportMonitor((SAPServiceComponent)od, transport, recordCfg), recordCfg);
      addRfcSource(project, monitorDefinition, securityContext);
    } else if (canRecordIDoc(od, endpoint)) {
      Config recordCfg = getIDocRecordConfig(od);
      // The IDoc schema source ID is derived from the endpoint's transport ID, not from the
      // operation itself.
      String idocSchemaSource = IDocSchemaNameUtils.createSchemaSourceId( endpoint.getTransportID());

      monitorDefinition.addSource(new IDocOperationMonitor(transport, idocSchemaSource), recordCfg);
    } else {
      addRfcSource(project, monitorDefinition, securityContext);
    }

    return monitorDefinition;
  }

  /**
   * Operations start from their first endpoint's header config, or from an empty SimpleXMLConfig
   * when that is null, while components always start empty. Subscribe mode is then set to WATCH.
   * Components also get a recording_studio_config child holding their saved
   * RecordingStudioConfiguration, which IDocTransportMonitorEditor.restoreState reads back.
   */
  @SuppressWarnings("unchecked")
  private static Config getIDocRecordConfig(Recordable od) {
    Config recordCfg = od instanceof SAPServiceComponent ? null : getEndpoint(od).getHeaderConfig();
    if (recordCfg == null) {
      recordCfg = new SimpleXMLConfig();
    }
    recordCfg.set("subscribeMode", SubscribeMode.WATCH);

    if (od instanceof SAPServiceComponent) {
      Config rsCfg = recordCfg.createNew("recording_studio_config");
      RecordingStudioConfiguration.save(((SAPServiceComponent) od).getRecordingStudioConfiguration(), rsCfg);
      recordCfg.addChild(rsCfg);
    }

    return recordCfg;
  }

  /**
   * Every endpoint lookup in this class goes through here and so uses index 0, the first test
   * endpoint.
   */
  static MEPProperties.EndpointGetter getEndpoint(Recordable sourceDefinition) {
    return sourceDefinition.getProperties().getTestEndpointGetter(0);
  }

  /**
   * Takes the function filter from a component's RFC name filter, or from an operation's input
   * payload root. For example, root Z_READ__INPUT gives filter Z_READ and uses the payload schema
   * as the useful ID. A root without that suffix leaves both null.
   */
  private static void addRfcSource(Project project, MonitorDefinition monitorDefinition, SecurityContext securityContext) throws OperationMonitorProviderException {
    try {
      String rfcFilter = null;
      String usefulId = null;
      Recordable od = monitorDefinition.getRecordable();
      if (od instanceof SAPServiceComponent) {
        SAPServiceComponent sap = (SAPServiceComponent) od;
        rfcFilter = sap.getRFCNameFilter();
        usefulId = BAPIRFCSchemaSource.createSchemaSourceId(sap.getID());
      } else if (od instanceof MessagingOperationDefinition) {
        String filter = od.getProperties().getPayload(0).getRoot();
        if (filter.endsWith("__INPUT")) {
          rfcFilter = filter.substring(0, filter.length() - "__INPUT".length());
          usefulId = od.getProperties().getPayload(0).getSchema();
        }
      }
      
      // A blank or null filter becomes the wildcard *, so every RFC call is recorded.
      Proxy.Condition condition = Conditions.toCondition(StringUtils.isNotBlank(rfcFilter) ? rfcFilter.trim() : "*");
      
      final MonitorableEventSource source = new VIEMonitorEventSource(new ProjectExternalProxySource(project), condition, new SapRfcEventSupport(usefulId), VIEMonitorEventSource.Mode.RECORDING, securityContext.getSecurityToken());

      monitorDefinition.addSource(source, new SimpleXMLConfig());
    } catch (MalformedURLException e) {
      throw new OperationMonitorProviderException(e.getMessage(), e);
    }
  }

  /**
   * Returns an empty DefaultMessage in place of a missing child, so the callers in
   * SapRfcEventSupport read header and body fields without checking for null.
   */
  static Message getChild(Message container, String name) {
    Message message = container.getChildMessage(name);
    if (message == null) {
      message = new DefaultMessage();
    }
    return message;
  }

  /**
   * Recordables without properties are rejected first, because every later check reads them. An
   * operation qualifies only when its first endpoint uses the SAP RFC formatter and it is either
   * OUT_ONLY, or has a non-blank payload schema whose source is of RFC schema type.
   */
  public boolean canProvideMonitorDefinition(Project project, Recordable od, TransportResolver transportResolver) throws OperationMonitorProviderException {
    if (od.getProperties() == null) {
      return false;
    }

    if (od instanceof SAPServiceComponent) {
      return true;
    }

    if (od instanceof MessagingOperationDefinition) {
      MEPProperties.EndpointGetter endpoint = getEndpoint(od);
      if ("SAP RFC".equals(endpoint.getFormatterID())) {
        if (canRecordIDoc(od, endpoint)) {
          return true;
        } else if (isRfcSchema(od)) {
          return StringUtils.isNotBlank(od.getProperties().getPayload(0).getSchema());
        }
      }
    }

    return false;
  }


  /**
   * An unknown schema name gives a null source, which does not equal the RFC type, so the result
   * is false.
   */
  private static boolean isRfcSchema(Recordable od) {
    String schemaName = od.getProperties().getPayload(0).getSchema();
    SchemaSource source = od.getProject().getSchemaProvider().getSource(schemaName);
    return BAPIRFCSchemaSource.RFC_SCHEMA_TYPE.equals(source != null ? source.getType() : null);
  }

  private static boolean canRecordIDoc(Recordable od, MEPProperties.EndpointGetter endpoint) {
    // An OUT_ONLY operation is treated as an IDoc creation.
    if (AbstractTestableDefinition.getMEPType(od) == MEPType.OUT_ONLY) {
      return true;
    } else {
      return false;
    }
  }
}

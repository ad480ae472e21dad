/*
 * Models an SAP service component in a project. It holds lists of business objects, IDocs and
 * RFCs, three filter strings and a recording configuration, and writes them to and reads them back
 * from a Config tree. Replacing the IDoc or RFC list marks the matching cached schema stale. It
 * also turns recorded messages into test actions: a body not on this component's BAPI/RFC schema
 * is moved onto its IDoc schema. Publish settings are copied into subscribe config. Monitors and
 * part of persistence are handed to a LogicalComponentSupport instance.
 */
package com.talnoro.sap.component;

import com.talnoro.a3.a3core.BaseTransportTemplate;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.sap.BAPIRFCSchemaSource;
import com.talnoro.a3.sap.IDocSchemaException;
import com.talnoro.a3.sap.IDocSchemaNameUtils;
import com.talnoro.a3.sap.IDocSchemaSource;
import com.talnoro.a3.sap.SAPRFCTransportTemplate;
import com.talnoro.a3.sap.gui.SubscribeMode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.AbstractRecordable;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentSupport;
import com.talnoro.ghTester.domainmodel.utils.LogicalMonitoringPageProviderFactory;
import com.talnoro.ghTester.domainmodel.utils.MonitorableResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.ghTester.recordingstudio.providers.RecordingStudioPage;
import com.talnoro.sap.idoc.schema.IDocSchemaCreator;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.IDoc;
import com.talnoro.sap.utils.IDocName;
import com.talnoro.sap.utils.RFC;
import com.talnoro.sap.utils.Selectable;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaSource;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;
import com.sap.conn.idoc.IDocSegmentMetaData;
import com.sap.conn.jco.JCoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class SAPServiceComponent extends AbstractRecordable implements EditableResourceDescriptor, LogicalComponent, ComponentResource, TransportTemplate.TransportMapperUtils {
  private final static long serialVersionUID = 0;
  public static final String TEMPLATE_TYPE = "sap_service_component";

  /**
   * The three lists start as synchronized wrappers. restoreResourceState swaps in plain
   * ArrayLists, and setBusinessObjects stores the caller's collection itself rather than copying
   * it.
   */
  private Collection<BusinessObject> m_businessObjects = Collections.synchronizedCollection(new ArrayList<BusinessObject>());
  private Collection<IDoc> m_idocs = Collections.synchronizedCollection(new ArrayList<IDoc>());
  private Collection<RFC> m_rfcs = Collections.synchronizedCollection(new ArrayList<RFC>());

  private String m_funcFilter;
  private String m_groupFilter;
  private String m_idocFilter;
  private RecordingStudioConfiguration m_recordingStudioConfiguration;

  public SAPServiceComponent(Project project) {
    super(project);
  }

  @Override
  public EditableResource create(Project project) {
    return new SAPServiceComponent(project);
  }

  @Override
  public String getType() {
    return TEMPLATE_TYPE;
  }

  @Override
  public String getVersion() {
    return "1.0";
  }

  @Override
  public boolean hasResourceViewer () {
    return super.hasResourceViewer();
  }

  @Override
  public ResourceViewer<SAPServiceComponent> getResourceViewer() {
      // The configuration page is added first, then the monitoring and recording studio pages.
      MultiPageResourceViewer<SAPServiceComponent> viewer = new SAPServiceComponentResourceViewer(this).addPage(MultiPageResourceViewer.CONFIGURATION_TAB_NAME);
      viewer.addPage(LogicalMonitoringPageProviderFactory.TAB_NAME);
      viewer.addPage(RecordingStudioPage.TAB_NAME);
      return viewer;
  }

  @Override
  public String getDisplayDescription() {
    return SAPRFCTransportTemplate.LOGICAL_NAME;
  }

  @Override
  public void saveResourceState(Config config) {
    // The keys written here must match those read in restoreResourceState, or restored components
    // come back with empty lists or default filters.
    this.saveCollection(m_businessObjects, config, "BusinessObjects");
    this.saveCollection(m_rfcs, config, "RFCs");
    this.saveCollection(m_idocs, config, "IDocs");
    // getRecordingStudioConfiguration creates a default when none is set, so a recording studio
    // section is written on every save.
    this.saveRecordingStudioConfig(getRecordingStudioConfiguration(), config, "recording_studio_config");

    config.set("rfc_name", m_funcFilter);
    config.set("rfc_group", m_groupFilter);
    config.set("idoc", m_idocFilter);

    // Unlike the other state here, logical component data is written directly into config with no
    // child key of its own.
    logicalComponent.save(config);
  }

  private void saveCollection(Collection<? extends Selectable> collection, Config config, String collectionKey) {
    // Each collection becomes one named child holding a "qty" count and one unnamed child per
    // element. restoreCollection ignores "qty" and reads the children in order.
    Config collectionConfig = config.createNew(collectionKey);
    collectionConfig.set("qty", collection.size());

    for (Selectable object : collection) {
      // The node is created through the parent config but attached under collectionConfig.
      Config objectConfig = config.createNew();

      object.saveState(objectConfig);
      collectionConfig.addChild(objectConfig);
    }
    config.addChild(collectionConfig);
  }

  private void saveRecordingStudioConfig(RecordingStudioConfiguration configuration, Config config, String key) {
    Config rsConfig = config.createNew(key);
    // RecordingStudioConfiguration.save returns the node to attach, which is added as a child of
    // config.
    config.addChild(RecordingStudioConfiguration.save(configuration, rsConfig));
  }

  /**
   * If config is null or has no node under key, this falls back to the current configuration,
   * creating a default if none exists. The result is never null.
   */
  private RecordingStudioConfiguration restoreRecordingStudioConfig(Config config, String key) {
    if (config == null) {
      return getRecordingStudioConfiguration();
    }
    Config rsConfig = config.getChild(key);
    if (rsConfig == null) {
      return getRecordingStudioConfiguration();
    }
    return RecordingStudioConfiguration.restore(rsConfig);
  }

  @Override
  public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
    // Each collection is replaced by a new list built from the saved children.
    m_businessObjects = this.<BusinessObject>restoreCollection(config, "BusinessObjects", new BusinessObject.Restorer());
    m_rfcs = this.<RFC>restoreCollection(config, "RFCs", new RFC.Restorer());
    m_idocs = this.<IDoc>restoreCollection(config, "IDocs", new IDoc.Restorer());

    // Missing filter keys restore as empty strings, not null.
    m_funcFilter = config.getString("rfc_name", "");
    m_groupFilter = config.getString("rfc_group", "");
    m_idocFilter = config.getString("idoc", "");
    m_recordingStudioConfiguration = restoreRecordingStudioConfig(config, "recording_studio_config");

    logicalComponent.load(getProject(), config, context);
  }

  /**
   * Returns an empty list when config or its collectionKey child is absent. Otherwise each child
   * is passed to the restorer in stored order, so a saved list of 3 nodes yields 3 elements.
   */
  private <T extends Selectable> Collection<T> restoreCollection(Config config, String collectionKey,
      Selectable.Factory<T> restorer) {
    Collection<T> retval = new ArrayList<T>();
    if (config != null) {
      Config collection = config.getChild(collectionKey);
      if (collection != null) {
        Iterator<Config> objects = collection.getChildren().iterator();

        while (objects.hasNext()) {
          retval.add(restorer.restore(objects.next()));
        }
        return retval;
      }
    }
    return retval;
  }

  public Collection<BusinessObject> getBusinessObjects() {
    return m_businessObjects;
  }

  /**
   * Null is rejected here. setIDocs and setRFCs instead copy their argument into the existing
   * list.
   */
  public void setBusinessObjects(Collection<BusinessObject> objs) throws IllegalArgumentException {
    if (objs == null) {
      throw new IllegalArgumentException("SAP Component cannot accept NULL for the Business Objects");
    }
    m_businessObjects = objs;
  }

  public void setRFCFilters(String funcFilter, String groupFilter) {
    m_funcFilter = funcFilter;
    m_groupFilter = groupFilter;
  }

  public String getRFCNameFilter() {
    return m_funcFilter;
  }

  public String getRFCGroupFilter() {
    return m_groupFilter;
  }

  public void setIDocFilter(String idocFilter) {
    m_idocFilter = idocFilter;
  }

  public String getIDocFilter() {
    return m_idocFilter;
  }

  public Collection<IDoc> getIDocs() {
    return m_idocs;
  }

  /**
   * Clears and refills the existing list, so references obtained from getIDocs see the new
   * contents. The IDoc schema is then marked stale so it is rebuilt.
   */
  public void setIDocs(Collection<IDoc> idocs) {
    m_idocs.clear();
    m_idocs.addAll(idocs);
    markSchemaDirty(true);
  }

  public Collection<RFC> getRFCs() {
    return m_rfcs;
  }

  /**
   * Same pattern as setIDocs, but marks the schema keyed by the component ID itself.
   */
  public void setRFCs(Collection<RFC> rfcs) {
    m_rfcs.clear();
    m_rfcs.addAll(rfcs);
    markSchemaDirty(false);
  }

  /**
   * isIDoc selects which schema is marked: true uses the IDoc schema ID derived from this
   * component's ID, false uses the component ID directly. Nothing happens without a project.
   */
  private void markSchemaDirty(boolean isIDoc) {
    if (getProject() == null) {
      return;
    }

    SchemaSource schema = CachingSchemaSource.getSchemaSource(getProject().getSchemaProvider().getSourceBySchema(isIDoc ? IDocSchemaNameUtils.createSchemaSourceId(getID()) : getID()));
    // No cached schema source may exist yet for the ID, so null is skipped.
    if (schema != null) {
      schema.setStale();
    }
  }

  /**
   * Field initializers run before the constructor body, so this is ready for save, restore and
   * monitor calls even though it is declared after them.
   */
  private final LogicalComponentSupport logicalComponent = new LogicalComponentSupport(this);

  @Override
  public Map<String, MonitorableResource> getMonitors() {
    return logicalComponent.getMonitors();
  }

  @Override
  public void setMonitors(Map<String, MonitorableResource> monitors) {
    logicalComponent.setMonitors(monitors);
  }

  @Override
  public EditableProcessProperties getProcessProperties() {
    // No process properties are provided for this component.
    return null;
  }

  @Override
  public void populateAction(ActionDefinition ad, A3MsgNode msg, boolean isStub, RecordingStudioEventProperties props) throws GHException {
    try {
      if (ad instanceof MessageActionDefinition) {
        // A body whose schema name differs from this component's BAPI/RFC schema ID is treated as
        // an IDoc. Its element name is kept as the IDoc type before the schema name is
        // overwritten.
        if(!BAPIRFCSchemaSource.createSchemaSourceId( this.getID() ).equals( msg.getBody().getSchemaName() ) ) {
          String idocSchemaName = IDocSchemaNameUtils.createSchemaSourceId(this.getID());
          String idocName = msg.getBody().getName();
          // IDOc's name is set the IDOc type index value in the schema. So we
          // should set the the schema source and assoc def of the IDOc's
          // name in the IDOc schema
          msg.getBody().setSchemaName(idocSchemaName);
          // Set the IDoc type to the message header
          msg.getHeader().addChild(MessageFieldNodes.create("idocType", idocName, NativeTypes.STRING.getInstance()));
          // Build the assoc def for IDoc
          msg.getBody().setAssocDef(buildIDocAssocDef(idocSchemaName, idocName));
        }
        // Every message action is tied to this component as transport, whether RFC or IDoc.
        msg.setTransportID( getID() );
        MessageActionEventAdaptor.populateAction((MessageActionDefinition) ad, msg, isStub, getProperties());
      }
    } catch (Exception e) {
      // Any failure, including schema lookup errors from buildIDocAssocDef, is rethrown wrapped in
      // a GHException.
      throw new GHException(e);
    }
  }

  private com.talnoro.schema.AssocDef buildIDocAssocDef(String schemaName, String idocName) throws JCoException, IDocSchemaException {
    // The source found for an IDoc schema ID is cast to IDocSchemaSource, so that ID must resolve
    // to an IDoc schema source.
    IDocSchemaSource schemaSource = (IDocSchemaSource) CachingSchemaSource.getSchemaSource(getProject().getSchemaProvider().getSourceBySchema(schemaName));
    return buildIDocAssocDef(schemaSource, idocName);
  }

  private static com.talnoro.schema.AssocDef buildIDocAssocDef(IDocSchemaSource schemaSource, String idocName) throws JCoException, IDocSchemaException {
    // The IDoc name is split into type, extension, system release and application release to look
    // up the root segment. The assoc def ID is then assembled from the full name plus the
    // extension and releases reported by that root segment.
    IDocName name = IDocName.decomposeName(idocName);

    IDocSegmentMetaData root = schemaSource.getIDocRepository().getRootSegmentMetaData(name.getType(), name.getExtension(), name.getSystemRelease(),
        name.getApplicationRelease());
    com.talnoro.schema.AssocDef assocDef = SchemaElementFactory.createAssocDef();
    assocDef.setID(IDocSchemaCreator.assembleID(idocName, root.getIDocTypeExtension(), root.getSystemRelease(), root.getApplicationRelease()));
    return assocDef;
  }

  public RecordingStudioConfiguration getRecordingStudioConfiguration() {
    // Creates a default configuration on first use and stores it, so later calls return the same
    // instance.
    return m_recordingStudioConfiguration = m_recordingStudioConfiguration != null ? m_recordingStudioConfiguration : new RecordingStudioConfiguration();
  }

  public void setRecordingStudioConfiguration(RecordingStudioConfiguration recordingStudioConfiguration) {
    // Null is accepted; the next getRecordingStudioConfiguration call then replaces it with a new
    // default.
    m_recordingStudioConfiguration = recordingStudioConfiguration;
  }

  @Override
  public void mapPubToSub(Message message, Config config) {
    if (message != null) {
      // Subscribers are set to watch mode, with the poll interval taken from the recording
      // configuration.
      config.set("subscribeMode", SubscribeMode.WATCH);
      config.set("pollInterval", String.valueOf(getRecordingStudioConfiguration().getPollInterval()));
      // An "idocType" header field is moved into config and removed from the message, so the
      // message no longer carries it afterwards.
      if (message.getChild("idocType") != null) {
        config.set("idocType", String.valueOf(message.getChild("idocType").getValue()));
        message.remove("idocType");
      }
    }
  }

  /**
   * The reverse mapping, monitor mapping and setConsumerType below do nothing for this component.
   */
  @Override
  public void mapSubToPub(Config config, Message message) {

  }
  
  @Override
  public void mapPubToMonitor(Message message, Config config) {
  }
  
  @Override
  public void setConsumerType(Config config, boolean isWatch) {
    
  }

  @Override
  public EditableMEPProperties getProperties() {
    // A new properties object is built on each call. Endpoint 0 gets this transport and the "SAP
    // RFC" formatter; endpoint 1 gets only the transport.
    EditableMEPProperties p = new EditableMEPProperties( this );
    p.getTestEndpointSetter( 0 ).setTransportID( getID() );
    p.getTestEndpointSetter( 0 ).setFormatterID( "SAP RFC" );
    p.getTestEndpointSetter( 1 ).setTransportID( getID() );
    return p;
  }
  
  @Override
  public void mapPubToSub(MessageFieldNode source, Config sourceConfig) {
    // Field-node mapping is left to the shared BaseTransportTemplate helper, with this component
    // passed as the mapper.
    BaseTransportTemplate.mapPubToSub(this, source, sourceConfig);
  }
}

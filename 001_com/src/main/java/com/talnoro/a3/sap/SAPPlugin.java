/*
 * Registers the SAP support with the plugin framework: m_extensions pairs each extension point
 * with an instance ID, and getInstance builds the object for a requested ID by comparing it
 * against each known ID in turn, returning null for anything else. The IDs in the list and the
 * strings tested in getInstance must stay identical, since nothing else links them. startup
 * registers the IDoc schema-source ID mapper and the pass-through factory before delegating to the
 * base startup.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.sap.gui.SAPGUIFactory;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.extensions.EditableResourcePlugin;
import com.talnoro.ghTester.gui.EditStrategy;
import com.talnoro.ghTester.network.extensions.NetworkModelPlugin;
import com.talnoro.ghTester.recordingstudio.IDocOperationMonitorEditorFactory;
import com.talnoro.ghTester.recordingstudio.IDocTransportMonitorEditorFactory;
import com.talnoro.ghTester.recordingstudio.extensions.MonitorableSourcePlugin;
import com.talnoro.ghTester.schema.SchemaSourceIDMapperRegistry;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;
import com.talnoro.passthrough.PassThroughFactory;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.sap.component.SAPServiceComponentEditableResourceDescriptor;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.sync.SAPSyncSourceFactory;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.Arrays;

public class SAPPlugin extends A3Plugin {

	/**
	 * Shared by the IDoc schema type plugin and the IDoc node formatter so both present the same
	 * label, icon and description under the messaging category.
	 */
	private static final SchemaTypeDescriptor IDOC_SCHEMA_TYPE_DESCRIPTOR = 
			new SchemaTypeDescriptor(GHMessages.SAPPlugin_sapIDocDescriptor, "sap/16x16_sapsystem.png", //$NON-NLS-1$
					GHMessages.SAPPlugin_containsAllIDocs, SchemaTypeDescriptor.SchemaCategory.Messaging);
	private static final transient String DESCRIPTION = GHMessages.SAPPlugin_supportForSAP;
	private static final String NETWORK_MODEL_PLUGIN = "net.model.sap";
	private static final String IDOC_SCHEMA_SOURCE_PLUGIN = "sap.schema.idoc.plugin";
	private static final String IDOC_NODE_FORMATTER = "sap.idoc.node.formatter";
	private static final String IDOC_FIELD_EXPANDER = "sap.idoc.field.expander";
	/**
	 * Two entries each target the schema type, editable resource, application model and
	 * monitorable source points; every instance ID is distinct, so the order of checks in
	 * getInstance doesn't matter.
	 */
	private static final transient A3Extension[] m_extensions =
	{
			new A3Extension(TransportTemplate.EXTENSION_POINT_ID,
							"com.talnoro.a3.sap.rfc.TransportTemplate"),
			new A3Extension(MessageFormatter.EXTENSION_POINT_ID,
							SAPRFCMessageFormatter.class.getName() ),
			new A3Extension(A3GUIFactory.EXTENSION_POINT_ID,
							"com.talnoro.a3.sap.gui.SAPGUIFactory"),
			new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID,"sap.schema.plugin"),
			new A3Extension(SchemaTypePlugin.EXTENSION_POINT_ID, IDOC_SCHEMA_SOURCE_PLUGIN),
			new A3Extension(NodeFormatterFeature.EXTENSION_POINT_ID,IDOC_NODE_FORMATTER),
			new A3Extension(FieldExpanderPlugin.EXTENSION_POINT_ID, IDOC_FIELD_EXPANDER),
			new A3Extension(DomainModelPhysicalItemPlugin.EXTENSION_POINT_ID, "physical.sap"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID,"sap.transport.resource"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID,"sap.transport.item"),
			new A3Extension(DomainModelLogicalItemPlugin.EXTENSION_POINT_ID, "logical.sap"),
			new A3Extension(EditableResourcePlugin.EXTENSION_POINT_ID,"sap.component.resource"),
			new A3Extension(ApplicationModelPlugin.EXTENSION_POINT_ID, "sap.component.item"),
			new A3Extension(NetworkModelPlugin.EXTENSION_POINT_ID, NETWORK_MODEL_PLUGIN),
			new A3Extension(SyncExtension.EXTENSION_POINT_ID, "sap.sync"),
			new A3Extension(MonitorableSourcePlugin.EXTENSION_POINT_ID, "idoc.transport.monitorable.source.editor"),
			new A3Extension(MonitorableSourcePlugin.EXTENSION_POINT_ID, "idoc.operation.monitorable.source.editor")
	};

	@Override
	public String getDescription()
	{
		return DESCRIPTION;
	}

	@Override
	public Iterable<A3Extension> getExtensions()
	{
		// Arrays.asList returns a fixed-size view over the array, so callers can't add or remove
		// extensions through it.
		return Arrays.asList(m_extensions);
	}

	@Override
	public Object getInstance(String extensionID)
	{
		// The transport template and GUI factory are matched by fixed strings, while the formatter
		// uses SAPRFCMessageFormatter's class name, which stays in step with the list through the
		// same expression.
		if (extensionID.equals("com.talnoro.a3.sap.rfc.TransportTemplate"))
		{
			return new SAPRFCTransportTemplate();
		}
		if (extensionID.equals("com.talnoro.a3.sap.gui.SAPGUIFactory"))
		{
			return new SAPGUIFactory();
		}
		if ( extensionID.equals( SAPRFCMessageFormatter.class.getName() ) )
		{
			return new SAPRFCMessageFormatter();
		}
		if (extensionID.equals("sap.schema.plugin")) {
			// The BAPI/RFC schema type plugin gets its descriptor built inline, whereas the IDoc
			// one reuses the shared constant; both pass false for the last argument.
			return new SchemaTypePlugin(BAPIRFCSchemaSource.RFC_SCHEMA_TYPE, 
					new SchemaTypeDescriptor(GHMessages.SAPPlugin_sapBAPIRFCDescriptor, 
							"sap/16x16_sapsystem.png", //$NON-NLS-1$
							GHMessages.SAPPlugin_containsAllOperation, SchemaTypeDescriptor.SchemaCategory.Messaging), false);
		}
		if (extensionID.equals(IDOC_SCHEMA_SOURCE_PLUGIN)) {
			return new SchemaTypePlugin(IDocSchemaSource.IDOC_SCHEMA_TYPE, IDOC_SCHEMA_TYPE_DESCRIPTOR, false);
		}
		if (extensionID.equals(IDOC_NODE_FORMATTER)) {
			// The IDoc node formatter works on STRING values with no extra types and is tied to
			// the IDoc field expander by ID, so expansion uses IDocFieldExpanderFactory.
			NodeFormatterFeature builder = new NodeFormatterFeature(IDOC_NODE_FORMATTER, IDOC_SCHEMA_TYPE_DESCRIPTOR, 
					NativeTypes.STRING.getInstance(), new Type[0]);
			builder.fieldExpanderId(IDOC_FIELD_EXPANDER);
			return builder.build();
		}
		if (extensionID.equals(IDOC_FIELD_EXPANDER)) {
			return new FieldExpanderPlugin(
					IDOC_FIELD_EXPANDER, new IDocFieldExpanderFactory(), IDocSchemaSource.IDOC_SCHEMA_TYPE);
		}
		if(extensionID.equals("sap.transport.resource")){
			// The literals sap_rfc_transport and sap_service_component recur across the transport,
			// component, domain model, network and sync registrations below, and every use must
			// keep the same spelling.
			return EditableResourcePlugin.createPluginTransport(new SAPRFCTransportEditableResourceTemplate(null, new SAPRFCTransportTemplate()), "sbt");
		}
		if(extensionID.equals("physical.sap")){
			return DomainModelPhysicalItemPlugin.createSingleMapping("sap_rfc_transport", "sap_service_component");
		}
		if(extensionID.equals("sap.transport.item")){
			return new ApplicationModelPlugin("sap_rfc_transport", ApplicationModelRoot.PHYSICAL);
		}
		if("sap.component.resource".equals(extensionID)){
			// The component resource is edited under the physical view strategy, while its
			// application model item is placed under the logical root.
			return new EditableResourcePlugin(new SAPServiceComponent(null), new SAPServiceComponentEditableResourceDescriptor(), "sap", EditStrategy.PHYSICAL_VIEW);
		}
		if("sap.component.item".equals(extensionID)){
			return new ApplicationModelPlugin("sap_service_component", ApplicationModelRoot.LOGICAL);
		}
		if("logical.sap".equals(extensionID)){
			return new DomainModelLogicalItemPlugin("sap_service_component");
		}
		if(extensionID.equals(NETWORK_MODEL_PLUGIN)){
			return new NetworkModelPlugin("sap_rfc_transport", new SAPRFCTransportPhysicalHostTranslator());
		}
		
		if (extensionID.equals("sap.sync")) {
			return new SyncExtension("sap_service_component", new SAPSyncSourceFactory());
		}
		
		if (extensionID.equals("idoc.operation.monitorable.source.editor")) {
			// Each monitor editor factory is registered under its own monitoring ID, one for
			// operation-level and one for transport-level IDoc monitoring.
			return new MonitorableSourcePlugin("_com.talnoro.sap.monitoring.operation.idocmonitor", new IDocOperationMonitorEditorFactory());
		}

		if (extensionID.equals("idoc.transport.monitorable.source.editor")) {
			return new MonitorableSourcePlugin("_com.talnoro.sap.monitoring.transport.idocmonitor", new IDocTransportMonitorEditorFactory());
		}

		// Unknown IDs produce null rather than an exception.
		return null;
	}

	/**
	 * The ID mapper and the pass-through factory are registered before the base startup runs, so
	 * they are already in place while that startup executes.
	 */
	@Override
	public void startup() throws Exception {
		// Registered under IDOC_SCHEMA_TYPE so IDs of IDoc schema sources can be converted to and
		// from application item IDs.
		SchemaSourceIDMapperRegistry.register(IDocSchemaSource.IDOC_SCHEMA_TYPE, new IDocSchemaSourceIdGenerator());
		PassThroughFactory.register(new SapPassThroughFactory());
		super.startup();
	}
}

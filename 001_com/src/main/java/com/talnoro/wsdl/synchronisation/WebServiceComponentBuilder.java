package com.talnoro.wsdl.synchronisation;

import com.talnoro.a3.soap.wsdl.WSDLParser;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceConstants;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.schema.URISchemaSource;

import java.net.URL;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Message;
import javax.wsdl.Operation;

/**
 * Adds a web service to sync results: the WSDL as a schema source, and an operation for each
 * operation that the WSDL's bindings offer, its payloads at the roots the WSDL schema source
 * gives them.
 */
public class WebServiceComponentBuilder {

	private static final String OPERATION_TYPE = "operation_resource"; //$NON-NLS-1$

	private final String m_syncSourceID;
	private final SyncResults m_results;
	private final SyncSourceParserContext m_context;

	public WebServiceComponentBuilder(String syncSourceID, SyncResults results, SyncSourceParserContext context) {
		m_syncSourceID = syncSourceID;
		m_results = results;
		m_context = context;
	}

	/**
	 * Adds the WSDL schema source under the parent. One WSDL URL gives one schema source, so a
	 * second call for it returns the first item.
	 */
	public SyncSourceItem createWSDLSchemaSource(String name, WSDLData data, SyncSourceItem parent) {
		String type = EditableResourceConstants.WSDL_DEFINITION_TYPE;
		String uuid = SyncUtils.generateUniqueID(m_syncSourceID, data.getURL(), type);
		SyncSourceItem finder = m_results.getSyncTargetItem(uuid);
		if (finder != null) {
			return finder;
		}

		// The saved form of a schema source resource: its ID, and a resource config whose first
		// child is the schema source's own state.
		Config config = new SimpleXMLConfig();
		config.set("id", uuid); //$NON-NLS-1$
		Config resourceConfig = config.createNew(AbstractEditableResource.RESOURCE_CONFIG);
		Config state = resourceConfig.createNew();
		state.set(URISchemaSource.ID, uuid);
		state.set(URISchemaSource.DISPLAY_NAME, name);
		state.set(URISchemaSource.LOCATION, data.getURL());
		state.set(WSDLSchemaSource.REGISTRY_SERVICE_KEY, data.getServiceKey());
		resourceConfig.addChild(state);
		config.addChild(resourceConfig);

		EditableResource schemaSource = m_context.createResource(type);
		schemaSource.restoreState(config, ResourceDeserialisationContext.createDefaultContext());

		SyncSourceItem item = new SyncSourceItem(name, uuid, m_syncSourceID, new String[] { data.getURL() }, data.getURL());
		item.setTargetType(type);
		item.setDisplayName(name);
		item.setDisplayType(type);
		m_results.addLogicalItem(parent, item, schemaSource);
		m_results.addAffectedSchemaSource(uuid);
		return item;
	}

	/**
	 * Reads the WSDL and adds under the parent an operation for each operation of its bindings:
	 * request and reply when the operation answers, else a one-way publish. Each depends on the
	 * schema source.
	 */
	public void createWSDLComponent(String schemaSourceID, String name, WSDLData data, SyncSourceItem parent) throws Exception {
		WSDLParser parser = new WSDLParser(new URL(data.getURL()));
		parser.parse();

		for (Object b : parser.getDefinition().getAllBindings().values()) {
			Binding binding = (Binding) b;
			for (Object o : binding.getBindingOperations()) {
				Operation operation = ((BindingOperation) o).getOperation();
				if (operation == null) {
					continue;
				}
				// For example "StockQuoteBinding/getQuote".
				String path = binding.getQName().getLocalPart() + "/" + operation.getName(); //$NON-NLS-1$
				String uuid = SyncUtils.generateUniqueID(m_syncSourceID, data.getURL() + "#" + path, OPERATION_TYPE); //$NON-NLS-1$
				if (m_results.getSyncTargetItem(uuid) != null) {
					continue;
				}

				MessagingOperationDefinition op = (MessagingOperationDefinition) m_context.createResource(OPERATION_TYPE);
				op.setID(uuid);
				EditableMEPProperties mep = op.getProperties();
				Message input = operation.getInput() == null ? null : operation.getInput().getMessage();
				Message output = operation.getOutput() == null ? null : operation.getOutput().getMessage();
				mep.setMEPType(output != null ? MEPType.IN_OUT : MEPType.IN_ONLY);
				if (input != null) {
					mep.getPayload(0).setSchema(schemaSourceID);
					mep.getPayload(0).setRoot(getRootID(operation, "__INPUT__", input)); //$NON-NLS-1$
				}
				if (output != null) {
					mep.getPayload(1).setSchema(schemaSourceID);
					mep.getPayload(1).setRoot(getRootID(operation, "__OUTPUT__", output)); //$NON-NLS-1$
				}
				op.getDependencies().mutable().add(schemaSourceID);

				SyncSourceItem item = new SyncSourceItem(operation.getName(), uuid, m_syncSourceID, new String[] { name, path }, path);
				item.setTargetType(OPERATION_TYPE);
				item.setDisplayName(operation.getName());
				item.setDisplayType(OPERATION_TYPE);
				m_results.addLogicalItem(parent, item, op);
			}
		}
	}

	/** @return the ID that the WSDL schema source gives the root of the operation's message */
	private static String getRootID(Operation operation, String direction, Message message) {
		return operation.getName() + direction + message.getQName().getLocalPart();
	}
}

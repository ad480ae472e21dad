/*
 * Builds a schema from a live SAP system for one logical SAP component. refreshSchema resolves the
 * component from the project's application model, follows the current environment's binding to a
 * physical SAP RFC transport definition, opens a transport from its saved state and hands it to
 * the subclass's buildSchema. Every failure along that path becomes a warning on the returned
 * schema, so a refresh yields a schema even when no connection could be made. Subclasses supply
 * the component id and the schema-building step.
 */
package com.talnoro.a3.sap;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.sap.component.SAPServiceComponent;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class SAPSchemaSource extends AbstractSchemaSource {
	/**
	 * Thrown when a temporary SAP connection cannot be created.
	 */
	protected static class ConnectionCreationException extends Exception {
		private ConnectionCreationException(String message) {
			super(message);
		}
		
		/**
		 * Always throws, so callers that invoke it never continue past the call.
		 */
		protected static void doThrow(String message) throws ConnectionCreationException {
			throw new ConnectionCreationException(message);
		}
	}
	
	private final Project m_project;
	
	/**
	 * Creates a SAPSchemaSource for the given id and project.
	 * 
	 * @param schemaSourceId
	 *            this id represents the ID of the SAPSchemaSource
	 * @param project
	 *            this project provides the application model and environment
	 *            definitions
	 */
	public SAPSchemaSource(String schemaSourceId, Project project) {
		super(schemaSourceId);
		m_project = project;
	}
	
	protected Project getProject() {
		return m_project;
	}
	
	/**
	 * Returns the ID of the logical SAP component.
	 * 
	 * @return the ID of the logical SAP component
	 */
	abstract protected String getLogicalComponentId();
	
	/**
	 * Each call resolves the component and its bound definition afresh, so changes to the current
	 * environment take effect on the next refresh.
	 */
	protected SAPRFCTransport createTemporaryTransport() throws ConnectionCreationException {
		return X_createTemporaryTransport(findTransportTemplate(findServiceComponent()));
	}

	@Override
	protected final Schema refreshSchema(SchemaWarningHandler handler) throws Exception {
		// Warnings are collected here and attached at the end, whichever branch below produced
		// them.
		List<String> warnings = new ArrayList<String>();
		// A fallback schema exists before connecting so that a connection or build failure still
		// returns a named schema carrying the warnings.
		Schema schema = SchemaElementFactory.createSchema();
		schema.setName(getID());
		handler.subTask("Connection");
		SAPServiceComponent serviceComponent = findServiceComponent();
		try {
			SAPRFCTransport connection = createTemporaryTransport();
			try {
				Schema s = buildSchema(serviceComponent, connection, warnings, handler);
				if (s != null) {
					schema = s;
				}
				// The name is set again because buildSchema may return a different schema object.
				schema.setName(getID());
			} catch (NoClassDefFoundError ncdfe) {
				// NoClassDefFoundError is an Error, so it is caught here and reported with the
				// missing class name before the general Throwable branch.
				warnings.add(MessageFormat.format(GHMessages.SAPSchemaSource_uanbleLoadClass, ncdfe.getMessage()));
			} catch (Throwable t) {
				warnings.add(t.getMessage());
			} finally {
				closeTransport(connection);
			}
	    } catch (ConnectionCreationException ex) {
			// Errors from resolving the component, environment binding or definition arrive here
			// as their formatted message text.
			warnings.add(ex.getMessage());
		}
		schema.setWarnings(warnings);
		return schema;
	}
	
	protected abstract Schema buildSchema(SAPServiceComponent serviceComponent, SAPRFCTransport connection, List<String> warnings, SchemaWarningHandler handler);
	
	/**
	 * Serialises the physical definition into an XML config, builds the transport from it and
	 * registers it with SAPUtils; any exception becomes a ConnectionCreationException whose
	 * message is the formatted prefix immediately followed by the cause's message.
	 */
	protected SAPRFCTransport X_createTemporaryTransport(SAPRFCTransportEditableResourceTemplate physicalTransport) throws ConnectionCreationException {
		// Connect to SAP system
		SAPRFCTransport connection = null;
		try {
			Config transportConfig = new SimpleXMLConfig();			
			physicalTransport.saveTransportState(transportConfig);
			connection = new SAPRFCTransport(transportConfig);
			
			if (connection != null) {
				SAPUtils.registerTransport(connection);
			}
		} catch (Exception ex) {
			ConnectionCreationException.doThrow(MessageFormat.format(GHMessages.SAPSchemaSource_exceptionWhileProcessingRepository, SAPRFCTransportTemplate.PHYSICAL_NAME) + ex.getMessage());
		}
		return connection;
	}	
	
	private void closeTransport(SAPRFCTransport transport) {
		// The connection is intentionally left open.
	}
	
	// locates the SAP System Definition tied to the current environment 
	private SAPRFCTransportEditableResourceTemplate findTransportTemplate(SAPServiceComponent serviceComponent) throws ConnectionCreationException {
		// The result is non-null only when component, current environment, binding and definition
		// all resolve; each missing link throws its own message instead.
		SAPRFCTransportEditableResourceTemplate template = null;
		if (serviceComponent != null) {
			Environment currentEnvironment = m_project.getEnvironmentRegistry().getEnvironment();
			if (currentEnvironment != null) {
				// The environment maps the logical component's id to the id of the physical
				// transport it is bound to.
				String boundPhysicalTransportID = currentEnvironment.getBinding(serviceComponent.getID());
				if (boundPhysicalTransportID != null) {
					template = (SAPRFCTransportEditableResourceTemplate)m_project.getApplicationModel().getEditableResource(boundPhysicalTransportID);
					if ( template == null) {
						ConnectionCreationException.doThrow(MessageFormat.format(GHMessages.SAPSchemaSource_projectNoLongerContainDefinition, SAPRFCTransportTemplate.PHYSICAL_NAME));
					}
				} else {
					ConnectionCreationException.doThrow(MessageFormat.format(GHMessages.SAPSchemaSource_currentEvnNotContainBinding, currentEnvironment.getName(), SAPRFCTransportTemplate.LOGICAL_NAME));
				}
			} else {
				ConnectionCreationException.doThrow(MessageFormat.format(GHMessages.SAPSchemaSource_noEnvCurrentSet, SAPRFCTransportTemplate.PHYSICAL_NAME));
			}
		} else {
			ConnectionCreationException.doThrow(MessageFormat.format(GHMessages.SAPSchemaSource_couldNotLocateAssociatedName, SAPRFCTransportTemplate.LOGICAL_NAME));
		}
		return template;
	}
	
	// locates the SAP service component for the logical component ID
	private SAPServiceComponent findServiceComponent() {
		// Returns null when the model holds nothing under the logical id, which
		// findTransportTemplate reports as a missing association.
		return (SAPServiceComponent) m_project.getApplicationModel().getEditableResource(getLogicalComponentId());
	}
}

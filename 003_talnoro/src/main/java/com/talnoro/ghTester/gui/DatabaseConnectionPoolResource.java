/*
 * Holds one project database connection-pool resource: a trimmed name plus a
 * ProjectDBConnectionPoolParameters object that carries all connection, stub, filter, timestamp,
 * DPS and proxy settings. saveResourceState writes the name and the parameters into one Config,
 * and restoreResourceState reads both back from it. While the resource is being edited,
 * setParameters copies values into the object it already holds. getDisplayDescription builds a
 * one-line label from the driver's database type, the name, the URL and the user. It offers no MEP
 * or process properties, and populateAction adds nothing to an action.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.config.Config;
import com.talnoro.ghTester.component.model.AbstractRecordable;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.dbconnectionpool.DatabaseConnectionPoolEditor;
import com.talnoro.ghTester.project.ProjectDBConnectionPoolParameters;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEventProperties;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.utils.throwable.GHException;

import org.apache.commons.lang.StringUtils;

public class DatabaseConnectionPoolResource extends AbstractRecordable implements EditableResourceDescriptor, ComponentResource {
	/**
	 * Config key under which the resource name is stored; save and restore must use the same key
	 * so the name survives a round trip.
	 */
	private static final String TRANSPORT_NAME = "transportName";

	/**
	 * The globally registered identifier for this transport type
	 */
	public static final String TEMPLATE_TYPE = "database_connection_resource";


	/**
	 * Starts empty; a blank name makes getDisplayDescription leave out the "(name)" part.
	 */
	private String m_name = "";

	/**
	 * Parameters containing the connection configuration for this transport
	 */
	private ProjectDBConnectionPoolParameters m_parameters;


	public DatabaseConnectionPoolResource(Project project) {
		super(project);
		// Empty parameters ensure that getParameters, setParameters and saveResourceState have a
		// non-null object to work on before any restore.
		m_parameters = new ProjectDBConnectionPoolParameters(project, "", "", "", null, "", "");
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public EditableResource create(Project project) {
		return new DatabaseConnectionPoolResource(project);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		// A missing key gives an empty name, not null.
		m_name = config.getString(TRANSPORT_NAME, "");

		try {
			// Replaces the whole parameters object from the same Config that holds the name.
			// Password decoding failures are turned into unchecked exceptions, so restore declares
			// nothing.
			m_parameters = new ProjectDBConnectionPoolParameters(getProject(), config);
		} catch (InvalidPasswordException e) {
			throw new RuntimeException("Config contains an invalid password");
		} catch (UnknownAlgorithmException e) {
			throw new RuntimeException("Password was encoded with an unknown algorithm");
		}
	}

	@Override
	public void saveResourceState(Config config) {
		config.set(TRANSPORT_NAME, m_name);
		// The parameters write their own keys into the same Config as the name; restore reads them
		// back through the Config-based constructor.
		m_parameters.saveState(config);
	}

    @Override
	public ResourceViewer<?> getResourceViewer() {
       // Each call builds a new editor bound to this resource, so edits flow back through
       // setParameters and setName.
       return new DatabaseConnectionPoolEditor(this);
    }

    @Override
	public boolean hasResourceViewer() {
        return true;
    }

	/**
	 * @return Returns the m_parameters.
	 */
	public DbConnectionPoolParameters getParameters() {
		return m_parameters;
	}

	/**
	 * @param parameters The m_parameters to set.
	 */
	public void setParameters(DbConnectionPoolParameters parameters) {
		// Copies every field into the existing object rather than swapping the reference, so the
		// project-bound parameters instance stays the same and earlier results of getParameters
		// see the new values; a field added to the parameters needs its own line here.
		m_parameters.setDriverClass(parameters.getDriverClass());
		m_parameters.setUrl(parameters.getURL());
		m_parameters.setPassword(parameters.getPassword());
		m_parameters.setUser(parameters.getUser());
		m_parameters.setSchema(parameters.getSchema());

		m_parameters.setSslSettings(parameters.getSslSettings());

		m_parameters.setUseIntegratedDB(parameters.getUseIntegratedDB());
		m_parameters.setStubUrl(parameters.getStubUrl());
		m_parameters.setStubSchema(parameters.getStubSchema());
		m_parameters.setStubSslSettings(parameters.getStubSslSettings());
		m_parameters.setStubUser(parameters.getStubUser());
		m_parameters.setStubPassword(parameters.getStubPassword());
		m_parameters.setStubMaxRowCount(parameters.getStubMaxRowCount());
		m_parameters.setStubMaxProcCallCount(parameters.getStubMaxProcCallCount());
		m_parameters.setStubMaxResultSetRowCount(parameters.getStubMaxResultSetRowCount());
		m_parameters.setStubProcLearningBehaviour(parameters.getStubProcLearningBehaviour());
		m_parameters.setMaxConnections(parameters.getMaxConnections());
		m_parameters.setStoredProceduresRetrievalEnabled(parameters.isStoredProceduresRetrievalEnabled());
		m_parameters.setSchemaFilterEnabled( parameters.isSchemaFilterEnabled() );
		m_parameters.setSchemaFilterPattern( parameters.getSchemaFilterPattern() );
		m_parameters.setUseConnectionUserName( parameters.isUseConnectionUserName() );
		m_parameters.setCatalogFilterEnabled( parameters.isCatalogFilterEnabled() );
		m_parameters.setCatalogFilterPattern( parameters.getCatalogFilterPattern() );
		m_parameters.setProcedureFilterEnabled( parameters.isProcedureFilterEnabled() );
		m_parameters.setProcedureFilterPattern( parameters.getProcedureFilterPattern() );
        m_parameters.setTimestampFormattingEnabled(parameters.isTimestampFormattingEnabled());
        m_parameters.setTimestampPrecision(parameters.getTimestampPrecision());
        m_parameters.setTimestampFormatZero(parameters.isTimestampFormatZero());
        m_parameters.setZosEnvOption(parameters.isZosEnvOption());
		m_parameters.setHostAlias(parameters.getHostAlias());
		m_parameters.setSubSysIds(parameters.getSubSysIds());
		m_parameters.setDpsOption(parameters.isDpsOption());
		m_parameters.setDpsURL(parameters.getDpsURL());
		m_parameters.setDpsUsername(parameters.getDpsUsername());
		m_parameters.setDpsPassword(parameters.getDpsPassword());
		m_parameters.setDpsSsl(parameters.getDpsSsl());
		m_parameters.setUseProxy(parameters.isUseProxy());
		m_parameters.setProxyDefinition(parameters.getProxyDefinition());
	}

	/**
	 * @param name The m_name to set.
	 */
	public void setName(String name) {
		// Trims surrounding whitespace, so "  Orders " is stored as "Orders"; a null name throws
		// NullPointerException.
		m_name = name.trim();
	}


	/**
	 * @return Returns the m_name.
	 */
	public String getName() {
		return m_name;
	}

	@Override
	public String getDisplayDescription() {
		ProjectDBConnectionPoolParameters props = m_parameters;
		String dbName = "Unknown database";
		// Looks up the driver template by driver class to get a database type label; with no match
		// the label stays "Unknown database".
		DriverTemplate t = DriverTemplate.findByDriverClass(props.getDriverClass());
		if (t != null) {
			dbName = t.getDBType();
		}

		String user = m_parameters.getUser();
		// For type T, name "Orders", URL U and user "bob" this gives "T (Orders) [U, bob]"; with a
		// blank user the ", bob" part is dropped, giving "T (Orders) [U]". The URL's host is
		// passed through IDNUtils.decodeHostWithinURI first.
		if ( StringUtils.isNotBlank( m_name ) ) {
			return String.format("%s (%s) [%s%s]",
				dbName, m_name, IDNUtils.decodeHostWithinURI( props.getURL() ),
				StringUtils.isNotBlank(user)? ", " + user : "");
		}

		// Same as above without a name: "T [U, bob]" or "T [U]".
		return String.format("%s [%s%s]", dbName, IDNUtils.decodeHostWithinURI( props.getURL() ),
		        StringUtils.isNotBlank(user)? ", " + user : "");
	}

	@Override
	public EditableMEPProperties getProperties() {
		return null;
	}

    @Override
	public EditableProcessProperties getProcessProperties() {
		return null;
	}

    @Override
	public void populateAction( ActionDefinition ad, A3MsgNode a3Node, boolean isStub, RecordingStudioEventProperties props) throws GHException {
		// Do nothing
	}
}

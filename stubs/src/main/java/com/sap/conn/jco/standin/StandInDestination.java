/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.util.Properties;
import java.util.UUID;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRecordMetaData;
import com.sap.conn.jco.JCoRepository;

/**
 * A destination to a stand-in SAP system. With jco.client.tpname set, calls go to the server
 * registered under that program ID at the system's gateway; otherwise the system runs them.
 */
public final class StandInDestination implements JCoDestination {
	private final String name;
	private final Properties properties;
	private final StandInSystem system;

	StandInDestination(String name, Properties properties, StandInSystem system) {
		this.name = name;
		this.properties = (Properties) properties.clone();
		this.system = system;
	}

	public StandInSystem getSystem() {
		return system;
	}

	@Override
	public String getDestinationName() {
		return name;
	}

	@Override
	public Properties getProperties() {
		return (Properties) properties.clone();
	}

	/** The program ID of the registered server this destination calls, or null. */
	public String getTargetProgramID() {
		String tp = properties.getProperty("jco.client.tpname");
		return tp == null || tp.trim().isEmpty() ? null : tp.trim();
	}

	@Override
	public JCoRepository getRepository() throws JCoException {
		String repositoryDestination = properties.getProperty("jco.destination.repository_destination");
		if (repositoryDestination != null && !repositoryDestination.isEmpty() && !repositoryDestination.equals(name)) {
			return JCoDestinationManager.getDestination(repositoryDestination).getRepository();
		}
		return new Repository(system);
	}

	@Override
	public void ping() throws JCoException {
		if (getTargetProgramID() != null && system.servers(getTargetProgramID()).isEmpty()) {
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "program " + getTargetProgramID() + " is not registered at " + system.host);
		}
	}

	@Override
	public String createTID() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
	}

	@Override
	public void confirmTID(String tid) {
		for (StandInServer server : system.servers(getTargetProgramID())) {
			server.confirm(tid);
		}
	}

	@Override
	public JCoDestination createCustomDestination() {
		return new StandInDestination(name, properties, system);
	}

	void call(StandInFunction function, String tid, String queue) throws JCoException {
		String program = getTargetProgramID();
		if (program == null) {
			system.run(function, tid, queue);
			return;
		}
		for (StandInServer server : system.servers(program)) {
			server.call(function, tid, queue);
			return;
		}
		throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "program " + program + " is not registered at " + system.host);
	}

	@Override
	public String toString() {
		return name + "@" + system.host;
	}

	/** The definitions of a stand-in system. */
	static final class Repository implements JCoRepository {
		private final StandInSystem system;

		Repository(StandInSystem system) {
			this.system = system;
		}

		@Override
		public String getName() {
			return system.host;
		}

		@Override
		public JCoFunctionTemplate getFunctionTemplate(String functionName) {
			return system.functions.get(functionName.toUpperCase());
		}

		@Override
		public JCoFunction getFunction(String functionName) {
			JCoFunctionTemplate t = getFunctionTemplate(functionName);
			return t == null ? null : t.getFunction();
		}

		@Override
		public JCoRecordMetaData getStructureDefinition(String structureName) {
			return system.getStructure(structureName);
		}
	}
}

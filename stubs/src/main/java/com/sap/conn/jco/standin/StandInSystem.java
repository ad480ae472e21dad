/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.server.JCoServerFunctionHandler;

/**
 * One SAP system of the stand-in: its functions, structures and IDoc types, the servers
 * registered at its gateway, the transactions it has run and the IDocs it has received.
 */
public final class StandInSystem {
	final String host;
	final Map<String, StandInMetaData> structures = new LinkedHashMap<>();
	final Map<String, StandInFunctionTemplate> functions = new LinkedHashMap<>();
	final List<Element> idocTypes = new ArrayList<>();
	final List<StandInServer> servers = new CopyOnWriteArrayList<>();
	private final Set<String> executedTids = ConcurrentHashMap.newKeySet();
	private final List<StandInIDocMonitor.Received> receivedIDocs = new CopyOnWriteArrayList<>();
	/** The name of the IDoc monitor function of the settings, or null. */
	String idocMonitorFunction;

	StandInSystem(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	/** The IDoc type definitions of the settings, for the IDoc repository. */
	public List<Element> getIDocTypeDefinitions() {
		return idocTypes;
	}

	public StandInMetaData getStructure(String name) {
		return structures.get(name.toUpperCase());
	}

	/** The started servers at this system's gateway, of a program ID (any when null). */
	public List<StandInServer> servers(String programId) {
		List<StandInServer> found = new ArrayList<>();
		for (StandInServer s : servers) {
			if (s.isRunning() && (programId == null || programId.equalsIgnoreCase(s.getProgramID()))) {
				found.add(s);
			}
		}
		return found;
	}

	/** The IDocs this system has received, oldest first. */
	List<StandInIDocMonitor.Received> getReceivedIDocs() {
		return new ArrayList<>(receivedIDocs);
	}

	/** Keeps an IDoc that this system has received, under the next IDoc number of the system. */
	public synchronized void received(IDocDocument idoc) {
		receivedIDocs.add(new StandInIDocMonitor.Received(String.format("%016d", receivedIDocs.size() + 1), new Date(), idoc));
	}

	/** Runs a function on this system: a transaction runs once per TID. */
	void run(StandInFunction function, String tid, String queue) throws JCoException {
		if (tid != null && !executedTids.add(tid)) {
			return;
		}
		StandInFunctionTemplate t = function.template;
		if (StandInTables.run(this, function) || StandInFunctionSearch.run(this, function) || StandInIDocMonitor.run(this, function)) {
			return;
		}
		if (t.handlerClass != null && !t.handlerClass.isEmpty()) {
			JCoServerFunctionHandler handler = handler(t.handlerClass);
			try {
				handler.handleRequest(new StandInServerContext(null, t.name, tid, queue), function);
			} catch (AbapException e) {
				if (tid != null) {
					executedTids.remove(tid);
				}
				throw e;
			}
		}
		for (String[] copy : t.copies) {
			copy(function, copy[0], copy[1]);
		}
	}

	private static void copy(StandInFunction f, String from, String to) throws JCoException {
		StandInRecord source = owner(f, from);
		StandInRecord target = owner(f, to);
		if (source == null || target == null) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "copy " + from + " to " + to + " names no parameter of " + f.getName());
		}
		Object value = source.getValue(from);
		if (value instanceof JCoTable) {
			((StandInTable) value).firstRow();
		}
		target.setValue(to, value);
	}

	private static StandInRecord owner(StandInFunction f, String name) {
		for (StandInRecord r : new StandInRecord[] { f.imports, f.changing, f.tables, f.exports }) {
			if (r.metaData.hasField(name)) {
				return r;
			}
		}
		return null;
	}

	private final Map<String, JCoServerFunctionHandler> handlers = new ConcurrentHashMap<>();

	private JCoServerFunctionHandler handler(String className) throws JCoException {
		JCoServerFunctionHandler h = handlers.get(className);
		if (h == null) {
			try {
				Class<?> c;
				try {
					c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
				} catch (ClassNotFoundException | NullPointerException e) {
					c = Class.forName(className);
				}
				Constructor<?> ctor = c.getDeclaredConstructor();
				ctor.setAccessible(true);
				h = (JCoServerFunctionHandler) ctor.newInstance();
				handlers.put(className, h);
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Handler " + className + " cannot be made: " + e);
			}
		}
		return h;
	}
}

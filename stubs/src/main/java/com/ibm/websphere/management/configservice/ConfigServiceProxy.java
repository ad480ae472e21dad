/*
 * Stand-in for the WebSphere admin client's ConfigServiceProxy (not served by any registry).
 * Keeps a server's configuration in memory: typed configuration objects with attributes and
 * contained objects. Each Session works on its own copy, which save() makes the server's and
 * discard() drops.
 */
package com.ibm.websphere.management.configservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

public class ConfigServiceProxy {
	private static final String ID = "_Websphere_Config_Data_Id";
	private static final String TYPE = "_Websphere_Config_Data_Type";
	private static final String DISPLAY_NAME = "_Websphere_Config_Data_Display_Name";
	private static final Map<String, Map<String, ConfigObject>> SERVERS = new HashMap<>();
	private static final AtomicLong IDS = new AtomicLong();

	private final Map<String, ConfigObject> saved;
	private final Map<Session, Map<String, ConfigObject>> workspaces = new HashMap<>();

	public ConfigServiceProxy(AdminClient client) throws ConnectorException {
		synchronized (SERVERS) {
			saved = SERVERS.computeIfAbsent(client.toString(), k -> {
				Map<String, ConfigObject> root = new LinkedHashMap<>();
				ConfigObject cell = new ConfigObject("Cell", null);
				root.put(cell.id, cell);
				return root;
			});
		}
	}

	public synchronized ObjectName[] resolve(Session session, String containmentPath) throws ConfigServiceException {
		// Only the type in the last step is used, and every name in the path is ignored. So
		// "Cell=:Node=n:DataSource=" gives every DataSource in the session's copy, not only those
		// under node n as it would in WebSphere.
		return select(workspace(session), null, lastType(containmentPath));
	}

	public synchronized ObjectName[] resolve(Session session, ObjectName scope, String type) throws ConfigServiceException {
		return select(workspace(session), find(session, scope).id, lastType(type));
	}

	public synchronized Object getAttribute(Session session, ObjectName parent, String name) throws ConfigServiceException {
		ConfigObject o = find(session, parent);
		if (o.attributes.containsKey(name)) {
			return o.attributes.get(name);
		}
		List<AttributeList> children = new ArrayList<>();
		for (ConfigObject c : workspace(session).values()) {
			if (o.id.equals(c.parent) && name.equals(c.containedIn)) {
				children.add(c.toAttributes());
			}
		}
		return children;
	}

	public synchronized AttributeList getAttributes(Session session, ObjectName parent, String[] names, boolean all) throws ConfigServiceException {
		AttributeList list = new AttributeList();
		for (String name : names) {
			list.add(new Attribute(name, getAttribute(session, parent, name)));
		}
		return list;
	}

	public synchronized void setAttributes(Session session, ObjectName target, AttributeList attributes) throws ConfigServiceException {
		find(session, target).set(attributes);
	}

	public synchronized ObjectName[] queryTemplates(Session session, String type) throws ConfigServiceException {
		// Whatever the type, this makes one new template and stores it nowhere, unlike WebSphere,
		// which lists the templates held in the server's configuration.
		return new ObjectName[] { name(new ConfigObject(type, null)) };
	}

	public synchronized ObjectName createConfigDataByTemplate(Session session, ObjectName parent, String attribute, AttributeList attributes, ObjectName template) throws ConfigServiceException {
		// Only the template's type key is read, so the new object holds just the given attributes,
		// whereas WebSphere starts it from the template's settings.
		return createConfigData(session, parent, attribute, template.getKeyProperty(TYPE), attributes);
	}

	public synchronized ObjectName createConfigData(Session session, ObjectName parent, String attribute, String type, AttributeList attributes) throws ConfigServiceException {
		ConfigObject o = new ConfigObject(type, find(session, parent).id);
		o.containedIn = attribute;
		o.set(attributes);
		workspace(session).put(o.id, o);
		return name(o);
	}

	public synchronized void deleteConfigData(Session session, ObjectName target) throws ConfigServiceException {
		Map<String, ConfigObject> ws = workspace(session);
		List<String> doomed = new ArrayList<>(List.of(find(session, target).id));
		for (int i = 0; i < doomed.size(); i++) {
			for (ConfigObject c : ws.values()) {
				if (doomed.get(i).equals(c.parent)) {
					doomed.add(c.id);
				}
			}
		}
		ws.keySet().removeAll(doomed);
	}

	public synchronized void save(Session session, boolean overwrite) throws ConfigServiceException {
		Map<String, ConfigObject> ws = workspaces.remove(session);
		if (ws != null) {
			synchronized (SERVERS) {
				saved.clear();
				saved.putAll(ws);
			}
		}
	}

	public synchronized void discard(Session session) throws ConfigServiceException {
		workspaces.remove(session);
	}

	private Map<String, ConfigObject> workspace(Session session) throws ConfigServiceException {
		if (session == null) {
			throw new ConfigServiceException("No session");
		}
		return workspaces.computeIfAbsent(session, s -> {
			Map<String, ConfigObject> copy = new LinkedHashMap<>();
			synchronized (SERVERS) {
				saved.values().forEach(o -> copy.put(o.id, o.copy()));
			}
			return copy;
		});
	}

	private ConfigObject find(Session session, ObjectName name) throws ConfigServiceException {
		ConfigObject o = name == null ? null : workspace(session).get(name.getKeyProperty(ID));
		if (o == null) {
			throw new ConfigServiceException("No such configuration object: " + name);
		}
		return o;
	}

	/** Objects of the given type, below the given ancestor (anywhere when it is null). */
	private static ObjectName[] select(Map<String, ConfigObject> ws, String ancestor, String type) throws ConfigServiceException {
		List<ObjectName> found = new ArrayList<>();
		for (ConfigObject o : ws.values()) {
			if (o.type.equals(type) && (ancestor == null || below(ws, o, ancestor))) {
				found.add(name(o));
			}
		}
		return found.toArray(new ObjectName[0]);
	}

	private static boolean below(Map<String, ConfigObject> ws, ConfigObject o, String ancestor) {
		for (String p = o.parent; p != null; p = ws.containsKey(p) ? ws.get(p).parent : null) {
			if (p.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** "Cell=:Node=n:DataSource=" and "DataSource" both name the type DataSource. */
	private static String lastType(String path) {
		String[] steps = path.split(":");
		String last = steps[steps.length - 1];
		int eq = last.indexOf('=');
		return eq < 0 ? last : last.substring(0, eq);
	}

	private static ObjectName name(ConfigObject o) throws ConfigServiceException {
		try {
			Object display = o.attributes.get("name");
			return new ObjectName("WebSphere:" + TYPE + "=" + o.type + "," + ID + "=" + o.id + "," + DISPLAY_NAME + "="
					+ ObjectName.quote(display == null ? "" : display.toString()));
		} catch (MalformedObjectNameException e) {
			throw new ConfigServiceException(e.getMessage());
		}
	}

	private static final class ConfigObject {
		final String type;
		final String id;
		final String parent;
		String containedIn;
		final Map<String, Object> attributes = new LinkedHashMap<>();

		ConfigObject(String type, String parent) {
			this(type, parent, type + "_" + IDS.incrementAndGet());
		}

		private ConfigObject(String type, String parent, String id) {
			this.type = type;
			this.parent = parent;
			this.id = id;
		}

		void set(AttributeList list) {
			for (Attribute a : list.asList()) {
				attributes.put(a.getName(), a.getValue());
			}
		}

		AttributeList toAttributes() {
			AttributeList list = new AttributeList();
			attributes.forEach((k, v) -> list.add(new Attribute(k, v)));
			return list;
		}

		ConfigObject copy() {
			ConfigObject c = new ConfigObject(type, parent, id);
			c.containedIn = containedIn;
			c.attributes.putAll(attributes);
			return c;
		}
	}
}

/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;

/**
 * The SAP stand-in of this machine: the SAP systems that destinations and servers connect to,
 * read from the settings file named by the system property {@value #SETTINGS_PROPERTY}
 * (or given to {@link #configure(File)}). The file looks like this:
 *
 * <pre>
 * &lt;sap-standin&gt;
 *   &lt;system host="sap1"&gt;                      host matches jco.client.ashost / jco.server.gwhost; "*" any
 *     &lt;structure name="ADDR"&gt;&lt;field name="CITY" type="CHAR" length="40"/&gt;&lt;/structure&gt;
 *     &lt;function name="Z_ECHO"&gt;
 *       &lt;import name="TEXT" type="CHAR" length="80" optional="true" default=""/&gt;
 *       &lt;export name="ECHO" type="CHAR" length="80"/&gt;
 *       &lt;table name="LINES" structure="ADDR"/&gt;         (import/export/changing also take structure=)
 *       &lt;exception key="NOT_FOUND"/&gt;
 *       &lt;copy from="TEXT" to="ECHO"/&gt;                 behaviour: copy a value (tables too)
 *       &lt;handler class="com.example.Handler"/&gt;        behaviour: a JCoServerFunctionHandler
 *     &lt;/function&gt;
 *     &lt;idoc type="MATMAS05" extension="" message="MATMAS"&gt;
 *       &lt;segment name="E1MARAM" definition="E2MARAM005" min="1" max="1"&gt;
 *         &lt;field name="MATNR" type="CHAR" length="18"/&gt; &lt;segment .../&gt;
 *       &lt;/segment&gt;
 *     &lt;/idoc&gt;
 *     &lt;idoc-monitor function="Z_IDOC_MONITOR"/&gt;          the IDoc monitor function, over the IDocs received
 *   &lt;/system&gt;
 * &lt;/sap-standin&gt;
 * </pre>
 */
public final class SapStandIn {
	public static final String SETTINGS_PROPERTY = "sap.standin.settings";
	private static final Map<String, StandInSystem> SYSTEMS = new LinkedHashMap<>();
	private static File loaded;

	private SapStandIn() {
	}

	/** Reads the SAP systems from a settings file, replacing those read before. */
	public static synchronized void configure(File settings) throws JCoException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(settings).getDocumentElement();
			SYSTEMS.clear();
			for (Element system : children(root, "system")) {
				StandInSystem s = new StandInSystem(system.getAttribute("host"));
				for (Element structure : children(system, "structure")) {
					s.structures.put(structure.getAttribute("name").toUpperCase(), null);
				}
				for (Element structure : children(system, "structure")) {
					s.structures.put(structure.getAttribute("name").toUpperCase(),
							new StandInMetaData(structure.getAttribute("name"), fields(s, structure, "field")));
				}
				for (Element function : children(system, "function")) {
					List<String> exceptions = new ArrayList<>();
					children(function, "exception").forEach(e -> exceptions.add(e.getAttribute("key")));
					Element handler = children(function, "handler").stream().findFirst().orElse(null);
					String name = function.getAttribute("name").toUpperCase();
					StandInFunctionTemplate t = new StandInFunctionTemplate(s, name, new StandInMetaData("IMPORT", fields(s, function, "import")),
							new StandInMetaData("EXPORT", fields(s, function, "export")), new StandInMetaData("CHANGING", fields(s, function, "changing")),
							new StandInMetaData("TABLES", fields(s, function, "table")), exceptions, handler == null ? null : handler.getAttribute("class"));
					children(function, "copy").forEach(c -> t.copies.add(new String[] { c.getAttribute("from"), c.getAttribute("to") }));
					s.functions.put(name, t);
				}
				s.idocTypes.addAll(children(system, "idoc"));
				StandInTables.declare(s);
				StandInFunctionSearch.declare(s);
				Element monitor = children(system, "idoc-monitor").stream().findFirst().orElse(null);
				StandInIDocMonitor.declare(s, monitor == null ? null : monitor.getAttribute("function").toUpperCase());
				SYSTEMS.put(s.host.toLowerCase(), s);
			}
			loaded = settings;
		} catch (JCoException e) {
			throw e;
		} catch (Exception e) {
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Cannot read SAP stand-in settings " + settings + ": " + e.getMessage());
		}
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static List<Field> fields(StandInSystem s, Element parent, String tag) throws JCoException {
		List<Field> fields = new ArrayList<>();
		for (Element e : children(parent, tag)) {
			String structure = e.getAttribute("structure");
			int type;
			if (tag.equals("table")) {
				type = JCoMetaData.TYPE_TABLE;
			} else if (!structure.isEmpty() && e.getAttribute("type").isEmpty()) {
				type = JCoMetaData.TYPE_STRUCTURE;
			} else {
				type = Field.typeOf(e.getAttribute("type").isEmpty() ? "CHAR" : e.getAttribute("type"));
			}
			StandInMetaData record = null;
			if (type == JCoMetaData.TYPE_TABLE || type == JCoMetaData.TYPE_STRUCTURE) {
				record = s.structures.get(structure.toUpperCase());
				if (record == null) {
					throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "Structure " + structure + " of " + e.getAttribute("name") + " is not defined before use");
				}
			}
			String length = e.getAttribute("length");
			String decimals = e.getAttribute("decimals");
			fields.add(new Field(e.getAttribute("name").toUpperCase(), type, length.isEmpty() ? 0 : Integer.parseInt(length),
					decimals.isEmpty() ? 0 : Integer.parseInt(decimals), e.getAttribute("description"),
					e.hasAttribute("default") ? e.getAttribute("default") : null, !"false".equals(e.getAttribute("optional")), record));
		}
		return fields;
	}

	/** The SAP system at a host: the one named in the settings, else one declared for any host ("*"). */
	public static synchronized StandInSystem system(String host) throws JCoException {
		String file = System.getProperty(SETTINGS_PROPERTY);
		if (file != null && (loaded == null || !loaded.equals(new File(file)))) {
			configure(new File(file));
		}
		StandInSystem s = SYSTEMS.get(host == null ? "" : host.toLowerCase());
		if (s == null) {
			s = SYSTEMS.get("*");
		}
		if (s == null) {
			throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "partner '" + host + "' not reached: no SAP system of the stand-in is at this host"
					+ (loaded == null ? " (no settings: set the system property " + SETTINGS_PROPERTY + ")" : ""));
		}
		return s;
	}

	/** A destination to the SAP system that its properties name. */
	public static JCoDestination destination(String name, Properties properties) throws JCoException {
		String host = properties.getProperty("jco.client.ashost");
		if (host == null || host.isEmpty()) {
			host = properties.getProperty("jco.client.mshost");
		}
		if (host == null || host.isEmpty()) {
			host = properties.getProperty("jco.client.gwhost");
		}
		return new StandInDestination(name, properties, system(host));
	}
}

/*
 * Part of the SAP stand-in of this machine (replaces SAP JCo, which only SAP distributes and no
 * registry serves): a small working JCo whose SAP system is defined by a settings file.
 */
package com.sap.conn.jco.standin;

import org.w3c.dom.Element;

import com.sap.conn.idoc.rt.BasicIDocRepository;
import com.sap.conn.idoc.rt.DefaultIDocSegmentMetaData;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;

/** The IDoc types of a stand-in SAP system, read from its settings. */
public final class StandInIDocRepository extends BasicIDocRepository {

	public StandInIDocRepository(StandInSystem system) throws JCoException {
		super(system.getHost());
		for (Element idoc : system.getIDocTypeDefinitions()) {
			String type = idoc.getAttribute("type");
			String extension = idoc.getAttribute("extension");
			String release = idoc.getAttribute("release");
			DefaultIDocSegmentMetaData root = new DefaultIDocSegmentMetaData(type, extension, release, release, "ROOT", "ROOT", 0, type, null);
			for (Element segment : SapStandIn.children(idoc, "segment")) {
				root.addChild(segment(type, extension, release, segment, 1));
			}
			root.lock();
			addSegmentMetaDataToCache(root);
		}
	}

	private static DefaultIDocSegmentMetaData segment(String type, String extension, String release, Element e, int level) throws JCoException {
		String name = e.getAttribute("name");
		String definition = e.getAttribute("definition").isEmpty() ? name : e.getAttribute("definition");
		DefaultIDocSegmentMetaData md = new DefaultIDocSegmentMetaData(type, extension, release, release, name, definition, level,
				e.getAttribute("description"), null) {
			{
				for (Element f : SapStandIn.children(e, "field")) {
					String length = f.getAttribute("length");
					m_recordMetaData.add(f.getAttribute("name").toUpperCase(), f.getAttribute("type").isEmpty() ? JCoMetaData.TYPE_CHAR : Field.typeOf(f.getAttribute("type")),
							length.isEmpty() ? 0 : Integer.parseInt(length), -1, 0, -1, 0, f.getAttribute("description"), null, null);
				}
			}
		};
		String min = e.getAttribute("min");
		String max = e.getAttribute("max");
		md.setOccurrence(min.isEmpty() ? 0 : Integer.parseInt(min), max.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(max));
		for (Element child : SapStandIn.children(e, "segment")) {
			md.addChild(segment(type, extension, release, child, level + 1));
		}
		md.lock();
		return md;
	}
}

/*
 * Stand-in for SAP JCo IDoc support (distributed only by SAP, not served by any registry): part
 * of a small working JCo over the SAP stand-in of this machine.
 */
package com.sap.conn.idoc.rt;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocParseException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocXMLProcessor;
import com.sap.conn.idoc.jco.JCoIDocDocument;

/**
 * IDoc-XML: an element named after the IDoc type holding one IDOC element (BEGIN="1") per IDoc;
 * in it the control record EDI_DC40 and the segments, each SEGMENT="1", with one element per
 * field value.
 */
public class DefaultIDocXMLProcessor implements IDocXMLProcessor {
	private final IDocFactory factory;

	public DefaultIDocXMLProcessor(IDocFactory factory) {
		this.factory = factory;
	}

	@Override
	public String render(IDocDocument document) {
		return render(document, RENDER_DEFAULT);
	}

	@Override
	public String render(IDocDocument document, int options) {
		StringBuilder xml = new StringBuilder();
		String root = rootName(document.getIDocType(), document.getIDocTypeExtension());
		open(xml, root, null, 0, options);
		renderIDoc(xml, document, options);
		close(xml, root, 0, options);
		return xml.toString();
	}

	@Override
	public String render(IDocDocumentList list, int options) {
		StringBuilder xml = new StringBuilder();
		String root = rootName(list.getIDocType(), list.getIDocTypeExtension());
		open(xml, root, null, 0, options);
		for (IDocDocument d : list.toArray()) {
			renderIDoc(xml, d, options);
		}
		close(xml, root, 0, options);
		return xml.toString();
	}

	private static String rootName(String type, String extension) {
		return extension == null || extension.isEmpty() ? type : extension;
	}

	private void renderIDoc(StringBuilder xml, IDocDocument d, int options) {
		open(xml, "IDOC", "BEGIN", 1, options);
		open(xml, "EDI_DC40", "SEGMENT", 2, options);
		if (d instanceof JCoIDocDocument) {
			JCoIDocDocument doc = (JCoIDocDocument) d;
			for (int i = 0; i < doc.getFieldCount(); i++) {
				String name = doc.getFieldMetaData(i).getFieldName();
				try {
					field(xml, name, doc.getValue(name), 3, options);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		close(xml, "EDI_DC40", 2, options);
		for (IDocSegment s : d.getRootSegment().getChildren()) {
			renderSegment(xml, s, 2, options);
		}
		close(xml, "IDOC", 1, options);
	}

	private void renderSegment(StringBuilder xml, IDocSegment s, int depth, int options) {
		open(xml, s.getType(), "SEGMENT", depth, options);
		for (int i = 0; i < s.getNumFields(); i++) {
			try {
				field(xml, s.getName(i), (String) s.getValue(i), depth + 1, options);
			} catch (com.sap.conn.idoc.IDocConversionException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		for (IDocSegment c : s.getChildren()) {
			renderSegment(xml, c, depth + 1, options);
		}
		close(xml, s.getType(), depth, options);
	}

	private static void field(StringBuilder xml, String name, String value, int depth, int options) {
		if (value == null || value.isEmpty()) {
			if ((options & RENDER_EMPTY_TAGS) != 0) {
				indent(xml, depth, options).append('<').append(name).append("/>");
			}
			return;
		}
		indent(xml, depth, options).append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static void open(StringBuilder xml, String name, String flag, int depth, int options) {
		indent(xml, depth, options).append('<').append(name);
		if (flag != null) {
			xml.append(' ').append(flag).append("=\"1\"");
		}
		xml.append('>');
	}

	private static void close(StringBuilder xml, String name, int depth, int options) {
		indent(xml, depth, options).append("</").append(name).append('>');
	}

	private static StringBuilder indent(StringBuilder xml, int depth, int options) {
		if ((options & RENDER_WITH_TABS_AND_CRLF) != 0) {
			if (xml.length() > 0) {
				xml.append("\r\n");
			}
			xml.append("\t".repeat(depth));
		}
		return xml;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public IDocDocumentList parse(IDocRepository repository, String xml) throws IDocParseException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			IDocDocumentList list = null;
			for (Element idoc : elements(root)) {
				if (!idoc.getTagName().equals("IDOC")) {
					throw new IDocParseException("Expected IDOC but found " + idoc.getTagName());
				}
				Element control = null;
				for (Element e : elements(idoc)) {
					if (e.getTagName().equals("EDI_DC40")) {
						control = e;
					}
				}
				String type = control == null ? null : text(control, "IDOCTYP");
				String extension = control == null ? null : text(control, "CIMTYP");
				if (type == null || type.isEmpty()) {
					type = root.getTagName();
				}
				if (list == null) {
					list = factory.createIDocDocumentList(repository, type, extension == null ? "" : extension);
				}
				IDocDocument d = factory.createIDocDocument(repository, type, extension == null ? "" : extension);
				for (Element e : elements(idoc)) {
					if (e == control) {
						for (Element f : elements(e)) {
							d.setValue(f.getTagName(), f.getTextContent());
						}
					} else {
						parseSegment(d.getRootSegment(), e);
					}
				}
				list.add(d);
			}
			if (list == null) {
				list = factory.createIDocDocumentList(repository, root.getTagName());
			}
			return list;
		} catch (IDocParseException e) {
			throw e;
		} catch (Exception e) {
			throw new IDocParseException("Cannot parse IDoc-XML: " + e.getMessage());
		}
	}

	private static void parseSegment(IDocSegment parent, Element element) throws Exception {
		IDocSegment segment = parent.addChild(element.getTagName());
		for (Element e : elements(element)) {
			if (e.hasAttribute("SEGMENT")) {
				parseSegment(segment, e);
			} else {
				segment.setValue(e.getTagName(), e.getTextContent());
			}
		}
	}

	private static String text(Element parent, String name) {
		for (Element e : elements(parent)) {
			if (e.getTagName().equals(name)) {
				return e.getTextContent().trim();
			}
		}
		return null;
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}

package com.talnoro.interactiveguides;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads guide files. A guide is an XML file:
 *
 * <pre>
 * &lt;guide id="..." name="..." category="A/B"&gt;
 *   &lt;step title="..." target="accessible.name"&gt;text or HTML&lt;/step&gt;
 * &lt;/guide&gt;
 * </pre>
 *
 * A step's target, when given, is the name of the guide accessible that the step performs.
 */
public final class GuideReferenceFactory {

	/** A guide file that can't be read, or that lacks what a guide needs. */
	public static class InvalidGuideException extends Exception {

		private static final long serialVersionUID = 1L;

		public InvalidGuideException(String message) {
			super(message);
		}

		public InvalidGuideException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private GuideReferenceFactory() {
	}

	public static GuideReference create(File file) throws InvalidGuideException {
		Element root = readGuide(file);
		String id = root.getAttribute("id");
		String name = root.getAttribute("name");
		if (id.isEmpty() || name.isEmpty()) {
			throw new InvalidGuideException(file + ": a guide needs an id and a name");
		}
		String category = root.getAttribute("category");
		return new GuideReference(id, name, category, file);
	}

	/** The root element of the guide file. */
	static Element readGuide(File file) throws InvalidGuideException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
			if (!"guide".equals(root.getTagName())) {
				throw new InvalidGuideException(file + ": not a guide");
			}
			return root;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new InvalidGuideException(file + ": " + e.getMessage(), e);
		}
	}
}

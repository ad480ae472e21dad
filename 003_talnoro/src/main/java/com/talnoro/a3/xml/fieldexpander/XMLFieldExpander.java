package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.type.NativeTypes;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Expands a field that holds an XML document into its nodes: an element becomes a message node of
 * meta type {@link #ELEMENT} named by its qualified name, its attributes (namespace declarations
 * included) children of meta type {@link #ATTRIBUTE}, and its text children of meta type
 * {@link #TEXT}. Collapsing writes the nodes back as XML.
 */
public class XMLFieldExpander extends AbstractFieldExpander {

	public static final String ELEMENT = "xml.Element";
	public static final String ATTRIBUTE = "xml.Attribute";
	public static final String TEXT = "xml.Text";

	private static final String XML_META_TYPE_PREFIX = "xml.";

	public XMLFieldExpander(final FieldExpanderProperties properties) {
		super(properties);
	}

	/** @return true for the meta type of a node that an XML expansion made */
	public static boolean isXMLNode(final String metaType) {
		return metaType != null && metaType.startsWith(XML_META_TYPE_PREFIX);
	}

	/**
	 * @return the namespace that a declaration of the prefix with that value names: the XML
	 *         namespace for the prefix "xml", which needs no declaration, else the value itself
	 */
	public static String getNamespaceUri(final String prefix, final String value) {
		if ("xml".equals(prefix)) {
			return XMLConstants.XML_NS_URI;
		}
		return value;
	}

	/** The namespace that a namespace declaration node (its value) gives the prefix. */
	public static String getNamespaceUri(final String prefix, final MessageFieldNode declaration) {
		final Object value = declaration == null ? null : declaration.getValue();
		return getNamespaceUri(prefix, value == null ? null : String.valueOf(value));
	}

	@Override
	protected void doExpandField(final MessageFieldNode node, final ExpandSettings settings) throws Exception {
		final Object value = node.getValue();
		final String text = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8)
				: value == null ? "" : String.valueOf(value);
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		final Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
		node.addChild(X_element(root));
	}

	private static MessageFieldNode X_element(final Element element) {
		final MessageFieldNode node = MessageFieldNodes.create(element.getTagName(), NativeTypes.MESSAGE.getInstance());
		node.setMetaType(ELEMENT);
		final NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			final Attr attribute = (Attr) attributes.item(i);
			final MessageFieldNode child = MessageFieldNodes.create(attribute.getName(), attribute.getValue(),
					NativeTypes.STRING.getInstance());
			child.setMetaType(ATTRIBUTE);
			node.addChild(child);
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				node.addChild(X_element((Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (!child.getNodeValue().trim().isEmpty()) {
					final MessageFieldNode text = MessageFieldNodes.create("#text", child.getNodeValue(), NativeTypes.STRING.getInstance());
					text.setMetaType(TEXT);
					node.addChild(text);
				}
			}
		}
		return node;
	}

	@Override
	protected Result collapse(final MessageFieldNode node, final CollapseSettings settings) throws Exception {
		final StringBuilder sb = new StringBuilder();
		for (final MessageFieldNode child : node.getChildren()) {
			if (ELEMENT.equals(child.getMetaType())) {
				X_write(child, settings.isGetValue(), sb);
			}
		}
		return sb.length() == 0 ? fail() : success(sb.toString());
	}

	private static void X_write(final MessageFieldNode node, final boolean value, final StringBuilder sb) {
		sb.append('<').append(node.getName());
		for (final MessageFieldNode child : node.getChildren()) {
			if (ATTRIBUTE.equals(child.getMetaType())) {
				sb.append(' ').append(child.getName()).append("=\"").append(X_escape(child.getExpression(value), true)).append('"');
			}
		}
		final StringBuilder content = new StringBuilder();
		for (final MessageFieldNode child : node.getChildren()) {
			if (ELEMENT.equals(child.getMetaType())) {
				X_write(child, value, content);
			} else if (TEXT.equals(child.getMetaType())) {
				content.append(X_escape(child.getExpression(value), false));
			}
		}
		if (content.length() == 0) {
			sb.append("/>");
		} else {
			sb.append('>').append(content).append("</").append(node.getName()).append('>');
		}
	}

	private static String X_escape(final String text, final boolean attribute) {
		if (text == null) {
			return "";
		}
		final String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return attribute ? s.replace("\"", "&quot;") : s;
	}
}

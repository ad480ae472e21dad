package com.talnoro.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@link Config} tree held in memory and read from and written to XML: each node is an
 * element, its parameters are the element's attributes, its text value the element's text and
 * its children the child elements, in order.
 * <p>
 * Values are written so that they read back unchanged: line breaks and tabs in attributes become
 * character references, and characters that XML 1.0 cannot carry at all (most control
 * characters) are written as {@link #ESCAPE} followed by four hex digits ({@link #decode(String)}
 * reverses it). Parameter and node names that are not XML names are written in the
 * <code>_xHHHH_</code> form for each character that is not allowed.
 * <p>
 * Every typed getter reads through {@link #getConfigString(String, String)}, which subclasses may
 * override to transform the values read; children are always made with {@link #createNew()}, so
 * a subclass's children are of the subclass too.
 */
public class SimpleXMLConfig implements Config {

	/** The name of a node that has not been given one. */
	private static final String DEFAULT_NAME = "config";

	/** Starts the four hex digits that stand for a character XML cannot hold. */
	static final char ESCAPE = '\uE000';

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	private String m_name;
	private final Map<String, String> m_parameters = new LinkedHashMap<String, String>();
	private final List<Config> m_children = new ArrayList<Config>();
	private String m_text;
	private String m_fileName;

	public SimpleXMLConfig() {
		this(DEFAULT_NAME);
	}

	public SimpleXMLConfig(final String name) {
		m_name = name;
	}

	/**
	 * @return a new config holding the document read from the stream
	 */
	public static SimpleXMLConfig create(final InputStream stream) throws ConfigException {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.load(stream);
		return config;
	}

	// ---------------------------------------------------------------- tree

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(final String name) {
		m_name = name;
	}

	@Override
	public String getTextValue() {
		return m_text == null ? "" : m_text;
	}

	@Override
	public void setTextValue(final String text) {
		m_text = text;
	}

	@Override
	public Config createNew() {
		return new SimpleXMLConfig();
	}

	@Override
	public Config createNew(final String name) {
		final Config config = createNew();
		config.setName(name);
		return config;
	}

	@Override
	public void addChild(final Config child) {
		if (child != null) {
			m_children.add(child);
		}
	}

	@Override
	public boolean removeChild(final Config child) {
		for (final Iterator<Config> it = m_children.iterator(); it.hasNext();) {
			if (it.next() == child) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public Config getChild(final String name) {
		return getChild(name, null);
	}

	@Override
	public Config getChild(final String name, final Config defaultValue) {
		for (final Config child : m_children) {
			if (name != null && name.equals(child.getName())) {
				return child;
			}
		}
		return defaultValue;
	}

	@Override
	public List<Config> getChildren() {
		return new ArrayList<Config>(m_children);
	}

	@Override
	public List<Config> getChildrenCalled(final String name) {
		final List<Config> ret = new ArrayList<Config>();
		for (final Config child : m_children) {
			if (name != null && name.equals(child.getName())) {
				ret.add(child);
			}
		}
		return ret;
	}

	@Override
	public List<Config> getChildrenOf(final String name) {
		final Config child = getChild(name);
		return child == null ? new ArrayList<Config>() : child.getChildren();
	}

	// ---------------------------------------------------------------- parameters

	@Override
	public Map<String, String> getParameters() {
		return m_parameters;
	}

	@Override
	public boolean hasParameter(final String name) {
		return m_parameters.containsKey(name);
	}

	/**
	 * Every getter reads its value here.
	 *
	 * @return the stored value, or defaultValue when the parameter is absent
	 */
	protected String getConfigString(final String parameterName, final String defaultValue) {
		final String value = m_parameters.get(parameterName);
		return value == null ? defaultValue : value;
	}

	@Override
	public String getString(final String name) {
		return getConfigString(name, null);
	}

	@Override
	public String getString(final String name, final String defaultValue) {
		return getConfigString(name, defaultValue);
	}

	@Override
	public boolean getBoolean(final String name, final boolean defaultValue) {
		final String value = trimmed(name);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	@Override
	public int getInt(final String name, final int defaultValue) {
		final Integer value = getInteger(name, null);
		return value == null ? defaultValue : value;
	}

	@Override
	public Integer getInteger(final String name, final Integer defaultValue) {
		final String value = trimmed(name);
		if (value != null) {
			try {
				return Integer.valueOf(value);
			} catch (final NumberFormatException e) {
				// not a number: the default applies
			}
		}
		return defaultValue;
	}

	@Override
	public long getLong(final String name, final long defaultValue) {
		final String value = trimmed(name);
		if (value != null) {
			try {
				return Long.parseLong(value);
			} catch (final NumberFormatException e) {
				// not a number: the default applies
			}
		}
		return defaultValue;
	}

	@Override
	public <E extends Enum<E>> E getEnum(final Class<E> type, final String name) {
		return getEnum(type, name, null);
	}

	@Override
	public <E extends Enum<E>> E getEnum(final Class<E> type, final String name, final E defaultValue) {
		final String value = trimmed(name);
		if (value != null) {
			try {
				return Enum.valueOf(type, value);
			} catch (final IllegalArgumentException e) {
				// no such constant: the default applies
			}
		}
		return defaultValue;
	}

	private String trimmed(final String name) {
		final String value = getConfigString(name, null);
		if (value == null) {
			return null;
		}
		final String trimmed = value.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	@Override
	public void set(final String name, final String value) {
		if (value == null) {
			m_parameters.remove(name);
		} else {
			m_parameters.put(name, value);
		}
	}

	@Override
	public void set(final String name, final boolean value) {
		set(name, String.valueOf(value));
	}

	@Override
	public void set(final String name, final int value) {
		set(name, String.valueOf(value));
	}

	@Override
	public void set(final String name, final long value) {
		set(name, String.valueOf(value));
	}

	@Override
	public void set(final String name, final Integer value) {
		set(name, value == null ? null : value.toString());
	}

	@Override
	public void set(final String name, final Enum<?> value) {
		set(name, value == null ? null : value.name());
	}

	@Override
	public void setString(final String name, final String value) {
		set(name, value);
	}

	// ---------------------------------------------------------------- whole node

	@Override
	public boolean isEmpty() {
		return m_parameters.isEmpty() && m_children.isEmpty() && (m_text == null || m_text.isEmpty());
	}

	@Override
	public boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
	public void clear() {
		m_parameters.clear();
		m_children.clear();
		m_text = null;
	}

	@Override
	public void copyTo(final Config target) {
		target.setName(m_name);
		for (final Map.Entry<String, String> parameter : m_parameters.entrySet()) {
			target.set(parameter.getKey(), parameter.getValue());
		}
		if (m_text != null) {
			target.setTextValue(m_text);
		}
		for (final Config child : m_children) {
			final Config copy = target.createNew();
			child.copyTo(copy);
			target.addChild(copy);
		}
	}

	@Override
	public Config clone() {
		final Config copy = createNew();
		copyTo(copy);
		return copy;
	}

	/**
	 * Two nodes are equal when they have the same name, parameters (in any order), text and
	 * children (in order), whatever their classes.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Config)) {
			return false;
		}
		final Config config = (Config) other;
		return Objects.equals(m_name, config.getName()) && m_parameters.equals(config.getParameters())
				&& getTextValue().equals(config.getTextValue()) && m_children.equals(config.getChildren());
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_parameters, getTextValue(), m_children);
	}

	// ---------------------------------------------------------------- reading

	/**
	 * The file that {@link #reload()} reads and {@link #save()} writes.
	 */
	public void setFileName(final String fileName) {
		m_fileName = fileName;
	}

	public void reload() throws ConfigException {
		loadFromFile(m_fileName);
	}

	/**
	 * Replaces the whole content of this node, its name included, with the document read.
	 *
	 * The stream is left open (it may be an entry of a zip being read): closing it is the
	 * caller's.
	 *
	 * @throws ConfigException when the stream cannot be read or holds no well-formed XML
	 */
	public void load(final InputStream stream) throws ConfigException {
		parse(new InputSource(new FilterInputStream(stream) {
			@Override
			public void close() {
				// the SAX parser closes its input when done
			}
		}), null);
	}

	public void load(final InputSource source) throws ConfigException {
		parse(source, source.getSystemId());
	}

	/**
	 * Reads an XML document held in a string.
	 */
	public void load(final String xml) throws ConfigException {
		if (xml == null) {
			throw new ConfigException("No XML to read");
		}
		parse(new InputSource(new StringReader(xml)), null);
	}

	public void load(final File file) throws ConfigException {
		final InputStream in = open(file);
		try {
			parse(new InputSource(in), file.getPath());
		} finally {
			close(in);
		}
	}

	public void load(final URI uri) throws ConfigException {
		final InputStream in;
		try {
			in = "file".equalsIgnoreCase(uri.getScheme()) ? open(new File(uri)) : uri.toURL().openStream();
		} catch (final IOException | IllegalArgumentException e) {
			throw new ConfigException("Cannot read " + uri + ": " + e.getMessage(), e);
		}
		try {
			parse(new InputSource(in), uri.toString());
		} finally {
			close(in);
		}
	}

	public void loadFromFile(final String path) throws ConfigException {
		if (path == null) {
			throw new ConfigException("No file name to read");
		}
		load(new File(path));
	}

	public void loadFromURI(final URI uri) throws ConfigException {
		load(uri);
	}

	private static InputStream open(final File file) throws ConfigException {
		try {
			return new FileInputStream(file);
		} catch (final FileNotFoundException e) {
			throw new ConfigException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}

	private static void close(final InputStream in) {
		try {
			in.close();
		} catch (final IOException e) {
			// nothing left to read
		}
	}

	private void parse(final InputSource source, final String where) throws ConfigException {
		final TreeBuilder builder = new TreeBuilder(this);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, builder);
		} catch (final SAXException e) {
			throw new ConfigException("Malformed XML" + (where == null ? "" : " in " + where) + ": " + e.getMessage(), e);
		} catch (final IOException e) {
			throw new ConfigException("Cannot read" + (where == null ? "" : " " + where) + ": " + e.getMessage(), e);
		} catch (final ParserConfigurationException e) {
			throw new ConfigException(e.getMessage(), e);
		}
		if (!builder.isComplete()) {
			throw new ConfigException("No XML document" + (where == null ? "" : " in " + where));
		}
	}

	/**
	 * @return a SAX handler that fills this node from the element at which it starts receiving
	 *         events (that element becomes this node) down to the end of that element
	 */
	public ContentHandler createSAXDelegate() {
		return new TreeBuilder(this);
	}

	/**
	 * @return the attributes with names and values as they were before they were written by this
	 *         class (see the class comment)
	 */
	public static Attributes decode(final Attributes attributes) {
		final AttributesImpl decoded = new AttributesImpl();
		for (int i = 0; i < attributes.getLength(); i++) {
			final String name = decodeName(attributes.getQName(i));
			decoded.addAttribute(attributes.getURI(i), name, name, attributes.getType(i), decode(attributes.getValue(i)));
		}
		return decoded;
	}

	/**
	 * Reverses the escape of characters that XML cannot carry.
	 */
	public static String decode(final String value) {
		if (value == null || value.indexOf(ESCAPE) < 0) {
			return value;
		}
		final StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c == ESCAPE && i + 4 < value.length()) {
				try {
					sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16));
					i += 4;
					continue;
				} catch (final NumberFormatException e) {
					// not an escape written by this class: kept as it is
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static String decodeName(final String name) {
		if (name.indexOf("_x") < 0) {
			return name;
		}
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			if (isNameEscape(name, i)) {
				sb.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(name.charAt(i));
			}
		}
		return sb.toString();
	}

	private static boolean isNameEscape(final String name, final int i) {
		if (i + 6 >= name.length() || name.charAt(i) != '_' || name.charAt(i + 1) != 'x' || name.charAt(i + 6) != '_') {
			return false;
		}
		for (int j = i + 2; j < i + 6; j++) {
			if (Character.digit(name.charAt(j), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds nodes from SAX events: the first element fills the root node, nested elements become
	 * children made with the parent's createNew.
	 */
	private static final class TreeBuilder extends DefaultHandler {
		private final Config m_root;
		private final Deque<Config> m_nodes = new ArrayDeque<Config>();
		private final Deque<StringBuilder> m_texts = new ArrayDeque<StringBuilder>();
		private final Deque<boolean[]> m_hasChildren = new ArrayDeque<boolean[]>();
		private boolean m_complete;

		TreeBuilder(final Config root) {
			m_root = root;
		}

		boolean isComplete() {
			return m_complete;
		}

		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
			final String name = decodeName(qName);
			final Config node;
			if (m_nodes.isEmpty()) {
				node = m_root;
				node.clear();
				node.setName(name);
			} else {
				node = m_nodes.peek().createNew(name);
				m_nodes.peek().addChild(node);
				m_hasChildren.peek()[0] = true;
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				node.set(decodeName(attributes.getQName(i)), decode(attributes.getValue(i)));
			}
			m_nodes.push(node);
			m_texts.push(new StringBuilder());
			m_hasChildren.push(new boolean[1]);
		}

		@Override
		public void characters(final char[] ch, final int start, final int length) {
			if (!m_texts.isEmpty()) {
				m_texts.peek().append(ch, start, length);
			}
		}

		@Override
		public void endElement(final String uri, final String localName, final String qName) {
			final Config node = m_nodes.pop();
			final String text = m_texts.pop().toString();
			final boolean hasChildren = m_hasChildren.pop()[0];
			// Between child elements, whitespace only is layout, not a value.
			if (!text.isEmpty() && !(hasChildren && text.trim().isEmpty())) {
				node.setTextValue(decode(text));
			}
			if (m_nodes.isEmpty()) {
				m_complete = true;
			}
		}
	}

	// ---------------------------------------------------------------- writing

	public void save() throws IOException {
		if (m_fileName == null) {
			throw new IOException("No file name to save to");
		}
		saveToFile(m_fileName);
	}

	public void save(final File file) throws IOException {
		final File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			saveToStream(out);
		}
	}

	public void saveToFile(final String path) throws IOException {
		save(new File(path));
	}

	/**
	 * @throws ConfigException when the document cannot be written there
	 */
	public void saveToURI(final URI uri) throws ConfigException {
		try {
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				save(new File(uri));
			} else {
				final java.net.URLConnection connection = uri.toURL().openConnection();
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					saveToStream(out);
				}
				if (connection instanceof java.net.HttpURLConnection) {
					// the request is only sent, and its status checked, when the response is read
					connection.getInputStream().close();
				}
			}
		} catch (final IOException | IllegalArgumentException e) {
			throw new ConfigException("Cannot write " + uri + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the document, with its XML declaration, as UTF-8. The stream is flushed, not closed.
	 */
	public void saveToStream(final OutputStream stream) throws IOException {
		saveToStream(stream, true);
	}

	/**
	 * @param withDeclaration false to leave out the XML declaration, so that the element can be
	 *            written inside another document
	 */
	public void saveToStream(final OutputStream stream, final boolean withDeclaration) throws IOException {
		final Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
		if (withDeclaration) {
			writer.write(XML_DECLARATION);
		}
		write(writer, this, 0);
		writer.flush();
	}

	public byte[] saveToBytes() {
		return saveToBytes(true);
	}

	public byte[] saveToBytes(final boolean withDeclaration) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			saveToStream(out, withDeclaration);
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * @return the element as XML text, without a declaration
	 */
	public StringBuffer saveToStringBuffer() {
		final StringWriter writer = new StringWriter();
		try {
			write(writer, this, 0);
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.getBuffer();
	}

	/**
	 * @return the element as XML text, as {@link #load(String)} reads it
	 */
	@Override
	public String toString() {
		return saveToStringBuffer().toString();
	}

	/**
	 * @return this node as a XOM element, with the same names and values as the XML written
	 */
	public nu.xom.Element toXOM() {
		return toXOM(this);
	}

	private static nu.xom.Element toXOM(final Config config) {
		final nu.xom.Element element = new nu.xom.Element(encodeName(config.getName()));
		for (final Map.Entry<String, String> parameter : config.getParameters().entrySet()) {
			element.addAttribute(new nu.xom.Attribute(encodeName(parameter.getKey()), encode(parameter.getValue())));
		}
		final String text = config.getTextValue();
		if (!text.isEmpty()) {
			element.appendChild(encode(text));
		}
		for (final Config child : config.getChildren()) {
			element.appendChild(toXOM(child));
		}
		return element;
	}

	private static void write(final Writer out, final Config config, final int depth) throws IOException {
		final String name = encodeName(config.getName());
		out.write('<');
		out.write(name);
		for (final Map.Entry<String, String> parameter : config.getParameters().entrySet()) {
			out.write(' ');
			out.write(encodeName(parameter.getKey()));
			out.write("=\"");
			escape(out, parameter.getValue(), true);
			out.write('"');
		}
		final String text = config.getTextValue();
		final List<Config> children = config.getChildren();
		if (text.isEmpty() && children.isEmpty()) {
			out.write("/>");
			return;
		}
		out.write('>');
		// Layout whitespace is only added where no text value is held, so text reads back as written.
		final boolean indent = text.isEmpty();
		escape(out, text, false);
		for (final Config child : children) {
			if (indent) {
				newLine(out, depth + 1);
			}
			write(out, child, depth + 1);
		}
		if (indent) {
			newLine(out, depth);
		}
		out.write("</");
		out.write(name);
		out.write('>');
	}

	private static void newLine(final Writer out, final int depth) throws IOException {
		out.write('\n');
		for (int i = 0; i < depth; i++) {
			out.write("  ");
		}
	}

	private static void escape(final Writer out, final String value, final boolean attribute) throws IOException {
		final String encoded = encode(value);
		for (int i = 0; i < encoded.length(); i++) {
			final char c = encoded.charAt(i);
			switch (c) {
			case '&':
				out.write("&amp;");
				break;
			case '<':
				out.write("&lt;");
				break;
			case '>':
				out.write("&gt;");
				break;
			case '"':
				out.write(attribute ? "&quot;" : "\"");
				break;
			case '\r':
				out.write("&#13;");
				break;
			case '\n':
				out.write(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				out.write(attribute ? "&#9;" : "\t");
				break;
			default:
				out.write(c);
			}
		}
	}

	/**
	 * Escapes the characters that XML 1.0 cannot hold, and the escape character itself.
	 */
	static String encode(final String value) {
		StringBuilder sb = null;
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			boolean legal = c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xFFFD && c != ESCAPE);
			if (legal && Character.isSurrogate(c)) {
				// only a complete pair is legal
				if (Character.isHighSurrogate(c) && i + 1 < value.length() && Character.isLowSurrogate(value.charAt(i + 1))) {
					if (sb != null) {
						sb.append(c).append(value.charAt(i + 1));
					}
					i++;
					continue;
				}
				legal = false;
			}
			if (legal) {
				if (sb != null) {
					sb.append(c);
				}
			} else {
				if (sb == null) {
					sb = new StringBuilder(value.length() + 8).append(value, 0, i);
				}
				sb.append(ESCAPE).append(String.format("%04X", (int) c));
			}
		}
		return sb == null ? value : sb.toString();
	}

	/**
	 * @return the name with each character that an XML name cannot hold at its place (and each
	 *         '_' that would read as an escape) written as _xHHHH_
	 */
	static String encodeName(final String name) {
		final String value = name == null || name.isEmpty() ? DEFAULT_NAME : name;
		StringBuilder sb = null;
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			final boolean legal = (i == 0 ? Character.isLetter(c) || c == '_'
					: Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')
					&& !(c == '_' && isNameEscape(value, i));
			if (legal) {
				if (sb != null) {
					sb.append(c);
				}
			} else {
				if (sb == null) {
					sb = new StringBuilder(value.length() + 8).append(value, 0, i);
				}
				sb.append("_x").append(String.format("%04X", (int) c)).append('_');
			}
		}
		return sb == null ? value : sb.toString();
	}
}

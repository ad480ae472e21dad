package com.talnoro.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;

import org.xml.sax.InputSource;

import nu.xom.Document;
import nu.xom.Serializer;

/**
 * XML helpers.
 */
public final class XMLUtils {

	private static final Pattern ENCODING = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:\\-]+)[\"']");

	private XMLUtils() {
	}

	public static TransformerFactory newTransformerFactory() {
		return TransformerFactory.newInstance();
	}

	/** The document as UTF-8 XML without indentation. */
	public static byte[] serializeDocument(final Document document) {
		return serializeDocument(document, 0);
	}

	/** The document as UTF-8 XML, indented by {@code indent} spaces a level (0: none). */
	public static byte[] serializeDocument(final Document document, final int indent) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			final Serializer s = new Serializer(out, "UTF-8");
			s.setIndent(indent);
			s.write(document);
		} catch (final IOException e) {
			throw new UncheckedIOException(e); // not thrown by an in-memory stream
		}
		return out.toByteArray();
	}

	/** Writes the document as UTF-8, indented by two spaces a level when asked. */
	public static void serialize(final OutputStream out, final Document document, final boolean indent) {
		try {
			final Serializer s = new Serializer(out, "UTF-8");
			if (indent) {
				s.setIndent(2);
			}
			s.write(document);
			s.flush();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A SAX source on the bytes. */
	public static InputSource createInputSource(final byte[] body) {
		return new InputSource(new ByteArrayInputStream(body));
	}

	/**
	 * The encoding of an XML stream: from its byte-order mark, else from its XML declaration,
	 * else {@code defaultEncoding}. The stream is read from its start, and not closed.
	 */
	public static String getEncoding(final InputStream in, final String defaultEncoding) throws IOException {
		final byte[] head = new byte[1024];
		int n = 0;
		for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) {
			n += r;
		}
		if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		final Matcher m = ENCODING.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
		return m.find() ? m.group(1) : defaultEncoding;
	}

	/** The text without the characters that XML 1.0 does not allow. */
	public static String removeNonValidChars(final String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			final int c = text.codePointAt(i);
			if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10FFFF)) {
				sb.appendCodePoint(c);
			}
			i += Character.charCount(c);
		}
		return sb.toString();
	}

	/** Escapes &amp;, &lt; and &gt;, and with {@code quotes} also " and '. */
	public static String escapeXML(final String text, final boolean quotes) {
		if (text == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (final char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(quotes ? "&quot;" : "\""); break;
			case '\'': sb.append(quotes ? "&apos;" : "'"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Replaces the five predefined entities and numeric character references by their characters. */
	public static String unescapeXML(final String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			final int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi < 0) {
				sb.append(c);
				continue;
			}
			final String entity = text.substring(i + 1, semi);
			String replacement = null;
			switch (entity) {
			case "amp": replacement = "&"; break;
			case "lt": replacement = "<"; break;
			case "gt": replacement = ">"; break;
			case "quot": replacement = "\""; break;
			case "apos": replacement = "'"; break;
			default:
				try {
					if (entity.startsWith("#x") || entity.startsWith("#X")) {
						replacement = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
					} else if (entity.startsWith("#")) {
						replacement = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
					}
				} catch (final IllegalArgumentException e) {
					replacement = null;
				}
			}
			if (replacement == null) {
				sb.append(c);
			} else {
				sb.append(replacement);
				i = semi;
			}
		}
		return sb.toString();
	}
}

package com.talnoro.schema.schemaCollection.gui;

import com.talnoro.schema.ExternalSchemaSource;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagReplacer;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;

/**
 * Shows the text of a schema document: a file or URL, whose tags are replaced and which is read
 * relative to a base location when relative; or a message where it cannot be read.
 */
public class SchemaPreviewPane extends JTextArea {

	private static final long serialVersionUID = 1L;

	private final TagReplacer m_tagReplacer;
	private final URI m_resolveLocation;

	/**
	 * @param tagReplacer replaces the tags of the locations shown; null for none
	 * @param resolveLocation what a relative location is read relative to; null for none
	 */
	public SchemaPreviewPane(final TagReplacer tagReplacer, final URI resolveLocation) {
		m_tagReplacer = tagReplacer;
		m_resolveLocation = resolveLocation;
		setEditable(false);
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
	}

	/** Shows the message instead of a schema. */
	public void setErrorText(final String message) {
		setEditable(false);
		setForeground(Color.GRAY);
		setText(message);
	}

	/** Shows the document at the location; the type of location is not needed to read it. */
	public void setSchemaURI(final String location, final short type) {
		setSchemaURI(location, (LocationType) null, null);
	}

	/**
	 * Shows the document at the location, read as the caller has set up (credentials, SSL identity,
	 * proxy) for the source.
	 *
	 * @param source the source the document belongs to, or null
	 */
	public void setSchemaURI(final String location, final LocationType type, final ExternalSchemaSource source) {
		if (location == null || location.isEmpty()) {
			setErrorText("");
			return;
		}
		try {
			final String resolved = m_tagReplacer == null ? location : String.valueOf(m_tagReplacer.processTaggedString(location));
			final File file = new File(resolved);
			URI uri = file.isAbsolute() ? file.toURI() : URI.create(resolved.replace('\\', '/').replace(" ", "%20"));
			if (!uri.isAbsolute() && m_resolveLocation != null) {
				uri = m_resolveLocation.resolve(uri);
			}
			try (InputStream in = uri.toURL().openStream()) {
				setEditable(false);
				setForeground(UIManager.getColor("TextArea.foreground"));
				setText(IOUtils.toString(in, StandardCharsets.UTF_8));
				setCaretPosition(0);
			}
		} catch (final Exception e) {
			Logger.getLogger(SchemaPreviewPane.class.getName()).log(Level.FINE, "Cannot read " + location, e);
			setErrorText(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}
}

/*
 * Lets the user name an XML document by file path or URL and shows a preview of its first lines,
 * which are re-read on every edit of the location field. Browsing fills the same field, so typing
 * and choosing a file both lead to X_changed. X_changed resolves tags through the store, opens the
 * document as UTF-8, puts the lines or the error text into the read-only preview, and then tells
 * the listeners. The optional identity row is only a component placed under the location; the
 * panel never reads its value.
 */
package com.talnoro.schema.gui;

import com.talnoro.swing.DocumentAdapter;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Chooses an XML document, such as a stylesheet, by file or URL (its tags replaced when it is
 * read), with the identity it is read with, and previews its first lines. A location with a scheme
 * is a URL; any other a file.
 */
public class SelectXMLandPreviewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;
	private final JTextField m_location = new JTextField(40);
	private final JTextArea m_preview = new JTextArea(10, 40);
	/**
	 * Copy-on-write, so a listener may add or remove listeners while it is being told of a change.
	 */
	private final List<SelectXMLandPreviewPanelListener> m_listeners = new CopyOnWriteArrayList<SelectXMLandPreviewPanelListener>();
	/**
	 * Caps the lines that X_readPreview reads. It starts at 10, matching the preview area's rows,
	 * until setValue changes it.
	 */
	private int m_previewLines = 10;

	public SelectXMLandPreviewPanel(final TagDataStore store, final String identityLabel, final Component identityEditingComponent) {
		super(new BorderLayout(5, 5));
		m_store = store;
		final JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(new JLabel("Location:"), BorderLayout.WEST);
		top.add(m_location, BorderLayout.CENTER);
		final JButton browse = new JButton("Browse...");
		browse.addActionListener(e -> TaggedFilePathUtils.chooseFile(this, m_store, new FileNameExtensionFilter("XML", "xsl", "xslt", "xml"),
				"PROJECT/ROOT_DIRECTORY", m_location));
		top.add(browse, BorderLayout.EAST);
		// Without an editing component the identity row and its label are left out altogether.
		if (identityEditingComponent != null) {
			final JPanel identity = new JPanel(new BorderLayout(5, 5));
			identity.add(new JLabel(identityLabel), BorderLayout.WEST);
			identity.add(identityEditingComponent, BorderLayout.CENTER);
			top.add(identity, BorderLayout.SOUTH);
		}
		m_preview.setEditable(false);
		m_preview.setFont(new Font(Font.MONOSPACED, Font.PLAIN, m_preview.getFont().getSize()));
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(m_preview), BorderLayout.CENTER);
		// Any insert, remove or change in the location field re-reads the preview and notifies
		// listeners, so each keystroke opens the document again.
		m_location.getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> X_changed()));
	}

	/** Shows the document at the location, previewing that many of its lines. */
	public void setValue(final String location, final int previewLines, final LocationType type) {
		// Set before the text so that the re-read that the text change starts already uses the new
		// line count.
		m_previewLines = previewLines;
		m_location.setText(location == null ? "" : location);
	}

	public String getXMLDocumentLocation() {
		return m_location.getText().trim();
	}

	public LocationType getLocationType() {
		return getXMLDocumentLocation().matches("[a-zA-Z][a-zA-Z0-9+.-]+://.*") ? LocationType.URL : LocationType.FILE;
	}

	public void addListener(final SelectXMLandPreviewPanelListener listener) {
		m_listeners.add(listener);
	}

	public void removeListener(final SelectXMLandPreviewPanelListener listener) {
		m_listeners.remove(listener);
	}

	private void X_changed() {
		m_preview.setText(X_readPreview());
		// Moves the caret back to the start so the preview shows from its first line.
		m_preview.setCaretPosition(0);
		for (final SelectXMLandPreviewPanelListener listener : m_listeners) {
			listener.selectXMLandPreviewPanelChanged();
		}
	}

	/** @return the first lines of the document, or why it cannot be read */
	private String X_readPreview() {
		final String location = getXMLDocumentLocation();
		if (location.isEmpty()) {
			return "";
		}
		try {
			final String resolved = TaggedFilePathUtils.resolveTaggedFilePath(location, m_store);
			final URL url = getLocationType() == LocationType.URL ? new URI(resolved).toURL() : new File(resolved).toURI().toURL();
			final StringBuilder sb = new StringBuilder();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
				String line;
				// The count is checked before readLine, so no line past the limit is read. A limit
				// of zero or less leaves the preview empty.
				for (int i = 0; i < m_previewLines && (line = in.readLine()) != null; i++) {
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		} catch (final Exception e) {
			// Any failure, from a bad URI to an I/O error, becomes the preview text. When the
			// exception has no message, its toString is used.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}
}

package com.talnoro.common.gui;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * An embedded HTML view of a report file or of HTML text; links within it are followed in
 * place. {@link #getPageFile()} gives what it shows as a file, so that it can be opened in an
 * outside browser.
 */
public class BrowserPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane m_pane = new JEditorPane();
	private File m_file;
	private String m_html;

	public BrowserPanel() {
		super(new BorderLayout());
		m_pane.setEditable(false);
		m_pane.setContentType("text/html"); //$NON-NLS-1$
		m_pane.addHyperlinkListener(event -> {
			if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
				return;
			}
			if (event instanceof HTMLFrameHyperlinkEvent) {
				((HTMLDocument) m_pane.getDocument()).processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) event);
			} else if (event.getURL() != null) {
				try {
					m_pane.setPage(event.getURL());
					m_html = null;
					m_file = null;
					if ("file".equals(event.getURL().getProtocol())) { //$NON-NLS-1$
						final URI uri = event.getURL().toURI();
						m_file = new File(new URI(uri.getScheme(), uri.getSchemeSpecificPart(), null));
					}
				} catch (final IOException | URISyntaxException | IllegalArgumentException e) {
					Logger.getLogger(BrowserPanel.class.getName()).log(Level.WARNING, "Cannot open " + event.getURL(), e); //$NON-NLS-1$
				}
			}
		});
		add(new JScrollPane(m_pane), BorderLayout.CENTER);
	}

	/**
	 * Shows the HTML file; a null file shows an empty page.
	 */
	public void open(final File file) {
		if (file == null) {
			showBlank();
			return;
		}
		m_file = file;
		m_html = null;
		try {
			// A new document, so that a file shown again is read again.
			m_pane.setDocument(m_pane.getEditorKit().createDefaultDocument());
			m_pane.setPage(file.toURI().toURL());
		} catch (final IOException e) {
			Logger.getLogger(BrowserPanel.class.getName()).log(Level.WARNING, "Cannot open " + file, e); //$NON-NLS-1$
			m_pane.setText(""); //$NON-NLS-1$
		}
	}

	public void setHtml(final String html) {
		m_file = null;
		m_html = html;
		m_pane.setDocument(m_pane.getEditorKit().createDefaultDocument());
		m_pane.setText(html);
		m_pane.setCaretPosition(0);
	}

	public void showBlank() {
		setHtml(""); //$NON-NLS-1$
		m_html = null;
	}

	/**
	 * @return the file shown, or for HTML text a temporary file holding it; null when the page is
	 *         blank
	 */
	public File getPageFile() throws IOException {
		if (m_file != null) {
			return m_file;
		}
		if (m_html == null) {
			return null;
		}
		final File file = File.createTempFile("page", ".html"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		Files.write(file.toPath(), m_html.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}

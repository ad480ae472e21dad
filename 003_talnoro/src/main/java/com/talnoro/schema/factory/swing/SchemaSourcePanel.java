/*
 * Edits a source's location in a text field, beside an optional identity component and proxy
 * panel. The Swing layout is built once, on the first request for the editor component. saveState
 * and restoreState move the location between the field and the config's "uri" key. Every text edit
 * fires a contents-changed event, so the pane's listeners see each change as it is typed.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits where a schema source reads its schema: the location (a file, a URL or a project URL), the
 * identity used to read it and, where given, the proxy.
 */
public class SchemaSourcePanel extends A3GUIPane {

	private final String m_type;
	private final SchemaSourceLocationRenderer m_renderer;
	private final String m_identityLabel;
	private final Component m_identityComponent;
	private final ProxyExtension.ProxySettingsPanel m_proxyPanel;
	/**
	 * Sized for about 40 columns of text.
	 */
	private final JTextField m_location = new JTextField(40);
	/**
	 * Built on first use and reused afterwards.
	 */
	private JPanel m_panel;

	public SchemaSourcePanel(final TagSupport tagSupport, final String type, final String identityLabel, final Component identityComponent,
			final SchemaSourceLocationRenderer renderer, final ProxyExtension.ProxySettingsPanel proxyPanel) {
		super(tagSupport);
		m_type = type;
		m_identityLabel = identityLabel;
		m_identityComponent = identityComponent;
		m_renderer = renderer;
		m_proxyPanel = proxyPanel;
	}

	/** @return the config of a source that reads its schema from that location */
	public static Config createSchemaSourceConfig(final String location) {
		// Only the location is set; the ID and display name are left for others to add.
		final Config config = new SimpleXMLConfig();
		config.set(URISchemaSource.LOCATION, location);
		return config;
	}

	/** @return where the location entered reads from: a URL for http(s), else a file */
	public LocationType getType() {
		final String location = getLocation().toLowerCase();
		return location.startsWith("http:") || location.startsWith("https:") ? LocationType.URL : LocationType.FILE;
	}

	public String getLocation() {
		// Trimmed, so spaces around the location are never saved.
		return m_location.getText().trim();
	}

	public void setLocation(final String location) {
		// Null shows as an empty field. With a renderer, the field shows the rendered text, and
		// getLocation later returns that text rather than the location passed in.
		m_location.setText(location == null ? "" : m_renderer == null ? location : m_renderer.getRenderString(location));
	}

	@Override
	protected JComponent getEditorComponent() {
		// The null check keeps the layout and its document listener from being added twice.
		if (m_panel == null) {
			m_panel = new JPanel(new BorderLayout(5, 5));
			// Two columns hold label and component pairs, with as many rows as are needed.
			final JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
			fields.add(new JLabel("Location:"));
			fields.add(m_location);
			// The identity row appears only when a component is given.
			if (m_identityComponent != null) {
				fields.add(new JLabel(m_identityLabel));
				fields.add(m_identityComponent);
			}
			m_panel.add(fields, BorderLayout.NORTH);
			if (m_proxyPanel != null) {
				m_panel.add(m_proxyPanel.getContentPane(), BorderLayout.CENTER);
			}
			// Inserts, removals and attribute changes all report a change.
			m_location.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
				@Override
				public void insertUpdate(final javax.swing.event.DocumentEvent e) {
					fireContentsChanged();
				}

				@Override
				public void removeUpdate(final javax.swing.event.DocumentEvent e) {
					fireContentsChanged();
				}

				@Override
				public void changedUpdate(final javax.swing.event.DocumentEvent e) {
					fireContentsChanged();
				}
			});
		}
		return m_panel;
	}

	@Override
	public void saveState(final Config config) {
		// The trimmed text is what is stored under "uri".
		config.set(URISchemaSource.LOCATION, getLocation());
	}

	@Override
	public void restoreState(final Config config) {
		// A config without "uri" leaves the field empty.
		setLocation(config.getString(URISchemaSource.LOCATION, ""));
	}
}

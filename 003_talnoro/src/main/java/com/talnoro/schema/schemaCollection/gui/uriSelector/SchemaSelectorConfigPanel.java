package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.swing.DocumentAdapter;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.TagSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Chooses where a schema is read from: a file of one of the extensions offered, or a URL (only a
 * URL when one is forced), with the identity and the proxy it is read with. The registry a
 * schema was taken from (its keys in the config) is kept as it is.
 */
public class SchemaSelectorConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The keys of the config that name the registry entry a schema was taken from. */
	private static final String[] REGISTRY_KEYS = { "registryResource", "registryServiceKey", "registryExternalLinkKey", "registryUsername" };

	/** The file chosen, when the location is a file. */
	protected String location;
	/** The URL entered, when the location is a URL. */
	protected String locationURI;
	protected LocationType locationType;

	private final JTextField m_urlTF = new JTextField(40);
	private final boolean m_forceURL;
	private final Map<String, String> m_registry = new LinkedHashMap<String, String>();

	public SchemaSelectorConfigPanel(final TagSupport tagSupport, final List<String> defaultExtensions, final ISchemaSelectorExtension extension,
			final String label, final Component identityEditingComponent, final String dialogBoxTitle, final boolean forceURL,
			final ProxyExtension.ProxySettingsPanel proxyPanel) {
		super(new BorderLayout(5, 5));
		m_forceURL = forceURL;
		final JPanel fields = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		fields.add(new JLabel(forceURL ? "URL:" : "Location:"), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(m_urlTF, c);
		if (!forceURL) {
			final JButton browse = new JButton("Browse...");
			final String[] extensions = defaultExtensions == null ? new String[0] : defaultExtensions.toArray(new String[0]);
			browse.addActionListener(e -> TaggedFilePathUtils.chooseFile(this, tagSupport == null ? null : tagSupport.getTagDataStore(),
					extensions.length == 0 ? null : new FileNameExtensionFilter(dialogBoxTitle, extensions), "PROJECT/ROOT_DIRECTORY", m_urlTF));
			c.gridx = 2;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			fields.add(browse, c);
		}
		if (identityEditingComponent != null) {
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 0;
			fields.add(new JLabel(label), c);
			c.gridx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			fields.add(identityEditingComponent, c);
		}
		add(fields, BorderLayout.NORTH);
		if (proxyPanel != null) {
			add(proxyPanel.getContentPane(), BorderLayout.CENTER);
		}
		m_urlTF.getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> X_readLocation()));
	}

	public JTextField getURLTF() {
		return m_urlTF;
	}

	/** A text with a scheme, or any text when a URL is forced, is a URL; any other is a file. */
	private void X_readLocation() {
		final String text = m_urlTF.getText().trim();
		if (m_forceURL || text.matches("[a-zA-Z][a-zA-Z0-9+.-]+://.*")) {
			locationURI = text;
			locationType = LocationType.URL;
		} else {
			location = text;
			locationType = LocationType.FILE;
		}
	}

	/** Writes the registry entry that the schema was taken from, if any. */
	protected void saveRegistry(final Config config) {
		for (final Map.Entry<String, String> entry : m_registry.entrySet()) {
			config.set(entry.getKey(), entry.getValue());
		}
	}

	/** Reads the registry entry that the schema was taken from, if any. */
	protected void restoreRegistry(final Config config) {
		m_registry.clear();
		for (final String key : REGISTRY_KEYS) {
			final String value = config.getString(key, null);
			if (value != null) {
				m_registry.put(key, value);
			}
		}
	}
}

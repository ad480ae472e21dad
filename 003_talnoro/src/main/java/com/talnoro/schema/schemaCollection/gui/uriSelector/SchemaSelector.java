package com.talnoro.schema.schemaCollection.gui.uriSelector;

import com.talnoro.config.Config;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

/**
 * The dialog in which the user chooses where a schema is read from; once closed with OK,
 * {@link #saveState(Config)} gives the config of a schema source that reads from there.
 */
public class SchemaSelector extends GHGenericDialog {

	private static final long serialVersionUID = 1L;

	private final SchemaSelectorConfigPanel m_panel;

	public SchemaSelector(final Component owner, final String title, final Config config, final TagSupport tagSupport,
			final List<String> extensions, final String identityLabel, final Component identityEditingComponent) {
		super(owner, title, OK_CANCEL, true);
		m_panel = new SchemaSelectorConfigPanel(tagSupport, extensions, null, identityLabel, identityEditingComponent, title, false, null);
		m_panel.getURLTF().setText(config == null ? "" : config.getString(URISchemaSource.LOCATION, ""));
		if (config != null) {
			m_panel.restoreRegistry(config);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_panel, BorderLayout.CENTER);
		addOkListener((dialog, errors) -> {
			if (m_panel.getURLTF().getText().trim().isEmpty()) {
				errors.add("Enter the location of the schema");
				return false;
			}
			return true;
		});
	}

	/** Writes the location chosen, and the registry entry it came from, as a schema source's config. */
	public void saveState(final Config config) {
		config.set(URISchemaSource.LOCATION, m_panel.getURLTF().getText().trim());
		m_panel.saveRegistry(config);
	}
}

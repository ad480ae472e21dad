package com.talnoro.a3.a3utils.schema;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

/**
 * A template of the schema sources of one source type, as the schema resources of a project see it:
 * it creates a source from its config and the panel that edits that config.
 * {@link com.talnoro.schema.factory.swing.SchemaSourceFactory} is the one implementation.
 */
public abstract class SchemaSourceTemplate {

	/** @return the type of the schemas that the sources of this template give */
	public abstract SchemaType getSourceType();

	/** @return the name of that type, as the resource tree shows it */
	public String getSchemaDescription() {
		return getSourceType().getDisplayName();
	}

	public abstract SchemaSource create(Config config, IdentityProvider identityProvider);

	/** @return a short text that names the schema the config locates, or null */
	public abstract String getShortSelfDescribingString(Config config);

	public abstract SchemaSourcePanel getSchemaSourcePanel(TagSupport tagSupport, MRUHistorySource history, String identityLabel,
			Component identityEditingComponent, SchemaSourceLocationRenderer renderer);
}

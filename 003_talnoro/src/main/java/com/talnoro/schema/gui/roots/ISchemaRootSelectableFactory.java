package com.talnoro.schema.gui.roots;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.RootsModels;
import com.talnoro.schema.roots.TabFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/** Makes the views that let the user choose a root of a schema, and preview it. */
public interface ISchemaRootSelectableFactory {

	/** Sets up a root selection before it is built. */
	interface Builder {

		/** @param show whether the tabs that configure the schema (rule cache, data masking, bindings) are shown */
		Builder showConfiguration(boolean show);

		Builder previewCustomizer(ISchemaRootPreviewCustomizer customizer);

		ISchemaRootSelectable build();
	}

	/**
	 * @param settings how the preview builds the message of the root chosen
	 * @param roots the roots offered
	 * @param tabFactory what builds the configuration tabs
	 */
	Builder createSchemaRootSelectable(SchemaProvider provider, MessageFieldNodeSettings settings, RootsModel roots, MRUHistorySource history,
			TagDataStore store, TabFactory tabFactory);

	/** Offers every root of the schema. */
	default Builder createSchemaRootSelectable(final SchemaProvider provider, final MessageFieldNodeSettings settings, final Schema schema,
			final MRUHistorySource history, final TagDataStore store, final TabFactory tabFactory) {
		return createSchemaRootSelectable(provider, settings, RootsModels.all(schema), history, store, tabFactory);
	}

	ISchemaRootPreview createSchemaRootPreview(SchemaProvider provider, ISchemaRootPreviewCustomizer customizer);
}

package com.talnoro.a3.a3utils.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderPlugin;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

/**
 * Finds the field expanders that the A3 plug-ins contribute ({@link FieldExpanderPlugin}) by
 * their IDs, and creates expanders and their properties.
 */
public final class FieldExpanderManager {

	private static final FieldExpanderManager INSTANCE = new FieldExpanderManager();

	private FieldExpanderManager() {
	}

	public static FieldExpanderManager getInstance() {
		return INSTANCE;
	}

	/** @return the contributed expander with the ID, or null when no plug-in contributes it */
	public FieldExpanderPlugin getPlugin(final String id) {
		for (final ServiceReference<FieldExpanderPlugin> reference : ServiceRegistry.getServiceReferences(FieldExpanderPlugin.EXTENSION_POINT_ID)) {
			final FieldExpanderPlugin plugin = reference.getService();
			if (plugin != null && plugin.getID().equals(id)) {
				return plugin;
			}
		}
		return null;
	}

	/** @return new, empty properties of the expander */
	public FieldExpanderProperties createProperties(final SchemaProvider schemaProvider, final String id) {
		return new FieldExpanderProperties(schemaProvider, id);
	}

	/**
	 * @return properties of the expander for the field: a copy of those the field already has for
	 *         that expander, else new, empty ones
	 */
	public FieldExpanderProperties createProperties(final SchemaProvider schemaProvider, final String id, final MessageFieldNode node) {
		final FieldExpanderProperties current = node == null ? null : node.getFieldExpanderProperties();
		return current != null && id != null && id.equals(current.getId()) ? current.copyFor(schemaProvider) : createProperties(schemaProvider, id);
	}

	/**
	 * @return an expander working with the properties, of the kind their ID names
	 * @throws IllegalArgumentException when no plug-in contributes that expander
	 */
	public IFieldExpander createFieldExpander(final FieldExpanderProperties properties) {
		return factory(properties.getId()).createFieldExpanderInstance(properties);
	}

	/** @return an editor of the expander's properties, or null when it takes none */
	public IFieldExpanderPropertiesEditor getPropertiesEditor(final String id) {
		return factory(id).createEditor();
	}

	/** @return true when the expander's properties can be edited */
	public boolean supportsProperties(final String id) {
		final FieldExpanderPlugin plugin = getPlugin(id);
		return plugin != null && plugin.getFactory().createEditor() != null;
	}

	/** @return the type of the schemas the expander's content follows, or null */
	public SchemaType getSchemaType(final String id) {
		final FieldExpanderPlugin plugin = getPlugin(id);
		return plugin == null ? null : plugin.getSchemaType();
	}

	private IFieldExpanderFactory factory(final String id) {
		final FieldExpanderPlugin plugin = getPlugin(id);
		if (plugin == null) {
			throw new IllegalArgumentException("No field expander has the ID " + id);
		}
		return plugin.getFactory();
	}
}

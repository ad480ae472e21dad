package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import java.awt.Component;

import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.tags.TagDataStore;

/**
 * What applying a schema to a field needs: the schema and root, the node settings, the schema's
 * properties with the listener that takes them, the tags, whether the field's data is kept, and
 * where errors go. The setters return the parameter, so that calls can be chained. As mapping
 * parameters, it names the schema and root that the provider holds under those names.
 */
public class ApplySchemaToNodeParameter extends MappingParams implements Cloneable {

	private final SchemaProvider m_schemaProvider;
	private final MessageFieldNodeSettings m_settings;
	private String m_schemaName;
	private String m_rootID;
	private SchemaProperties m_schemaProperties;
	private SchemaPropertyListener m_schemaPropertyListener;
	private TagDataStore m_tagDataStore;
	private Boolean m_retainData = Boolean.TRUE;
	private boolean m_promptToRetainData;
	private Component m_promptParent;
	private MessageEditorActionUtils.ApplyToNodeErrorHandler m_errorHandler = MessageEditorActionUtils.IGNORE_ERRORS;

	public ApplySchemaToNodeParameter(SchemaProvider schemaProvider, MessageFieldNodeSettings settings) {
		super(null, null);
		m_schemaProvider = schemaProvider;
		m_settings = settings;
	}

	public ApplySchemaToNodeParameter schema(String schemaName, String rootID) {
		m_schemaName = schemaName;
		m_rootID = rootID;
		return this;
	}

	public ApplySchemaToNodeParameter with(SchemaProperties schemaProperties, SchemaPropertyListener listener) {
		m_schemaProperties = schemaProperties;
		m_schemaPropertyListener = listener;
		return this;
	}

	public ApplySchemaToNodeParameter tags(TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
		return this;
	}

	/**
	 * Keeps (true) or drops (false) the field's data; null asks, like {@link #promptToRetainData()}.
	 */
	public ApplySchemaToNodeParameter retainData(Boolean retainData) {
		m_retainData = retainData;
		m_promptToRetainData = retainData == null;
		return this;
	}

	/**
	 * Asks the user, when the field holds data, whether to keep it.
	 */
	public ApplySchemaToNodeParameter promptToRetainData() {
		m_retainData = null;
		m_promptToRetainData = true;
		return this;
	}

	/**
	 * Shows the errors in a dialog over parent; parent is also where the data question is asked.
	 */
	public ApplySchemaToNodeParameter withErrorsShown(Component parent) {
		m_promptParent = parent;
		m_errorHandler = MessageEditorActionUtils.showErrorsOver(parent);
		return this;
	}

	public ApplySchemaToNodeParameter errorHandler(MessageEditorActionUtils.ApplyToNodeErrorHandler errorHandler) {
		m_errorHandler = errorHandler == null ? MessageEditorActionUtils.IGNORE_ERRORS : errorHandler;
		return this;
	}

	public SchemaProvider getSchemaProvider() {
		return m_schemaProvider;
	}

	public MessageFieldNodeSettings getSettings() {
		return m_settings;
	}

	public String getSchemaName() {
		return m_schemaName;
	}

	public String getRootID() {
		return m_rootID;
	}

	/** @return the provider's schema of that name; null when none is named or the provider has none */
	@Override
	public Schema getSchema() {
		return m_schemaName == null ? null : m_schemaProvider.getSchema(m_schemaName);
	}

	/** @return the schema's root of that ID, its first root when the ID is empty; null when there is none */
	@Override
	public Root getRoot() {
		final Schema schema = getSchema();
		if (schema == null) {
			return null;
		}
		return m_rootID == null || m_rootID.isEmpty() ? Schema.getFirstRoot(schema, null) : schema.getRoots().getChild(m_rootID);
	}

	public SchemaProperties getSchemaProperties() {
		return m_schemaProperties;
	}

	public SchemaPropertyListener getSchemaPropertyListener() {
		return m_schemaPropertyListener;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public Boolean getRetainData() {
		return m_retainData;
	}

	public boolean isPromptToRetainData() {
		return m_promptToRetainData;
	}

	public Component getPromptParent() {
		return m_promptParent;
	}

	public MessageEditorActionUtils.ApplyToNodeErrorHandler getErrorHandler() {
		return m_errorHandler;
	}

	@Override
	public ApplySchemaToNodeParameter clone() {
		try {
			return (ApplySchemaToNodeParameter) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

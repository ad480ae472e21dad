package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.awt.Component;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaValidator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Checks the edited field's message against its schema again, so that the tree shows the errors
 * the edit made or mended.
 */
public class DefaultPostEditProcessor extends PostEditProcessor {

	private final SchemaProvider m_schemaProvider;
	private final ObservableMap m_contextInfo;

	/** With the program's schema provider. */
	public DefaultPostEditProcessor() {
		this(null, null);
	}

	public DefaultPostEditProcessor(SchemaProvider schemaProvider, ObservableMap contextInfo) {
		m_schemaProvider = schemaProvider;
		m_contextInfo = contextInfo == null ? new ObservableMap() : contextInfo;
	}

	@Override
	public void visit(Component parent, MessageFieldNode node, TagDataStore dataStore) {
		MessageFieldNode message = node;
		while (message.getParent() != null) {
			message = message.getParent();
		}
		MessageSchemaValidator.validate(message, m_schemaProvider == null ? StaticSchemaProvider.getSchemaProvider() : m_schemaProvider,
				m_contextInfo);
	}
}

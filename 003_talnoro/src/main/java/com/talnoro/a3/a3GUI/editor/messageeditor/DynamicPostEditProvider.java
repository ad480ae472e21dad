package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.utils.ObservableMap;

/**
 * Gives each message of an action editor a {@link DefaultPostEditProcessor} over the project's
 * schemas, so that an edit is checked against the schema at once.
 */
public class DynamicPostEditProvider implements PostEditProvider {

	private final SchemaProvider m_schemaProvider;
	private final MessageFieldNodeSettings m_settings;
	private final ObservableMap m_contextInfo;
	private final ISchemaWizardContext m_schemaWizardContext;

	public DynamicPostEditProvider(SchemaProvider schemaProvider, MessageFieldNodeSettings settings, ObservableMap contextInfo,
			ISchemaWizardContext schemaWizardContext) {
		m_schemaProvider = schemaProvider;
		m_settings = settings;
		m_contextInfo = contextInfo;
		m_schemaWizardContext = schemaWizardContext;
	}

	public PostEditProcessor createPostEditProcessor(MessageModel model) {
		return new DefaultPostEditProcessor(m_schemaProvider, m_contextInfo);
	}

	public MessageFieldNodeSettings getSettings() {
		return m_settings;
	}

	public ISchemaWizardContext getSchemaWizardContext() {
		return m_schemaWizardContext;
	}
}

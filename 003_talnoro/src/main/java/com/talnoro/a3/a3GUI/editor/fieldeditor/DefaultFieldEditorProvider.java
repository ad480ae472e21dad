package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.utils.ObservableMap;

/**
 * Gives a {@link DefaultFieldEditor} over a store of its own, for trees that only show a message.
 */
public class DefaultFieldEditorProvider implements FieldEditorProvider {

	private final ObservableMap m_contextInfo;

	public DefaultFieldEditorProvider(ObservableMap contextInfo) {
		m_contextInfo = contextInfo;
	}

	public FieldEditor createFieldEditor() {
		return new DefaultFieldEditor<>(UserProfile.getInstance(), new DefaultTagDataStore(), new DefaultTypeMediator(m_contextInfo),
				null, null, null, null, FieldActionCategory.VALUE);
	}
}

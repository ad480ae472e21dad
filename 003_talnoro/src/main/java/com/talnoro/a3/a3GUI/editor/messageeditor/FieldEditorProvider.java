package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;

/**
 * Creates the editor in which a message tree's node is edited.
 */
public interface FieldEditorProvider {

	FieldEditor createFieldEditor();
}

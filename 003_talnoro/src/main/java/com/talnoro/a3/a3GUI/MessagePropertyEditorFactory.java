package com.talnoro.a3.a3GUI;

/**
 * Gives the editor in which a {@link PropertiesPanel} edits one property.
 */
public interface MessagePropertyEditorFactory {

	MessagePropertyEditor createEditor();
}

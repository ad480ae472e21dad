/*
 * An immutable pairing of an action editor with a resource ID; the selection counts as empty only
 * when the editor is null, whatever the resource ID holds.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.ActionEditorSelection;

public class StubEditorSelection implements ActionEditorSelection {

    private final ActionEditor<?> m_editor;
    private final String m_resourceId;

    public StubEditorSelection(ActionEditor<?> editor, String resourceId) {
        this.m_editor = editor;
        this.m_resourceId = resourceId;
    }

    @Override
    public ActionEditor<?> getActionEditor() {
        return m_editor;
    }

    @Override
    public boolean isEmpty() {
        if ( m_editor == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getPartResourceId() {
        return m_resourceId;
    }
}

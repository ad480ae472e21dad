/*
 * Adapts the base message property editor to stub session states, taking its title and value label
 * from the message bundle.
 */
package com.talnoro.ghTester.stub.session.ui;

import com.talnoro.a3.a3GUI.MessagePropertyEditor;
import com.talnoro.ghTester.nls.GHMessages;

public class StubMessagePropertyEditor extends MessagePropertyEditor {

    @Override
    protected String getEditorTitle() {
        return GHMessages.StubMessagePropertyEditor_state;
    }

    @Override
    protected String getValuelLabel() {
        return GHMessages.StubMessagePropertyEditor_description;
    }

}

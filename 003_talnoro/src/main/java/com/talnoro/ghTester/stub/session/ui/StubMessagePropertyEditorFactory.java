/*
 * Builds a fresh StubMessagePropertyEditor on each createEditor call, through the factory
 * interface.
 */
package com.talnoro.ghTester.stub.session.ui;

import com.talnoro.a3.a3GUI.MessagePropertyEditor;
import com.talnoro.a3.a3GUI.MessagePropertyEditorFactory;

public class StubMessagePropertyEditorFactory implements MessagePropertyEditorFactory{

    @Override
    public MessagePropertyEditor createEditor() {
        return new StubMessagePropertyEditor();
    }


}

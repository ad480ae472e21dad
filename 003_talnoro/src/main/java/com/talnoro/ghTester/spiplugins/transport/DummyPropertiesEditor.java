/*
 * Stands in for a real PropertiesEditor by showing a fixed message in a label, reporting no values
 * and ignoring value updates and listener registration.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditedListener;
import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditor;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

class DummyPropertiesEditor implements PropertiesEditor {

    private final JLabel editorComp;

    DummyPropertiesEditor(final String msg) {
        editorComp = new JLabel(msg);
    }

    /**{@inheritDoc}*/
    public JComponent getEditorComponent() {
        return editorComp;
    }

    /**{@inheritDoc}*/
    public Map<String, String> getValues() {
        // An empty map means DynamicA3GUIPane writes an empty "fields" entry when it saves or
        // builds a message from this editor.
        return Collections.emptyMap();
    }

    /**{@inheritDoc}*/
    public void setValue(String fieldID, String value) {
    }

    /**{@inheritDoc}*/
    public void addPropertiesEditedListener(PropertiesEditedListener listener) {
    }

    /**{@inheritDoc}*/
    public void removePropertiesEditedListener(PropertiesEditedListener listener) {
    }

}

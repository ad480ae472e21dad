/*
 * An editable description field that writes every text change into the shown behaviour and marks
 * the resource dirty. refresh loads a behaviour's text with the listener detached, so loading
 * neither writes back nor dirties the resource. It also makes the field editable only when a
 * behaviour is shown.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditableDescriptionTextComponent extends AbstractDescriptionTextComponent {
    private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;
    private final DocumentListener m_docListener = new DocumentAdapter.Builder() {
        protected void onUpdate(DocumentEvent e) {
            getBehaviour().setDescription(getComponent().getText());
            m_resourceViewer.fireDirty();
        }
    }.all().build();
    
    EditableDescriptionTextComponent(
            AbstractResourceViewer<? extends EditableResource> resourceViewer) {
        m_resourceViewer = resourceViewer;
        X_addChangeListener();
    }

    @Override
    void refresh() {
        // Also keeps the listener from calling setDescription when no behaviour is set.
        X_removeChangeListener();
        setTextFromBehaviour(getBehaviour());
        X_enable(getBehaviour() != null);
        X_addChangeListener();
    }
    
    private void X_enable(boolean enable) {
        getComponent().setEditable(enable);
        // The background colour follows the editable state, taken from GeneralGUIUtils.
        getComponent().setBackground(GeneralGUIUtils.getComponentColor(enable));
    }
    
    private void X_addChangeListener() {
        getComponent().getDocument().addDocumentListener(m_docListener);
    }
    
    private void X_removeChangeListener() {
        getComponent().getDocument().removeDocumentListener(m_docListener);
    }
}

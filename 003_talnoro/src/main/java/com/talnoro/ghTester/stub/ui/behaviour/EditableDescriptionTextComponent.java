/*
 * Description editor that writes every text change back to the current behaviour and marks the
 * resource viewer dirty. refresh loads text for a newly set behaviour with the listener detached,
 * so loading never counts as an edit, and leaves the field editable only when a behaviour is
 * present.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditableDescriptionTextComponent extends AbstractDescriptionTextComponent {

	private final AbstractResourceViewer<? extends EditableResource> m_resourceViewer;
	private final DocumentListener m_docListener = new DocumentAdapter.Builder() {

		@Override
		protected void onUpdate(DocumentEvent e) {
			getBehaviour().setDescription(getComponent().getText());
			m_resourceViewer.fireDirty();
		}
		
	}.all().build();
	
	EditableDescriptionTextComponent(AbstractResourceViewer<? extends EditableResource> resourceViewer) {
		m_resourceViewer = resourceViewer;
		
		X_addChangeListener();
	}

	@Override
	void refresh() {
		X_removeChangeListener();
		setTextFromBehaviour(getBehaviour());
		// With no behaviour the field is read-only and coloured as disabled, so the listener,
		// which writes to getBehaviour(), is not reached by typing.
		X_enable(getBehaviour() != null);
		X_addChangeListener();
	}

	private void X_enable(boolean enable) {
		getComponent().setEditable(enable);
		getComponent().setBackground(GeneralGUIUtils.getComponentColor(enable));
	}
	
	private void X_addChangeListener() {
		getComponent().getDocument().addDocumentListener(m_docListener);
	}
	
	private void X_removeChangeListener() {
		getComponent().getDocument().removeDocumentListener(m_docListener);
	}
	
}

/*
 * Wraps a word-wrapping text area that shows a behaviour's description, with factories for an
 * editable variant bound to a resource viewer and a read-only variant. setBehaviour stores the
 * behaviour and then calls the subclass's refresh, so each variant decides how the text is
 * updated. setTextFromBehaviour is the shared helper for filling the text.
 */
package com.talnoro.ghTester.stub.ui.v2.behaviour;

import com.talnoro.ghTester.behaviour.AbstractBehaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

abstract class AbstractDescriptionTextComponent {

	private final JTextComponent m_textComponent;

	private AbstractBehaviour m_behaviour;

	AbstractDescriptionTextComponent() {
		JTextArea textArea = new JTextArea();
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		m_textComponent = textArea;
	}

	static AbstractDescriptionTextComponent
	createEditable(AbstractResourceViewer<? extends EditableResource> resourceViewer) {
		return new EditableDescriptionTextComponent(resourceViewer);
	}

	static AbstractDescriptionTextComponent
	createReadOnly() {
		return new ReadOnlyDescriptionTextComponent();
	}

	final JTextComponent getComponent() {
		return m_textComponent;
	}

	abstract void refresh();

	final void setBehaviour(AbstractBehaviour behaviour) {
		m_behaviour = behaviour;
		refresh();
	}

	final AbstractBehaviour getBehaviour() {
		return m_behaviour;
	}

	/**
	 * A null behaviour passes null to setText, which leaves the text area empty.
	 */
	final void setTextFromBehaviour(AbstractBehaviour behaviour) {
		String descriptionText = null;
		if (behaviour != null) {
			descriptionText =  behaviour.getDescription();
		}
		getComponent().setText(descriptionText);
	}
}

/*
 * Shows a behaviour's description in a word-wrapping text area, with static factories choosing an
 * editable subclass tied to a resource viewer or a read-only one. A caller passes a behaviour to
 * setBehaviour, which stores it and then calls the subclass's refresh. Subclasses can use
 * setTextFromBehaviour to copy the description into the text area.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.AbstractBehaviour;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

abstract class AbstractDescriptionTextComponent {

	private final JTextComponent m_textComponent;

	private AbstractBehaviour    m_behaviour;

	AbstractDescriptionTextComponent() {
		final JTextArea textArea = new JTextArea();
		textArea.setWrapStyleWord( true );
		textArea.setLineWrap( true );
		// Empty 5-pixel border on every side keeps the text off the area's edges.
		textArea.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

		m_textComponent = textArea;
	}

	static AbstractDescriptionTextComponent createEditable( AbstractResourceViewer<? extends EditableResource> resourceViewer ) {

		return new EditableDescriptionTextComponent( resourceViewer );
	}

	static AbstractDescriptionTextComponent createReadOnly() {

		return new ReadOnlyDescriptionTextComponent();
	}

	final JTextComponent getComponent() {

		return this.m_textComponent;
	}

	final void setBehaviour( AbstractBehaviour behaviour ) {

		this.m_behaviour = behaviour;
		// Runs after the field is assigned, so a refresh that reads getBehaviour sees the new
		// behaviour.
		refresh();
	}

	final AbstractBehaviour getBehaviour() {

		return this.m_behaviour;
	}

	final void setTextFromBehaviour( AbstractBehaviour behaviour ) {

		String descriptionText = null;

		// A null behaviour leaves the text null, which clears the area.
		if( behaviour != null ) {
			descriptionText = behaviour.getDescription();
		}

		getComponent().setText( descriptionText );
	}

	abstract void refresh();
}

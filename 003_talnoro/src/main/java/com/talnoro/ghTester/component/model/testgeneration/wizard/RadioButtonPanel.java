/*
 * Builds a panel with one radio button per value in the set, grouped so at most one is selected;
 * selecting a button stores its value in selection and fires a value property change.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class RadioButtonPanel extends JPanel {
	Object selection;


	RadioButtonPanel(LayoutManager layout, Object selection, Set values) {
		super(layout);

		this.selection = selection;

		int i=0;
		ButtonGroup bg = new ButtonGroup();
		for(final Object value : values) {
			// A button starts selected only if its value equals the initial selection.
			JRadioButton button = new JRadioButton(value.toString(), value.equals(selection));
			button.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Deselecting the previous button also fires an event, so only SELECTED events
					// are handled.
					if(e.getStateChange()==ItemEvent.SELECTED) {
						Object oldValue = RadioButtonPanel.this.selection;
						RadioButtonPanel.this.selection = value;
						firePropertyChange(ComponentFactory.PROPERTY_VALUE, oldValue, value);
					}
				}
			});
			bg.add(button);
			// The running index i sets each button's layout constraint.
			add(button, ComponentFactory.constraint(i++));
		}
	}
}

/*
 * Provides the integrity settings panel for auto value creation, which holds only an editable
 * combo for the group label; the combo's enabled state follows the integrity toggle. It listens
 * for discovered_labels events from the editor and replaces the combo's choices with the labels
 * found, while keeping whatever label is currently shown. Choosing an item or typing in the
 * combo's editor marks the component dirty. getProperties returns the toggle state with the
 * combo's selected item and ignores its group key argument.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.masking.integrity.DefaultIntegrityProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.swing.DocumentListenerAllAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

class AutoValueCreationIntegrityComponent extends IntegrityComponent<DefaultIntegrityProperties> implements PropertyChangeListener {
	
	private final JComboBox m_labelCombo;
	
	AutoValueCreationIntegrityComponent() {
		// The combo is created before build runs because the layout step adds it to the panel.
		m_labelCombo = X_buildLabelCombo();
		
		build(new Visitor<JComponent>() {
			@Override
			public void visit(JComponent component) {
				X_build(component);
			}
		});
	}
	
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if ("discovered_labels".equals(evt.getPropertyName())) {
			X_rebuildLabelComboModel((String []) evt.getNewValue());
		}
	}

	@Override
	void setProperties(final DefaultIntegrityProperties properties) {
		// Sets the toggle and the combo's enabled state together so they start consistent, then
		// shows the stored group label even when it is not among the choices.
		final boolean integrity = properties.isEnforceIntegrity();
		
		getEnableButton().setSelected(integrity);
		enableComponents(integrity);
		
		m_labelCombo.setSelectedItem(properties.getGroupLabel());
	}

	@Override
	DefaultIntegrityProperties getProperties(String groupKey) {
		return new DefaultIntegrityProperties(getEnableButton().isSelected(), (String) m_labelCombo.getSelectedItem());
	}

	@Override
	void enableComponents(boolean enable) {
		m_labelCombo.setEnabled(enable);
	}

	private void X_build(final JComponent component) {
		component.setLayout(new TableLayout(new double[][] {
		        { 5, TableLayout.PREFERRED, 10, TableLayout.FILL, 5 },
		        { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
		}));
		
		component.add(new JLabel(GHMessages.AutoValueCreationIntegrityComponent_label), "1,1");
		component.add(m_labelCombo, "3,1");
	}
	
	private JComboBox X_buildLabelCombo() {
		final JComboBox combo = new JComboBox();
		combo.setEditable(true); 
		// Fires dirty both when an item is chosen and on each edit of the combo's text, so typing
		// counts as a change before it is committed.
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireDirty();
			}
		});
		
		((JTextComponent) combo.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
			@Override
			public void update(DocumentEvent e) {
				fireDirty();				
			}
		});
		
		return combo;
	}
	
	private void X_rebuildLabelComboModel(final String [] labels) {
		final DefaultComboBoxModel model = new DefaultComboBoxModel(labels);
		
		// For example, labels ["a", "b"] with "a" shown give the choices ["b"], while "a" stays
		// selected.
		final String currentSelection = (String) m_labelCombo.getSelectedItem();
		// Keep the current value as the selection without listing it among the discovered labels
		model.removeElement(currentSelection);
		model.setSelectedItem(currentSelection);
		
		m_labelCombo.setModel(model);
	}

}

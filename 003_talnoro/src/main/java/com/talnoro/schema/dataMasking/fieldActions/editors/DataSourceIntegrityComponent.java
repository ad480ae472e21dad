/*
 * Provides the integrity settings panel for data-source masking, where two radio buttons choose
 * what happens at end of data (return to start or use a fixed value), plus a fixed value text
 * field. The radio buttons share one button group and carry each EndOfData constant's name as
 * their action command, which setProperties and getProperties use to map between the selection and
 * the enum. Clicking a radio button enables the fixed value field only for use fixed value. Any
 * radio click or text edit fires a dirty event.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.masking.EndOfData;
import com.talnoro.fieldactions.masking.integrity.DataSourceIntegrityProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

class DataSourceIntegrityComponent extends IntegrityComponent<DataSourceIntegrityProperties> {

	private final ButtonGroup m_buttonGroup;
	private final JTextComponent m_fixedValue;
	
	DataSourceIntegrityComponent() {
		m_buttonGroup = new ButtonGroup();
		m_fixedValue = X_buildFixedValueTextComponent();
		
		build(new Visitor<JComponent>() {
			@Override
			public void visit(JComponent component) {
				X_build(component);
			}
		});
	}

	@Override
	void setProperties(final DataSourceIntegrityProperties properties) {
		final boolean integrity = properties.isEnforceIntegrity();
		final EndOfData eod = properties.getEndOfData();

		getEnableButton().setSelected(integrity);
		// enableComponents switches every control on or off, so the fixed value field is then
		// narrowed to the chosen mode. For example, with integrity on and RETURN_TO_START, the
		// radios are enabled but the fixed value is disabled.
		enableComponents(integrity);
		
		if (integrity) {
			m_fixedValue.setEnabled(eod == EndOfData.USE_FIXED_VALUE);
		}

		// The end of data must not be null, because its name selects the radio button whose action
		// command was set in X_buildButton.
		GeneralGUIUtils.setButtonSelection(m_buttonGroup, eod.name());
		m_fixedValue.setText(properties.getFixedValue());
	}

	@Override
	DataSourceIntegrityProperties getProperties(String groupKey) {
		// Unlike the auto value component, this one stores the group key passed in within the
		// returned properties.
		return new DataSourceIntegrityProperties(
				getEnableButton().isSelected(),
				groupKey,
				GeneralGUIUtils.getButtonSelection(m_buttonGroup, EndOfData.class),
				m_fixedValue.getText());
	}

	@Override
	void enableComponents(boolean selected) {
		for (final Enumeration<AbstractButton> buttons = m_buttonGroup.getElements(); buttons.hasMoreElements();) {
			buttons.nextElement().setEnabled(selected);
		}
		
		m_fixedValue.setEnabled(selected);
	}

	private void X_build(final JComponent component) {
		// Row 1 holds the end-of-data radios and row 3 holds the fixed value, each with its label
		// in column 1.
		component.setLayout(new TableLayout(new double[][] {
		        { 5, TableLayout.PREFERRED, 10, TableLayout.FILL, 5 },
		        { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5 }
		}));
		
		component.add(new JLabel(GHMessages.DataSourceIntegrityComponent_onEndOfData), "1,1");
		component.add(X_buildButtons(), "3,1");
		
		component.add(new JLabel(GHMessages.DataSourceIntegrityComponent_fixedValue), "1,3");
		component.add(m_fixedValue, "3,3");
	}
	
	private Component X_buildButtons() {
		final JPanel panel = new JPanel(new TableLayout(new double [][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } } ));
		
		panel.add(X_buildButton(EndOfData.RETURN_TO_START), "0,0");
		panel.add(X_buildButton(EndOfData.USE_FIXED_VALUE), "2,0");
		
		return panel;
	}
	
	private AbstractButton X_buildButton(final EndOfData eod) {
		final AbstractButton button = new JRadioButton(eod.getRenderName());
		// The action command is the enum name, so the button group can be set from an EndOfData by
		// name and read back as one.
		button.setActionCommand(eod.name());
		m_buttonGroup.add(button);
		
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each button captures its own constant, so a click enables the fixed value field
				// only for USE_FIXED_VALUE before marking the panel dirty.
				m_fixedValue.setEnabled(eod == EndOfData.USE_FIXED_VALUE);
				fireDirty();
			}
		});
		
		return button;
	}
	
	private JTextComponent X_buildFixedValueTextComponent() {
		final JTextComponent textComponent = new JTextField();
		textComponent.getDocument().addDocumentListener(new DocumentListenerAllAdapter() { 
			public void update(DocumentEvent e) {
				fireDirty();
			}
		});
		return textComponent;
	}
}

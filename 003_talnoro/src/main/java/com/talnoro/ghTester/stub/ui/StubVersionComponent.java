/*
 * Swing panel that edits a stub version as two numeric fields, major and minor, plus two option
 * checkboxes. The getters read the fields back and treat a blank field as version 0. Selecting the
 * contract-validation box forces the send-error-response box on and greys it out. Clearing it
 * makes that box editable again but leaves it ticked.
 */
package com.talnoro.ghTester.stub.ui;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class StubVersionComponent extends JPanel {
	private final JTextComponent majorVersionTextField;
	private final JTextComponent minorVersionTextField;
	JCheckBox optionSendErrorResponse;
	JCheckBox optionIncludeContractValidation;

	public StubVersionComponent() {
		majorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
		minorVersionTextField = IntegerTextField.createPositiveAllowBlank(3);
		
		optionSendErrorResponse = new JCheckBox();
		optionIncludeContractValidation = new JCheckBox();

		build();
	}

	private void build() {
		setLayout(new BorderLayout());

		JPanel versionPanel = new JPanel();
		versionPanel.setLayout(new FlowLayout());
		versionPanel.add(new JLabel(GHMessages.StubVersionComponent_versionMajorMinor));
		versionPanel.add(majorVersionTextField);
		versionPanel.add(new JLabel(" . "));
		versionPanel.add(minorVersionTextField);
		
		add(versionPanel, BorderLayout.WEST);

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new FlowLayout());
		
		optionPanel.add(optionSendErrorResponse);
		optionPanel.add(new JLabel(GHMessages.StubVersionComponent_optionSendErrorResponse));
		
		optionPanel.add(new JLabel("   ")); //$NON-NLS-1$
		
		// While contract validation is ticked, send-error-response is pinned to true and cannot be
		// changed by the user. Deselecting only re-enables the box, so its ticked state stays
		// until the user clears it.
		optionIncludeContractValidation.addItemListener(e -> {
			if ( e.getStateChange() == ItemEvent.SELECTED ) {
				setSendErrorResponseOption(true);
				optionSendErrorResponse.setEnabled(false);
			} else {
				optionSendErrorResponse.setEnabled(true);
			}
		});
		
		optionIncludeContractValidation.setToolTipText(GHMessages.StubVersionComponent_toolTipIncludeContractValidation);
		optionPanel.add(optionIncludeContractValidation);
		JLabel contractValidationLabel = new JLabel(GHMessages.StubVersionComponent_optionIncludeContractValidation);
		contractValidationLabel.setToolTipText(GHMessages.StubVersionComponent_toolTipIncludeContractValidation);
		optionPanel.add(contractValidationLabel);

		add(optionPanel, BorderLayout.EAST);
	}

	public void setMajorVersion(int majorVersion) {
		majorVersionTextField.setText(String.valueOf(majorVersion));
	}

	public int getMajorVersion() {
		String majorVersionString = majorVersionTextField.getText();
		// A null or whitespace-only field yields 0, so an empty field and "0" read the same.
		// Otherwise the raw text is parsed, for example "12" gives 12. Text that is not a plain
		// integer makes parseInt throw NumberFormatException.
		if (majorVersionString == null || majorVersionString.trim().length() == 0) {
			return 0;
		}
		
		return Integer.parseInt(majorVersionString);
	}

	public void setMinorVersion(int minorVersion) {
		minorVersionTextField.setText(String.valueOf(minorVersion));
	}

	public int getMinorVersion() {
		String minorVersionString = minorVersionTextField.getText();
		if (minorVersionString == null || minorVersionString.trim().length() == 0) {
			return 0;
		}
		
		return Integer.parseInt(minorVersionString);
	}
	
	/**
	 * Calling this with false after contract validation has been ticked unticks a box the user can
	 * no longer re-enable. Callers restoring state should set this option before the
	 * contract-validation option.
	 */
	public void setSendErrorResponseOption(boolean isSendErrorResponse) {
		optionSendErrorResponse. setSelected( isSendErrorResponse);
	}
	
	public boolean getSendErrorResponseOption() {
		return optionSendErrorResponse.isSelected();
	}
	
	/**
	 * JCheckBox.setSelected fires an ItemEvent when the state changes, so passing true here also
	 * runs the listener in build(), which forces the send-error-response option on and disables
	 * it.
	 */
	public void setIncludeContractValidationOption(boolean isIncludeContractValidation) {
		optionIncludeContractValidation. setSelected( isIncludeContractValidation);
	}
	
	public boolean getIncludeContractValidationOption() {
		return optionIncludeContractValidation.isSelected();
	}
}

package com.talnoro.utils.genericGUI;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * A check box that is complete while ticked, or always when its helper accepts it unticked too.
 */
public class CheckboxCompletenessContribution extends AbstractCompletenessContribution {

	/** What the check box shows and accepts. */
	public interface CheckboxUIHelper {
		boolean checkedInitially();

		String getLabelText();

		/** @return true when either state is complete; false when only ticked is. */
		boolean validWhenChecked();
	}

	private final JCheckBox m_checkBox;
	private final CheckboxUIHelper m_helper;

	public CheckboxCompletenessContribution(CheckboxUIHelper helper) {
		m_helper = helper;
		m_checkBox = new JCheckBox(helper.getLabelText(), helper.checkedInitially());
		m_checkBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fireValueChanged();
			}
		});
	}

	public JCheckBox getCheckBox() {
		return m_checkBox;
	}

	public boolean canComplete() {
		return m_helper.validWhenChecked() || m_checkBox.isSelected();
	}
}

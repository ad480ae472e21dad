package com.talnoro.utils.genericGUI;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * A radio button for an {@link EnumButtonGroup}. A subclass may show more with it (a date, a
 * number) by returning a larger component from {@link #getComponent()}.
 */
public class JRadioButtonProvider {

	private final JRadioButton m_button;

	public JRadioButtonProvider(String text) {
		m_button = new JRadioButton(text);
	}

	public JRadioButton getButton() {
		return m_button;
	}

	/**
	 * @return what the group lays out for this choice; by default the button itself.
	 */
	public JComponent getComponent() {
		return m_button;
	}

	public void setEnabled(boolean enabled) {
		m_button.setEnabled(enabled);
	}
}

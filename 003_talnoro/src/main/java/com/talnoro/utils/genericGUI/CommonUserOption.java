/*
 * The usual dialog answers. Each is shown in the look and feel's own words when it has a text
 * under its key, and in the fixed English text otherwise.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.UIManager;

/**
 * The usual answers offered by a {@link PreferenceUpdatingDialog}.
 */
public enum CommonUserOption implements PreferenceUpdatingDialog.UserOption {
	OK("OptionPane.okButtonText", "OK"),
	YES("OptionPane.yesButtonText", "Yes"),
	NO("OptionPane.noButtonText", "No"),
	CANCEL("OptionPane.cancelButtonText", "Cancel"),
	/**
	 * These options have no look-and-feel key, so toString always gives their fixed text.
	 */
	SAVE(null, "Save"),
	DISCARD(null, "Discard"),
	APPLY(null, "Apply"),
	APPLY_AND_RELOAD(null, "Apply and Reload");

	private final String m_uiKey;
	private final String m_text;

	private CommonUserOption(String uiKey, String text) {
		m_uiKey = uiKey;
		m_text = text;
	}

	@Override
	public String toString() {
		String text = m_uiKey == null ? null : UIManager.getString(m_uiKey);
		return text == null ? m_text : text;
	}
}

package com.talnoro.utils.genericGUI.table;

import javax.swing.Icon;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * The name and icon an action shows.
 */
public final class ActionAppearance {

	private final String m_name;
	private final Icon m_icon;

	private ActionAppearance(String name, Icon icon) {
		m_name = name;
		m_icon = icon;
	}

	public String getName() {
		return m_name;
	}

	public Icon getIcon() {
		return m_icon;
	}

	/** Collects an appearance. */
	public static class Builder {
		private String m_name;
		private Icon m_icon;

		public Builder name(String name) {
			m_name = name;
			return this;
		}

		public Builder icon(Icon icon) {
			m_icon = icon;
			return this;
		}

		/**
		 * Loads the icon through {@link GeneralGUIUtils#getIcon(String)}.
		 */
		public Builder icon(String iconPath) {
			m_icon = GeneralGUIUtils.getIcon(iconPath);
			return this;
		}

		public ActionAppearance build() {
			return new ActionAppearance(m_name, m_icon);
		}
	}
}

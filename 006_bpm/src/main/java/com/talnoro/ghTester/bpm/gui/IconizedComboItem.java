package com.talnoro.ghTester.bpm.gui;

import com.talnoro.ghTester.bpm.model.BPMIdentityType;

import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * An identity in an {@link IconizedItemsComboBox}: its text (a user or group name, or a tag) and its type,
 * which gives the icon. Two items are equal when text and type are, so that setting a stored identity
 * selects the matching entry of the list.
 */
public class IconizedComboItem {

	private final String m_text;
	private final BPMIdentityType m_type;

	public IconizedComboItem(String text, BPMIdentityType type) {
		m_text = text;
		m_type = type;
	}

	public String getText() {
		return m_text;
	}

	public BPMIdentityType getType() {
		return m_type;
	}

	/** The icon of the type, or none when there is no type. */
	public ImageIcon getIcon() {
		return m_type == null ? null : m_type.getIcon();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IconizedComboItem)) {
			return false;
		}
		IconizedComboItem other = (IconizedComboItem) o;
		return Objects.equals(m_text, other.m_text) && m_type == other.m_type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_text, m_type);
	}

	@Override
	public String toString() {
		return m_text == null ? "" : m_text;
	}
}

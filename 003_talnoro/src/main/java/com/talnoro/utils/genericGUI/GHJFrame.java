package com.talnoro.utils.genericGUI;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.JFrame;

import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

/**
 * A top-level window that reopens where the user left it: its size, position and maximised state
 * are kept through {@link ComponentSerialiser} under keys made from its group and base key.
 */
public class GHJFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The window properties that are kept. */
	public enum WindowProps {
		WIDTH, HEIGHT, XPOS, YPOS, MAXIMISED
	}

	private final String m_group;
	private final String m_baseKey;

	public GHJFrame(String group, String baseKey) {
		m_group = group;
		m_baseKey = baseKey;
	}

	/**
	 * @return the key one property is kept under; by default "group.baseKey.PROPERTY".
	 */
	protected String generateKey(String group, String baseKey, WindowProps property) {
		return ComponentSerialiser.createPropertyKey(group, baseKey, property.toString());
	}

	/**
	 * Showing a hidden frame first puts back its kept bounds; hiding it keeps them.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible && !isVisible()) {
			X_restoreBounds();
		} else if (!visible && isVisible()) {
			X_saveBounds();
		}
		super.setVisible(visible);
	}

	@Override
	public void dispose() {
		if (isVisible()) {
			X_saveBounds();
		}
		super.dispose();
	}

	/** @return the width the frame opens at where none is kept: the width it was given, or else its preferred width */
	protected int getDefaultWidth() {
		return getWidth() > 0 ? getWidth() : getPreferredSize().width;
	}

	/** @return the height the frame opens at where none is kept: the height it was given, or else its preferred height */
	protected int getDefaultHeight() {
		return getHeight() > 0 ? getHeight() : getPreferredSize().height;
	}

	private void X_saveBounds() {
		ComponentSerialiser s = ComponentSerialiser.getInstance();
		boolean maximised = (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
		s.setProperty(generateKey(m_group, m_baseKey, WindowProps.MAXIMISED), String.valueOf(maximised));
		if (!maximised) {
			Rectangle b = getBounds();
			s.setProperty(generateKey(m_group, m_baseKey, WindowProps.XPOS), String.valueOf(b.x));
			s.setProperty(generateKey(m_group, m_baseKey, WindowProps.YPOS), String.valueOf(b.y));
			s.setProperty(generateKey(m_group, m_baseKey, WindowProps.WIDTH), String.valueOf(b.width));
			s.setProperty(generateKey(m_group, m_baseKey, WindowProps.HEIGHT), String.valueOf(b.height));
		}
	}

	private void X_restoreBounds() {
		ComponentSerialiser s = ComponentSerialiser.getInstance();
		Integer w = X_int(s.getProperty(generateKey(m_group, m_baseKey, WindowProps.WIDTH)));
		Integer h = X_int(s.getProperty(generateKey(m_group, m_baseKey, WindowProps.HEIGHT)));
		if (w != null && h != null && w > 0 && h > 0) {
			setSize(w, h);
		} else {
			setSize(getDefaultWidth(), getDefaultHeight());
		}
		Integer x = X_int(s.getProperty(generateKey(m_group, m_baseKey, WindowProps.XPOS)));
		Integer y = X_int(s.getProperty(generateKey(m_group, m_baseKey, WindowProps.YPOS)));
		if (x != null && y != null) {
			setLocation(x, y);
		}
		GeneralGUIUtils.resizeDialogToFitInScreen(this);
		if (Boolean.parseBoolean(s.getProperty(generateKey(m_group, m_baseKey, WindowProps.MAXIMISED)))) {
			setExtendedState(getExtendedState() | Frame.MAXIMIZED_BOTH);
		}
	}

	private static Integer X_int(String value) {
		try {
			return value == null ? null : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

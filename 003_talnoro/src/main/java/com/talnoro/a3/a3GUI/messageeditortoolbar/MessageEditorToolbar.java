/*
 * Lays out components around a horizontal glue: left components go before the glue and right ones
 * after it, and the glue is added when the first right component arrives. Named toggle buttons are
 * recorded as they are added. Their selection is written as comma-separated names and restored by
 * clicking each button whose state differs, so that their listeners run.
 */
package com.talnoro.a3.a3GUI.messageeditortoolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The toolbar above a message tree: buttons on the left, then on the right. Its state is the
 * names of the toggle buttons that are selected, so that it can be kept between sessions.
 */
public class MessageEditorToolbar extends JToolBar {

	private static final long serialVersionUID = 1L;

	private final List<AbstractButton> m_toggles = new ArrayList<AbstractButton>();
	private boolean m_glueAdded;

	public MessageEditorToolbar() {
		setFloatable(false);
	}

	public void addLeft(JComponent component) {
		X_collectToggles(component);
		if (m_glueAdded) {
			// Inserting at the glue's index puts the component after the earlier left ones.
			add(component, getComponentIndex(X_glue()));
		} else {
			add(component);
		}
	}

	public void addRight(JComponent component) {
		if (!m_glueAdded) {
			add(Box.createHorizontalGlue());
			m_glueAdded = true;
		}
		X_collectToggles(component);
		add(component);
	}

	private java.awt.Component X_glue() {
		for (final java.awt.Component c : getComponents()) {
			if (c instanceof Box.Filler) {
				return c;
			}
		}
		return null;
	}

	private void X_collectToggles(JComponent component) {
		// Only named buttons with a toggle model are tracked, because the name is what the state
		// string stores.
		if (component instanceof AbstractButton && component.getName() != null
				&& ((AbstractButton) component).getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel) {
			m_toggles.add((AbstractButton) component);
		}
	}

	public String serialiseInternalState() {
		final StringBuilder sb = new StringBuilder();
		for (final AbstractButton b : m_toggles) {
			if (b.isSelected()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(b.getName());
			}
		}
		return sb.toString();
	}

	public void restoreInternalState(String internalState) {
		// Null deselects every tracked toggle. For example, "grid,wrap" selects those two and
		// deselects the rest.
		final List<String> selected = internalState == null ? new ArrayList<String>() : Arrays.asList(internalState.split(","));
		for (final AbstractButton b : m_toggles) {
			if (b.isSelected() != selected.contains(b.getName())) {
				b.doClick();
			}
		}
	}
}

package com.talnoro.utils.genericGUI;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Radio buttons, each standing for a value of an enumerated type, laid out together. The
 * selection by value is that of the result publisher's
 * {@link com.talnoro.ghTester.gui.resultpublisher.email.EnumButtonGroup}; this group adds the
 * button providers, their layout and enabling.
 */
public class EnumButtonGroup<E> {

	private final com.talnoro.ghTester.gui.resultpublisher.email.EnumButtonGroup<E> m_group = new com.talnoro.ghTester.gui.resultpublisher.email.EnumButtonGroup<E>();
	private final List<JRadioButtonProvider> m_providers = new ArrayList<JRadioButtonProvider>();

	public void add(JRadioButtonProvider provider, E value) {
		m_providers.add(provider);
		m_group.add(provider.getButton(), value);
	}

	/**
	 * @return the value of the selected button, or null when none is selected.
	 */
	public E getSelection() {
		return m_group.getSelection();
	}

	/**
	 * Selects the value's button; null clears the selection.
	 */
	public void setSelection(E value) {
		m_group.setSelection(value);
	}

	public void setEnabled(boolean enabled) {
		for (JRadioButtonProvider p : m_providers) {
			p.setEnabled(enabled);
		}
	}

	public JComponent buildComponent() {
		return buildComponent(null, false);
	}

	/**
	 * @param title the title of a border around the choices; none when null.
	 */
	public JComponent buildComponent(String title) {
		return buildComponent(title, false);
	}

	/**
	 * @param horizontal true to lay the choices out in a row, else in a column.
	 */
	public JComponent buildComponent(String title, boolean horizontal) {
		JPanel panel = new JPanel(horizontal ? new GridLayout(1, 0, 5, 0) : new GridLayout(0, 1, 0, 2));
		for (JRadioButtonProvider p : m_providers) {
			panel.add(p.getComponent());
		}
		if (title != null) {
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title),
					BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		}
		return panel;
	}
}

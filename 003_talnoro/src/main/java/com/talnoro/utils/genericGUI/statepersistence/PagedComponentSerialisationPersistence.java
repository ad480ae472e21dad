package com.talnoro.utils.genericGUI.statepersistence;

import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * The states of the components and, after them, which page of the tabbed pane is showing.
 */
public class PagedComponentSerialisationPersistence extends ComponentStatePersistence {

	private final JTabbedPane m_pane;

	public PagedComponentSerialisationPersistence(SerialisableComponent[] components, JTabbedPane pane) {
		super(components);
		m_pane = pane;
	}

	@Override
	protected List<String> getExtraState() {
		return Collections.singletonList(String.valueOf(m_pane.getSelectedIndex()));
	}

	/**
	 * A page number that does not parse, or that the pane no longer has, leaves the selection.
	 */
	@Override
	protected void restoreExtraState(List<String> parts) {
		if (parts.isEmpty()) {
			return;
		}
		try {
			int index = Integer.parseInt(parts.get(0).trim());
			if (index >= 0 && index < m_pane.getTabCount() && m_pane.isEnabledAt(index)) {
				m_pane.setSelectedIndex(index);
			}
		} catch (NumberFormatException e) {
			// keep the current page
		}
	}
}

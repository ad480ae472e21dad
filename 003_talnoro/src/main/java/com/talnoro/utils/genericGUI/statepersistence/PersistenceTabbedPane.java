package com.talnoro.utils.genericGUI.statepersistence;

import javax.swing.JTabbedPane;

import com.google.common.base.Function;
import com.google.common.base.Functions;

/**
 * A tabbed pane that remembers which tab shows, by the tab's title. The titles can be mapped to
 * values that do not change with the language, and back.
 */
public class PersistenceTabbedPane extends JTabbedPane implements SerialisableComponent {

	private static final long serialVersionUID = 1L;

	private final Function<String, String> m_titleToValue;
	private final Function<String, String> m_valueToTitle;

	public PersistenceTabbedPane() {
		this(Functions.<String>identity(), Functions.<String>identity());
	}

	public PersistenceTabbedPane(Function<String, String> titleToValue, Function<String, String> valueToTitle) {
		m_titleToValue = titleToValue;
		m_valueToTitle = valueToTitle;
	}

	/**
	 * @return the value of the selected tab's title, or empty when no tab is selected.
	 */
	public String serialiseInternalState() {
		int index = getSelectedIndex();
		if (index < 0) {
			return "";
		}
		String value = m_titleToValue.apply(getTitleAt(index));
		return value == null ? "" : value;
	}

	/**
	 * Selects the enabled tab whose title the value maps to; otherwise the selection stays.
	 */
	public void restoreInternalState(String state) {
		if (state == null || state.isEmpty()) {
			return;
		}
		String title = m_valueToTitle.apply(state);
		int index = title == null ? -1 : indexOfTab(title);
		if (index >= 0 && isEnabledAt(index)) {
			setSelectedIndex(index);
		}
	}
}

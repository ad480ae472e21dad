/*
 * Holds the listeners of a completeness part without duplicates and tells each of them, in the
 * order added, that the part has changed.
 */
package com.talnoro.utils.genericGUI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a {@link CompletenessContribution}.
 */
public class CompletenessListenerSupport {

	/**
	 * The copy-on-write list lets a listener add or remove listeners while it is being notified.
	 * That pass goes on over the list as it was when the pass began.
	 */
	private final List<CompletenessContributionListener> m_listeners = new CopyOnWriteArrayList<CompletenessContributionListener>();

	public void addCompleteAbleListener(CompletenessContributionListener l) {
		if (!m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	public void removeComplateableListener(CompletenessContributionListener l) {
		m_listeners.remove(l);
	}

	public void removeAllListeners() {
		m_listeners.clear();
	}

	public void notifyListeners(CompletenessContribution source) {
		for (CompletenessContributionListener l : m_listeners) {
			l.contributionChanged(source);
		}
	}
}

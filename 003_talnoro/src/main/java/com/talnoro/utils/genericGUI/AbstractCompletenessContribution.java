/*
 * Gives completeness parts a shared listener list: a subclass calls fireValueChanged whenever its
 * state may have changed, and each registered listener, such as a dialog's, can then recheck
 * canComplete.
 */
package com.talnoro.utils.genericGUI;

/**
 * A contribution that tells its listeners through {@link #fireValueChanged()} and never vetoes.
 */
public abstract class AbstractCompletenessContribution implements CompletenessContribution {

	private final CompletenessListenerSupport m_listenerSupport = new CompletenessListenerSupport();

	protected void fireValueChanged() {
		m_listenerSupport.notifyListeners(this);
	}

	public String vetoComplete() {
		return null;
	}

	public void addCompleteableListener(CompletenessContributionListener l) {
		m_listenerSupport.addCompleteAbleListener(l);
	}

	public void removeCompleteableListener(CompletenessContributionListener l) {
		m_listenerSupport.removeComplateableListener(l);
	}

	/**
	 * Dropping every listener means that later fireValueChanged calls reach no one.
	 */
	public void dispose() {
		m_listenerSupport.removeAllListeners();
	}
}

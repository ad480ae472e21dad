package com.talnoro.passthrough;

import com.talnoro.config.Config;

/** The settings of one pass-through behaviour; the base holds the delay (milliseconds, may be a tag). */
public class BehaviourProperties {

	private static final String DELAY = "delay"; //$NON-NLS-1$

	private String m_delay = "0"; //$NON-NLS-1$

	public String getDelay() {
		return m_delay;
	}

	public void setDelay(final String delay) {
		m_delay = delay;
	}

	/** True where there is no delay to wait. */
	public boolean isNoDelay() {
		return m_delay == null || m_delay.trim().isEmpty() || "0".equals(m_delay.trim()); //$NON-NLS-1$
	}

	/** A short text for tables: the delay, where there is one. */
	public String getDisplayText() {
		return isNoDelay() ? "" : "Delay " + m_delay + " ms"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The text shown with the action in the test's description; blank where there is nothing to add. */
	public String getTechnicalDescription() {
		return getDisplayText();
	}

	public void load(final Config config) {
		m_delay = config.getString(DELAY, "0"); //$NON-NLS-1$
	}

	public void save(final Config config) {
		config.set(DELAY, m_delay);
	}

	public BehaviourProperties copy() {
		final BehaviourProperties ret = newInstance();
		ret.m_delay = m_delay;
		return ret;
	}

	protected BehaviourProperties newInstance() {
		return new BehaviourProperties();
	}
}

package com.talnoro.ghTester.environment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base holding the environment name, listeners and the secrets-namespace override settings.
 */
public abstract class AbstractEnvironment implements Environment {
	private final List<EnvironmentListener> m_listeners = new ArrayList<EnvironmentListener>();
	/**
	 * Starts as an empty string, so getName is non-null until setName(null) is called.
	 */
	private String name = ""; //$NON-NLS-1$
	/**
	 * Null until it is set or restored.
	 */
	private String overridingSecretsNamespace;
	private boolean  isOverridingSecretsNamespace;
	
	public AbstractEnvironment() {
		super();
	}
	
	/**
	 * The namespace that will be used to replace for the #{secret:namespace} tag.
	 * This value will not be used if {@link #isOverridingSecretsNamespace} property is disabled.
	 * 
	 * @return The namespace that will be used to replace for the #{secret:namespace} tag.
	 */
	@Override
	public String getOverridingSecretsNamespace() {
		return overridingSecretsNamespace;
	}

	/**
	 * Set the namespace that will be used to replace for the #{secret:namespace} tag.
	 * 
	 * @param overridingSecretsNamespace The custom namespace to override the #{secret:namespace} tag value to.
	 */
	@Override
	public void setOverridingSecretsNamespace(final String overridingSecretsNamespace) {
		this.overridingSecretsNamespace = overridingSecretsNamespace;
	}

	/**
	 * Whether this environment has its secrets namespace overridden by user.
	 * 
	 * @return True if this environment has its secrets namespace overridden by user.
	 */
	@Override
	public boolean  isOverridingSecretsNamespace() {
		return isOverridingSecretsNamespace;
	}

	/**
	 * Set whether the secrets namespace should be overridden by user.
	 * 
	 * @param isOverridingSecretsNamespace Whether the secrets namespace should be overridden by user.
	 */
	@Override
	public void setIsOverridingSecretsNamespace(final boolean  isOverridingSecretsNamespace) {
		this.isOverridingSecretsNamespace = isOverridingSecretsNamespace;
	}

	@Override
	public void addEnvironmentListener(final EnvironmentListener listener) {
		// Duplicate registrations are ignored, so a listener is notified once per event.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeEnvironmentListener(final EnvironmentListener listener) {
		m_listeners.remove(listener);
	}
	
	protected void fireEnvironmentChanged() {
		// An indexed loop rather than an iterator: a listener added during dispatch is reached in
		// the same pass, without a ConcurrentModificationException.
		for (int i =0; i < m_listeners.size(); i++) {
			EnvironmentListener listener = m_listeners.get(i);
			listener.environmentChanged(this);
		}
	}
	
	/**
	 * Updates all listeners with a change to an environment variable.
	 * 
	 * @param changeType
	 * @param variableChanged
	 */
	protected void fireVariableChanged(final int changeType, final String variableChanged) {
		// changeType is one of the EnvironmentListener constants: added, modified or removed.
		for (int i =0; i < m_listeners.size(); i++) {
			EnvironmentListener listener = m_listeners.get(i);
			listener.environmentPropertyChange(changeType, variableChanged, this);
		}
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(final String envName) {
		this.name = envName;
	}
}

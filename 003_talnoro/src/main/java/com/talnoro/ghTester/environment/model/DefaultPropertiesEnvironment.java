/*
 * Keeps environment variables by name, each with a value and a description, and writes them to and
 * reads them from a Config tree together with the secrets-namespace settings. Setters fire added,
 * modified or removed events to listeners, while a full restore fires a single environment-changed
 * event. Restore goes through the doSetConfig hook so that BindingEnvironment can also read its
 * bindings. All binding methods and getId throw here.
 */
package com.talnoro.ghTester.environment.model;

import com.talnoro.config.Config;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DefaultPropertiesEnvironment extends AbstractEnvironment {

	@Override
	public void saveState(final Config config) {
		// Renames the given config to the variables element, so callers pass in the environment's
		// own element.
		config.setName(ENVIRONMENT_VARS);

		// Copying into a map sorted by name makes the saved order independent of HashMap iteration
		// order.
		SortedMap<String, EnvironmentProperty> sorted = new TreeMap<String, EnvironmentProperty>(LocaleSensitiveStringComparator.get());
		sorted.putAll(m_environmentProperties);
		for (EnvironmentProperty property : sorted.values()) {
			Config child = config.createNew();
			child.setName(ENVIRONMENT_VARIABLE);
			child.set(EV_NAME, property.getName());
			child.set(EV_VALUE, property.getValue());
			child.set(EV_DESCRIPTION, property.getDescription());
			config.addChild(child);
		}
		
		config.set(IS_OVERRIDING_SECRETS_NAMESPACE, isOverridingSecretsNamespace());
		config.set(OVERRIDING_SECRETS_NAMESPACE, getOverridingSecretsNamespace());
	}

	
	@Override
	public final void restoreState(final Config config) {
		// The overridable hook runs first, so a subclass's extra state is loaded before listeners
		// are told of the change.
		doSetConfig(config);
		
		// Missing settings default to false and an empty namespace.
		setIsOverridingSecretsNamespace(config.getBoolean(IS_OVERRIDING_SECRETS_NAMESPACE, false));
		setOverridingSecretsNamespace(config.getString(OVERRIDING_SECRETS_NAMESPACE, ""));
		
		// The restored values, with defaults applied, are written back into the same config.
		config.set(IS_OVERRIDING_SECRETS_NAMESPACE, isOverridingSecretsNamespace());
		config.set(OVERRIDING_SECRETS_NAMESPACE, getOverridingSecretsNamespace());
		
		fireEnvironmentChanged();
	}
	

	protected void doSetConfig(final Config config) {
		// Clearing first makes restore replace the variables; if a name appears twice, the later
		// child wins.
		m_environmentProperties.clear();
		// Same element name as ENVIRONMENT_VARIABLE, which saveState writes.
		List<Config> children = config.getChildrenCalled("environmentVariable");
        for (Iterator<Config> itr = children.iterator(); itr.hasNext();) {
            Config child = itr.next();
			String name = child.getString(EV_NAME);
			String value = child.getString(EV_VALUE);
			String description = child.getString(EV_DESCRIPTION);
			m_environmentProperties.put(name, new EnvironmentProperty(name, value, description));
		}
	}

	private final Map<String, EnvironmentProperty> m_environmentProperties = new HashMap<String, EnvironmentProperty>();

	@Override
	public List<EnvironmentProperty> getEnvironmentProperties() {
		// Returns a copy in no set order; changes to the list do not reach the environment.
		return new ArrayList<EnvironmentProperty>(m_environmentProperties.values());
	}

	@Override
	public boolean containsProperty(final String varName) {
		return m_environmentProperties.containsKey(varName);
	}

	@Override
	public String getProperty(final String varName) {
		EnvironmentProperty property = m_environmentProperties.get(varName);
		if (property != null) {
			return property.getValue();
		} else {
			return null;
		}
	}
	
	@Override
	public String getDescription(final String varName) {
		EnvironmentProperty property = m_environmentProperties.get(varName);
		if (property != null) {
			return property.getDescription();
		} else {
			return null;
		}
	}
	
	@Override
	public Collection<String> getPropertyNames() {
		// Live key set that follows later changes to the variables.
		return m_environmentProperties.keySet();
	}

	@Override
	public void removeProperty(final String varName) {
		// Listeners hear only about names that were actually present.
		if (m_environmentProperties.remove(varName) != null) {
			fireVariableChanged(EnvironmentListener.REMOVED_ENVIRONMENT_PROPERTY, varName);
		}
	}

	@Override
	public void setProperty(final String name, final String value, final String description) {
		// Checked before the put, so the event says MODIFIED for an existing name and ADDED for a
		// new one.
		boolean containedVar = m_environmentProperties.containsKey(name);
		m_environmentProperties.put(name, new EnvironmentProperty(name, value, description));
		if (containedVar) {
			fireVariableChanged(EnvironmentListener.MODIFIED_ENVIRONMENT_PROPERTY, name);
		} else {
			fireVariableChanged(EnvironmentListener.ADDED_ENVIRONMENT_PROPERTY, name);
		}
	}

	@Override
	public int size() {
		return m_environmentProperties.size();
	}

	@Override
	public void addBinding(final String logicalItem, final String physicalItem) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBinding(final String logicalItem) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getBindings() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeBinding(final String logicalItem) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public HashMap<String,EnvironmentProperty> getRenameList() {
		// Environment.renameList is an interface field and therefore static, so every environment
		// shares this one map.
		return renameList;
	}
	
	@Override
	public void addToRenameList (String oldVarName, EnvironmentProperty newProp){
		renameList.put(oldVarName, newProp);
	}
}

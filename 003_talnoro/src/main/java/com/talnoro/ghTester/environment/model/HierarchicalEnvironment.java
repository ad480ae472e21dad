/*
 * Combines the project's default properties environment with an override environment. A property
 * or description is read from the override when the override holds that property, and from the
 * base otherwise. Property writes, removals, names lists and sizes go only to the base, while
 * bindings exist only in the override. The fixed variant keeps one override object. The mutable
 * variant stores a name and looks the override up in the registry on each call, and it fires a
 * change event when that name changes. saveState and restoreState do nothing.
 */
package com.talnoro.ghTester.environment.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps the base (default properties) environment and an optional
 * override environment.
 * <p>Property values and descriptions are taken from the override environment when it
 * contains them, otherwise from the base. Bindings come only from the override environment.
 */
public abstract class HierarchicalEnvironment extends AbstractEnvironment {

	private final DefaultPropertiesEnvironment m_base;

	/**
	 * The override may be null; then bindings are empty, and the name and ID come from the base.
	 */
	public static HierarchicalEnvironment createFixed(final DefaultPropertiesEnvironment base, final BindingEnvironment override){
		return new HierarchicalEnvironment(base) {
			@Override
			protected BindingEnvironment delegate() {
				return override;
			}
		};
	}
	
	public static HierarchicalEnvironment createFixed(final Project project, final String environment) {
		return createFixed(project.getProjectDefinition().getDefaultPropertiesEnvironment(), project.getEnvironmentRegistry().getSharedEnvironment(environment));
	}
	/**
	 * Because delegate() resolves the stored name on every call, it always reflects whatever
	 * shared environment the registry currently holds under that name. It returns null until a
	 * name is set.
	 */
	public static HierarchicalEnvironment createMutable(final ProjectDefinition projectDefinition, final EnvironmentRegistry environmentRegistry){
		return new HierarchicalEnvironment(projectDefinition.getDefaultPropertiesEnvironment()) {
			private String m_overrideEnvironmentName;
			
			@Override
			protected Environment delegate() {
				return m_overrideEnvironmentName != null ? environmentRegistry.getSharedEnvironment(m_overrideEnvironmentName) : null;
			}
			
			@Override
			public void setOverrideEnvironment(String envName) {
		        // Setting the same name again, or null when none is set, returns early so
		        // listeners are not notified.
		        if ((envName != null && envName.equals(m_overrideEnvironmentName) ||
		              (envName == null && m_overrideEnvironmentName == null))) {
		            return;
		        }
		        m_overrideEnvironmentName = envName;
		        fireEnvironmentChanged();
			}
		};
	}
	
	/**
	 * Private, so instances come only from the factory methods' anonymous subclasses.
	 */
	private HierarchicalEnvironment(DefaultPropertiesEnvironment base) {
		m_base = base;
	}
	
	@Override
	public void addEnvironmentListener(EnvironmentListener l) {
		// Listeners are also attached to the base, so edits to the default properties reach them.
		// They are not attached to the override.
		super.addEnvironmentListener(l);
		if (m_base != null) {
			m_base.addEnvironmentListener(l);
		}
	}
	
	@Override
	public boolean containsProperty(String varName) {
		// Consults only the base, even though getProperty may return a value from the override.
		return m_base.containsProperty(varName);
	}
	
	protected abstract Environment delegate();

	@Override
	public void saveState(Config config) {
	}

	@Override
	public void restoreState(Config config) {
	}
	
	@Override
	public String getDescription(String varName) {
		// delegate() is evaluated again for each use. In the mutable variant, each evaluation is a
		// registry lookup.
		if ((delegate() != null) && delegate().containsProperty(varName)) {
			return delegate().getDescription(varName);
		}
        return m_base.getDescription(varName);
	}
	
	@Override
	public Iterable<EnvironmentProperty> getEnvironmentProperties() {
		return m_base.getEnvironmentProperties();
	}
	
	@Override
	public String getName() {
		if(delegate() != null) {
			return delegate().getName();
		}
		return m_base.getName();
	}
	
	@Override
	public String getProperty(String varName) {
		if ((delegate() != null) && delegate().containsProperty(varName)) {
			return delegate().getProperty(varName);
		}
		return m_base.getProperty(varName);
	}
	
	@Override
	public Collection<String> getPropertyNames() {
		return m_base.getPropertyNames();
	}
	
	@Override
	public void removeEnvironmentListener(EnvironmentListener l) {
		super.removeEnvironmentListener(l);
		if (m_base != null) {
			m_base.removeEnvironmentListener(l);
		}
	}
	
	@Override
	public void removeProperty(String varName) {
		// Removals, like setProperty below, always change the base defaults, even when an override
		// is active.
		m_base.removeProperty(varName);
	}
	
	@Override
	public void setName(String envName) {
		if(delegate() != null) {
			delegate().setName(envName);
		}else {
			m_base.setName(envName);
		}
	}
	
	public void setOverrideEnvironment(String envName) {
		// Only the mutable variant supports switching overrides; fixed instances throw.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setProperty(String varName, String value, String descritpion) {
		m_base.setProperty(varName, value, descritpion);
	}
	
	@Override
	public int size() {
		return m_base.size();
	}

	@Override
	public void addBinding(String logicalItem, String physicalItem) {
		if(delegate() != null) {
			delegate().addBinding(logicalItem, physicalItem);
		}
	}

	@Override
	public String getBinding(String logicalItem) {
		if(delegate() != null) {
			return delegate().getBinding(logicalItem);
		}
		return null;
	}

	@Override
	public Map<String, String> getBindings() {
		if(delegate() != null) {
			return delegate().getBindings();
		}
		// With no override, callers get an immutable empty map.
		return Collections.emptyMap();
	}

	@Override
	public void removeBinding(String logicalItem) {
		if(delegate() != null) {
			delegate().removeBinding(logicalItem);
		}
	}
	@Override
	public String getId() {
		if(delegate() != null) {
			return delegate().getId();
		}
		return m_base.getId();
	}
	
	@Override
	public HashMap<String, EnvironmentProperty> getRenameList() {
		// renames are not tracked for hierarchical environments
		return null;
	}
	
	@Override
	public void addToRenameList(String oldVarName, EnvironmentProperty newProp) {
		// renames are not tracked for hierarchical environments
	}
	
	@Override
	public String getSecretsNamespace() {
		// Precedence: an explicitly overriding namespace first, then the override environment's
		// namespace, then the inherited default.
		if ( isOverridingSecretsNamespace() )
			return getOverridingSecretsNamespace();
		else if (delegate() != null) {
			return delegate().getSecretsNamespace();
		}
		return super.getSecretsNamespace();
	}
}

/*
 * Adds to the property environment a map from logical item IDs to physical item IDs. The map is
 * saved as a bindings child of the environment's config after the variables, and is restored
 * through the doSetConfig hook. When an owning resource is given, it supplies the ID.
 */
package com.talnoro.ghTester.environment.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Representation of an Environment.
 * <br>
 * <br>
 * An Environment can be:
 * <ul>
 * 	<li>
 * 		an actual Project Environment 
 * 		i.e. Combination/subset of Default Environment Properties plus Bindings to Resources
 * </li>
 * 	<li>
 * 		the default Base Environment Properties 
 * 		(i.e. represented by Project User Properties)
 * </li>
 * </ul>
 */
public class BindingEnvironment extends DefaultPropertiesEnvironment {

	/**
	 * Keys are logical item IDs and values are physical item IDs; a null value can be stored but
	 * is skipped on save.
	 */
	private final Map<String, String> m_bindings = new HashMap<String, String>();
	private final EnvironmentEditableResource self;

	public BindingEnvironment() {
		// Without an owning resource, getId falls through to the superclass, which throws
		// UnsupportedOperationException.
		this(null);
	}

	public BindingEnvironment(final EnvironmentEditableResource self) {
		this.self = self;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		final Map<String, String> bindings = m_bindings;

		// With no bindings, no bindings element is written at all, and a later restore leaves the
		// map empty.
		if (bindings.isEmpty()) {
			return;
		} 

		// Sorting the logical IDs gives the same element order on every save; for example, keys b
		// and a are always written as a, then b.
		Set<String> logicalIds = new TreeSet<String>();

		logicalIds.addAll(bindings.keySet());
		Config bConfig = config.createNew();

		// config is the environment element. It gets its own Child element called bindings.
		bConfig.setName(Environment.ENVIRONMENT_BINDINGS);

		for (String logicalKey : logicalIds) {
			String physicalItem = bindings.get(logicalKey);

			if (physicalItem != null) {
				Config binding = bConfig.createNew();
				binding.setName(Environment.ENVIRONMENT_BINDING);
				binding.set(Environment.EV_LOGICAL_APPITEM_ID, logicalKey);
				binding.set(Environment.EV_PHYSICAL_APPITEM_ID, physicalItem);
				bConfig.addChild(binding);
			}
		}

		config.addChild(bConfig);
	}

	@Override
	protected void doSetConfig(final Config config) {
		super.doSetConfig(config);
		// Clearing first makes restore replace the map rather than merge into it; if the same
		// logical ID appears twice, the later entry wins.
		m_bindings.clear();
		List<Config> bindingsList = config.getChildrenCalled(Environment.ENVIRONMENT_BINDINGS);

		for (Iterator<Config> itr = bindingsList.iterator(); itr.hasNext();) {
			Config bConfig = itr.next();
			List<Config> bindingList = bConfig.getChildrenCalled(Environment.ENVIRONMENT_BINDING);

			for (Iterator<Config> itrB = bindingList.iterator(); itrB.hasNext();) {
				Config binding = itrB.next();
				String logicalId = binding.getString(Environment.EV_LOGICAL_APPITEM_ID);
				String physicalId = binding.getString(Environment.EV_PHYSICAL_APPITEM_ID);

				addBinding(logicalId, physicalId);
			}
		}
	}

	@Override
	public void addBinding(final String logicalItem, final String physicalItem) {
		m_bindings.put(logicalItem, physicalItem);
	}

	@Override
	public String getBinding(final String logicalItem) {
		return m_bindings.get(logicalItem);
	}

	@Override
	public void removeBinding(final String logicalItem) {
		m_bindings.remove(logicalItem);
	}

	@Override
	public Map<String, String> getBindings() {
		// Read-only view: callers see later changes, but must use addBinding and removeBinding to
		// edit.
		return Collections.unmodifiableMap(m_bindings);
	}

	@Override
	public String getId() {
		if (self != null) {
			return self.getID();
		} else {
			return super.getId();
		}

	}
}

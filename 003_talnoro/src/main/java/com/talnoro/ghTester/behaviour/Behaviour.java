package com.talnoro.ghTester.behaviour;

import com.talnoro.config.Config;

import java.util.Map;

/**
 * An instance of a {@link BehaviourTemplate} that describes an actor
 * implemented by the behaviour.
 */
public class Behaviour extends AbstractBehaviour {

	/**
	 * The label of the XML element when saving configuration to XML
	 */
	public static final String CONFIG_ELEMENT_NAME = "behaviourInstance";

	/**
	 * The attribute that represents the name of a behaviour
	 */
	public static final String NAME_ATTRIBUTE = "name";

	/**
	 * The attribute that represents the extension id of the associated
	 * {@link BehaviourTemplate}
	 */
	public static final String TYPE_ATTRIBUTE = "type";

	/**
	 * The attribute that represents the description of a behaviour
	 */
	public static final String DESCRIPTION_ATTRIBUTE = "description";

	/**
	 * The string that identifies the configuration parameters for a behaviour
	 * instance
	 */
	public static final String CONFIG_PARAMS = "configParams";

	private String m_instanceName;

	Behaviour(String type, String instanceName, String description, Map<String, ConfigurationParameter> configurationParameters) {
		super(type, description, configurationParameters);
		m_instanceName = instanceName;
	}

	@Override
	public String getName() {
		return m_instanceName;
	}

	public void setName(String name) {
		m_instanceName = name;
	}

	@Override
	public void setDescription(String description) {
		m_description = description;
	}

	@Override
	public String toString() {
		// Falls back to "Unknown" when no registered template has this type, e.g. when its
		// extension failed to load.
		String bName = "Unknown";

		BehaviourTemplate bt = BehaviourTemplates.getInstances().get(getType());
		if (bt != null) {
			bName = bt.getName();
		}

		return getName() + " (" + bName + ")";
	}

	/**
	 * Saves the state of this {@link Behaviour} instance to XML.
	 * @param config
	 */
	public void saveState(Config config) {
		// Only parameters whose value was set after creation are written, so untouched template
		// defaults are not persisted and come from the template again on load.
		Config behaviourConfig = config.createNew(CONFIG_ELEMENT_NAME);
		behaviourConfig.set(NAME_ATTRIBUTE, getName());
		behaviourConfig.set(TYPE_ATTRIBUTE, getType());
		behaviourConfig.set(DESCRIPTION_ATTRIBUTE,getDescription());

		Config paramsConfig = behaviourConfig.createNew(CONFIG_PARAMS);

		for (ConfigurationParameter param : getConfigurationParameters().values()) {
			if (param.hasChanged()) {
				param.saveState(paramsConfig);
			}
		}

		// The configParams element is attached only if it received at least one parameter child,
		// so a behaviour with only defaults saves no empty element.
		if (paramsConfig.getChild(ConfigurationParameter.CONFIGURATION_PARAMETER_CONFIG) != null) {
			behaviourConfig.addChild(paramsConfig);
		}

		config.addChild(behaviourConfig);
	}

}

package com.talnoro.ghTester.behaviour;

import com.talnoro.config.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory to create {@link Behaviour} instances.
 */
public class BehaviourFactory {

	/** constructor used to prevent instantiation of this class */
	private BehaviourFactory() {
		// nothing to do here
	}

	/**
	 * Creates a new instance of {@link Behaviour} from the given
	 * {@link BehaviourTemplate}
	 *
	 * @param template
	 * @param instanceName
	 * @return The given behaviour
	 */
	public static Behaviour create(BehaviourTemplate template, String instanceName) {
		// The template hands out cloned parameters, so values later set on this instance leave the
		// template unchanged.
		return create(template.getType(), instanceName, template.getDescription(), template.getConfigurationParameters());
	}

	/**
	 * Creates an instance of a {@link Behaviour} from the given configuration
	 *
	 * @param config
	 * @return The initialised behaviour
	 */
	public static Behaviour create(Config config) {
		//if we have no config return
		if(config == null) {
			return null;
		}

		String type = config.getString(Behaviour.TYPE_ATTRIBUTE);
		String name = config.getString(Behaviour.NAME_ATTRIBUTE);
		String description = config.getString(Behaviour.DESCRIPTION_ATTRIBUTE);

		// With no registered template for this type, saved parameters are kept as plain strings
		// without a converter.
		Map<String, ConfigurationParameter> params = createParams(config, type);

		return create(type, name, description, params);
	}

	/**
	 * Initialise the configuration parameters for the given type
	 * @param config
	 * @param type
	 * @return The map or parameters configure to the values of the given config
	 */
	protected static Map<String, ConfigurationParameter> createParams(Config config, String type) {
		BehaviourTemplate bt = BehaviourTemplates.getInstances().get(type);

		Map<String, ConfigurationParameter> params;

		// The template's map is read-only, so entries are only added in the no-template branch;
		// with a template, saved names it does not declare are dropped.
		if(bt != null) {
			params = bt.getConfigurationParameters();
		} else {
			params = new HashMap<String, ConfigurationParameter>();
		}

		for(Config paramConfig : config.getChildrenOf(Behaviour.CONFIG_PARAMS)) {
			String name = paramConfig.getString(ConfigurationParameter.NAME_ATTRIBURE);
			ConfigurationParameter param;
			if(bt == null) {
				param = new ConfigurationParameter(name, null, null, null);
				params.put(name, param);
			} else {
				param = params.get(name);
			}

			if(param != null) {
				// setValue marks the parameter changed, so every loaded value is written again on
				// the next save.
				param.setValue(paramConfig.getString(ConfigurationParameter.VALUE_ATTRIBUTE));
			}
		}
		return params;
	}

	private static Behaviour create(String type, String name, String description, Map<String, ConfigurationParameter> params) {

		BehaviourTemplate behaviourTemplate = BehaviourTemplates.getInstances().get(type);

		// Only a null description falls back to the template's; an empty string is kept.
		if (behaviourTemplate != null && description == null) {
			description = behaviourTemplate.getDescription();
		}
		return new Behaviour(type, name, description, params);
	}

}

/*
 * Holds the selected test data management system type and its Optim settings, and saves them to a
 * Config tree. The state is stored as a "systemType" child with a "value" attribute and a
 * "configuration" child. On restore, the Optim settings are read back only when the type is Optim.
 */
package com.talnoro.ghTester.environment.tasks.tdm;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.tasks.tdm.optim.OptimConfigurationProperties;
import com.talnoro.utils.net.IDNUtils;

public class TestDataManagementActionProperties  {

	private static final String SYSTEM_TYPE = "systemType";
	private static final String CONFIGURATION = "configuration";

	private String systemType;
	private OptimConfigurationProperties optimProps = new OptimConfigurationProperties();

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public OptimConfigurationProperties getOptimProps() {
		return optimProps;
	}

	public void setOptimProps(OptimConfigurationProperties optimProps) {
		this.optimProps = optimProps;
	}

	/**
	 * Produces the type, a space, then the proxy URL with its host decoded. For example, "Optim "
	 * is followed by the readable proxy URL.
	 */
	public String generateDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append(systemType).append(" ");
		sb.append(IDNUtils.decodeHostWithinURI(optimProps.getProxyURL()));
		return sb.toString();
	}

	public void saveState(Config config) {
		Config systemTypeConfig = config.createNew(SYSTEM_TYPE);
		systemTypeConfig.set("value", systemType);
		config.addChild(systemTypeConfig);

		Config configurationConfig = config.createNew(CONFIGURATION);
		// The configuration child is added even when optimProps is null, so the saved layout is
		// the same either way.
		config.addChild(configurationConfig);
		if(optimProps != null) {
			optimProps.saveState(configurationConfig);
		}
	}

	public void restoreState(Config config) {
		Config systemTypeConfig = config.getChild(SYSTEM_TYPE);
		if (systemTypeConfig != null) {
			// "Optim" is used when the child exists without a value. If the child is missing, the
			// current type is kept.
			systemType = systemTypeConfig.getString("value", "Optim");
		}

		Config configurationConfig = config.getChild(CONFIGURATION);
		if(configurationConfig != null) {
			// The settings are restored into the existing optimProps object, which the editor and
			// the action also use.
			if("Optim".equals(systemType)) {
				optimProps.restoreState(configurationConfig);
			}
		}
	}
}

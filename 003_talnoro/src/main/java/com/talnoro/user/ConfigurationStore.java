package com.talnoro.user;

/**
 * Named settings of the user, kept between sessions.
 */
public interface ConfigurationStore {

	/**
	 * @return the value of the setting, or null if it is not set
	 */
	String getConfigurationValue(String id);

	/**
	 * @return the value of the setting, or the given value if it is not set
	 */
	String getConfigurationValue(String id, String missing);

	void setConfigurationValue(String id, String value);

	void removeConfigurationValue(String id);
}

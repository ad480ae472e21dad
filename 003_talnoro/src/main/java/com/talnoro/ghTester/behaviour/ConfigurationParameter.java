package com.talnoro.ghTester.behaviour;

import com.talnoro.config.Config;

public class ConfigurationParameter implements Cloneable {

	public static final String CONFIGURATION_PARAMETER_CONFIG = "configurationParameter";

	public static final String NAME_ATTRIBURE = "name";
	public static final String VALUE_ATTRIBUTE = "value";

	private final String name;
	private final String description;
	private String value;
	private final java.lang.reflect.Method typeConverter;
	private boolean changed = false;

	/**
	 * A value given here is a default and does not mark the parameter changed.
	 */
	ConfigurationParameter(String name, java.lang.reflect.Method typeConverter, String description, String value) {
		this.name = name;
		this.typeConverter = typeConverter;
		this.description = description;
		this.value = value;
	}

	@Override
	public ConfigurationParameter clone() {
		try {
			// A shallow copy; the fields are strings, a Method and a flag, so the copy's value can
			// be set independently.
			return (ConfigurationParameter) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen since we implement Cloneable to perform the supertype clone
			throw new AssertionError();
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Marks changed even when the new value equals the old, so any call causes the value to be
	 * saved.
	 */
	public void setValue(String value) {
		this.value = value;
		this.changed = true;
	}
	public boolean hasChanged() {
		return changed;
	}
	/**
	 * If it is possible to do so based on this instances type converter, returns
	 * the value as the type defined in the behaviour extension; otherwise, returns
	 * the value as a string.
	 * @return the value of this parameter
	 */
	public Object getTypedValue() {
		// With Integer.valueOf as converter, "42" yields 42 and "x" yields the string "x"; any
		// conversion failure falls back to the raw string.
		try {
			if (typeConverter != null) {
				return typeConverter.invoke(null, value);
			}
		} catch (Exception e) {
			//ignore, just return value as a string
		}
		return value;
	}

	/**
	 * The static valueOf(String) method used to convert the value, or null.
	 */
	java.lang.reflect.Method getTypeConverter() {
		return typeConverter;
	}

	/**
	 * Save the state of this configuration parameter.
	 * @param config
	 */
	public void saveState(Config config) {
		// Only name and value are written; description and converter come from the template when
		// loaded.
		Config configParam = config.createNew(CONFIGURATION_PARAMETER_CONFIG);
		configParam.set(NAME_ATTRIBURE, getName());

		configParam.set(VALUE_ATTRIBUTE, getValue());
		config.addChild(configParam);
	}
}

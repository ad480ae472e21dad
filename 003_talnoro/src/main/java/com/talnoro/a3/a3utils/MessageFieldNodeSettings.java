package com.talnoro.a3.a3utils;

/**
 * How the nodes built from a schema are set up: which optional parts are included, and how the
 * expected values are compared.
 */
public interface MessageFieldNodeSettings {

	boolean isIncludeTextNodes();

	boolean isIncludeOptionalFields();

	boolean isAnyOrder();

	boolean isIgnoreMissing();

	boolean isIgnoreAdditional();

	boolean isEnableTimeBasedValidation();
}

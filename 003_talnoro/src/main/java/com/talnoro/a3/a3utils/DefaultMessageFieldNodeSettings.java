/*
 * Holds six flags fixed at construction and returns each one from its getter. Any setting not
 * overridden here is left to the superclass.
 */
package com.talnoro.a3.a3utils;

/**
 * Settings given by their six flags.
 */
public class DefaultMessageFieldNodeSettings extends AbstractMessageFieldNodeSettings {

	private final boolean m_includeTextNodes;
	private final boolean m_includeOptionalFields;
	private final boolean m_anyOrder;
	private final boolean m_ignoreMissing;
	private final boolean m_ignoreAdditional;
	private final boolean m_enableTimeBasedValidation;

	/**
	 * The six booleans are positional and all of one type, so a call that swaps two of them still
	 * compiles but quietly changes behaviour. Their order matches the fields above: text nodes,
	 * optional fields, any order, ignore missing, ignore additional, time-based validation.
	 */
	public DefaultMessageFieldNodeSettings(final boolean includeTextNodes, final boolean includeOptionalFields, final boolean anyOrder,
			final boolean ignoreMissing, final boolean ignoreAdditional, final boolean enableTimeBasedValidation) {
		m_includeTextNodes = includeTextNodes;
		m_includeOptionalFields = includeOptionalFields;
		m_anyOrder = anyOrder;
		m_ignoreMissing = ignoreMissing;
		m_ignoreAdditional = ignoreAdditional;
		m_enableTimeBasedValidation = enableTimeBasedValidation;
	}

	@Override
	public boolean isIncludeTextNodes() {
		return m_includeTextNodes;
	}

	@Override
	public boolean isIncludeOptionalFields() {
		return m_includeOptionalFields;
	}

	@Override
	public boolean isAnyOrder() {
		return m_anyOrder;
	}

	@Override
	public boolean isIgnoreMissing() {
		return m_ignoreMissing;
	}

	@Override
	public boolean isIgnoreAdditional() {
		return m_ignoreAdditional;
	}

	@Override
	public boolean isEnableTimeBasedValidation() {
		return m_enableTimeBasedValidation;
	}
}

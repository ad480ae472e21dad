/*
 * Data mask of action type 202 that takes its masked values from a provider keyed by its regular
 * expression and falls back to a fixed value once the provider runs out.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.integrity.DefaultIntegrityProperties;

/** Masks a field with values made up to match a regular expression. */
public class AutoValueCreationFieldAction extends DataMaskFieldAction<DefaultIntegrityProperties> {

	public static final String NAME = "Automatic Value Creation"; //$NON-NLS-1$

	private static final String REGEX = "regex"; //$NON-NLS-1$
	private static final String FIXED_VALUE = "fixedValue"; //$NON-NLS-1$

	private String m_regex;
	private String m_fixedValue;

	/**
	 * The regex and fixed value start null, with integrity off and no group; the factory builds
	 * this kind through this constructor.
	 */
	public AutoValueCreationFieldAction() {
		this(null, null, new DefaultIntegrityProperties(false, null));
	}

	public AutoValueCreationFieldAction(final String regex, final String fixedValue, final DefaultIntegrityProperties integrityProperties) {
		super(integrityProperties);
		m_regex = regex;
		m_fixedValue = fixedValue;
	}

	public String getRegex() {
		return m_regex;
	}

	/** @return the value given once no new value can be made */
	public String getFixedValue() {
		return m_fixedValue;
	}

	@Override
	public int getActionType() {
		return 202;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public String getValueProviderKey() {
		// Masks with the same regex share one provider: the regex "[0-9]{3}" gives the key
		// "Automatic Value Creation:[0-9]{3}".
		return NAME + ":" + m_regex; //$NON-NLS-1$
	}

	@Override
	protected String getEndOfDataValue() {
		// A null fixed value lets the end-of-data exception pass out of mask.
		return m_fixedValue;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		// Null values are not written, and restoreState reads a missing key back as null.
		if (m_regex != null) {
			config.set(REGEX, m_regex);
		}
		if (m_fixedValue != null) {
			config.set(FIXED_VALUE, m_fixedValue);
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_regex = config.getString(REGEX, null);
		m_fixedValue = config.getString(FIXED_VALUE, null);
		// Integrity is rebuilt from the keys that the base saveState writes; missing keys give
		// integrity off and no group.
		setIntegrityProperties(new DefaultIntegrityProperties(config.getBoolean(INTEGRITY, false), config.getString(GROUP, null)));
	}

	@Override
	public FieldAction cloneAction() {
		// The clone shares the integrity properties object, whose fields are final.
		return copyBaseTo(new AutoValueCreationFieldAction(m_regex, m_fixedValue, getIntegrityProperties()));
	}
}

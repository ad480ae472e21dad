/*
 * Data mask of action type 200 that gives one fixed value for every field, with no provider and no
 * integrity properties.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

/** Masks a field with one fixed value. */
public class FixedValueSubstitutionFieldAction extends DataMaskFieldAction<IntegrityProperties> {

	public static final String NAME = "Fixed Value Substitution"; //$NON-NLS-1$

	private static final String FIXED_VALUE = "fixedValue"; //$NON-NLS-1$

	private String m_fixedValue;

	public FixedValueSubstitutionFieldAction() {
		// The default fixed value is the empty string, which is also the default that restoreState
		// uses.
		this(""); //$NON-NLS-1$
	}

	public FixedValueSubstitutionFieldAction(final String fixedValue) {
		// With no integrity properties, the base saveState writes no integrity keys.
		super(null);
		m_fixedValue = fixedValue;
	}

	public String getFixedValue() {
		return m_fixedValue;
	}

	@Override
	public int getActionType() {
		return 200;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public String getValueProviderKey() {
		// The key does not depend on the value, so every fixed-value mask shares one key.
		return NAME;
	}

	@Override
	protected String getEndOfDataValue() {
		return m_fixedValue;
	}

	/** @return the fixed value, whatever the provider */
	@Override
	public String mask(final DataMaskValueProvider provider, final String unmaskedValue) {
		// Never consults the provider, so a null provider raises no ValueProviderException. The
		// base process, which passes null, therefore masks with this value.
		return m_fixedValue;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		if (m_fixedValue != null) {
			config.set(FIXED_VALUE, m_fixedValue);
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_fixedValue = config.getString(FIXED_VALUE, ""); //$NON-NLS-1$
	}

	@Override
	public FieldAction cloneAction() {
		return copyBaseTo(new FixedValueSubstitutionFieldAction(m_fixedValue));
	}
}

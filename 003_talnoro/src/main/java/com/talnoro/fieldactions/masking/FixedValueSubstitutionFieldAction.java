package com.talnoro.fieldactions.masking;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

/** Masks a field with one fixed value. */
public class FixedValueSubstitutionFieldAction extends DataMaskFieldAction<IntegrityProperties> {

	public static final String NAME = "Fixed Value Substitution"; //$NON-NLS-1$

	private final String m_fixedValue;

	public FixedValueSubstitutionFieldAction() {
		this(""); //$NON-NLS-1$
	}

	public FixedValueSubstitutionFieldAction(final String fixedValue) {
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
		return NAME;
	}

	@Override
	protected String getEndOfDataValue() {
		return m_fixedValue;
	}

	/** @return the fixed value, whatever the provider */
	@Override
	public String mask(final DataMaskValueProvider provider, final String unmaskedValue) {
		return m_fixedValue;
	}

	@Override
	public FieldAction cloneAction() {
		return copyBaseTo(new FixedValueSubstitutionFieldAction(m_fixedValue));
	}
}

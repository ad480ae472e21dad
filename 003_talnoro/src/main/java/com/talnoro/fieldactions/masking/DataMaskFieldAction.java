package com.talnoro.fieldactions.masking;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

/**
 * A data mask: replaces the value of a field, as it is recorded, with a masked one that a value
 * provider gives.
 */
public abstract class DataMaskFieldAction<T extends IntegrityProperties> extends FieldAction {

	private T m_integrityProperties;

	protected DataMaskFieldAction(final T integrityProperties) {
		m_integrityProperties = integrityProperties;
	}

	/** @return the integrity of the mask, or null where it has none */
	public T getIntegrityProperties() {
		return m_integrityProperties;
	}

	protected void setIntegrityProperties(final T integrityProperties) {
		m_integrityProperties = integrityProperties;
	}

	/** @return the key under which masks that share a value provider find it */
	public abstract String getValueProviderKey();

	/** @return the value given once the provider has run out, or null where there is none */
	protected abstract String getEndOfDataValue();

	@Override
	public int getOuterType() {
		return 0;
	}

	/**
	 * @return the masked value of the unmasked one, from the provider; once the provider has run
	 *         out, the value for the end of data where there is one
	 */
	public String mask(final DataMaskValueProvider provider, final String unmaskedValue) throws ValueProviderException {
		if (provider == null) {
			throw new ValueProviderException("No value provider for " + getActionName()); //$NON-NLS-1$
		}
		try {
			return provider.get(this, unmaskedValue);
		} catch (final EndOfDataException e) {
			if (getEndOfDataValue() == null) {
				throw e;
			}
			return getEndOfDataValue();
		}
	}

	/** Masks the field where the mask needs no value provider. */
	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		final Object value = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		ActionResultImpl outcome;
		try {
			inputNode.setAttribute(FieldActionObjectAttribute.VALUE, mask(null, value == null ? null : value.toString()));
			outcome = new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.PASS, null);
		} catch (final ValueProviderException e) {
			outcome = new ActionResultImpl(sourceNode, inputNode, this, ResultLevel.FATAL, e.getMessage());
		}
		if (result.isStatusSupportted(outcome.getStatus())) {
			result.add(outcome);
		}
	}

	/** Saves the integrity properties, where the mask has them. */
	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		if (m_integrityProperties != null) {
			config.set(INTEGRITY, m_integrityProperties.isEnforceIntegrity());
			if (m_integrityProperties.getGroupLabel() != null) {
				config.set(GROUP, m_integrityProperties.getGroupLabel());
			}
		}
	}

	protected static final String INTEGRITY = "enforceIntegrity"; //$NON-NLS-1$
	protected static final String GROUP = "groupLabel"; //$NON-NLS-1$

	@Override
	public String toString() {
		return getActionName();
	}
}

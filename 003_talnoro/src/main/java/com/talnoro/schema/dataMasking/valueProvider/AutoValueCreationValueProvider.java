/*
 * Produces masked values by generating random strings from the regular expression of an
 * auto-value-creation field action, retrying until a value not already in a given collection turns
 * up. Both get methods go through getUniqueValue. The single-value get checks against, and records
 * into, the provider's own set, so its results stay distinct until close clears that set. The
 * filtered get only checks the caller's collection and leaves it unchanged.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.AutoValueCreationFieldAction;
import com.talnoro.fieldactions.masking.DataMaskFieldAction;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.fieldactions.masking.exceptions.EndOfDataException;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AutoValueCreationValueProvider implements DataMaskValueProvider {

	/**
	 * Upper bound on tries per request: if all 1000 generated strings are already used,
	 * EndOfDataException ends the search.
	 */
	private final static int UNIQUE_VALUE_ATTEMPTS = 1000;

	private final Set<String> m_usedValues = new HashSet<String>();

	@Override
	public String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) throws ValueProviderException {
		return getUniqueValue(fieldAction, m_usedValues, true);
	}

	@Override
	public String get(DataMaskFieldAction<?> fieldAction, Collection<String> filter) {
		return getUniqueValue(fieldAction, filter, false);
	}

	@Override
	public void close() {
		m_usedValues.clear();
	}

	/**
	 * The regex is parsed again on every call, and a parse failure becomes ValueProviderException;
	 * the cast requires an AutoValueCreationFieldAction.
	 */
	private String getUniqueValue(DataMaskFieldAction<?> fieldAction, Collection<String> used, boolean add) {
		try {
			RegularExpressionComponent generator = new RegularExpressionComponent(((AutoValueCreationFieldAction) fieldAction).getRegex());
			for (int i = 0; i < UNIQUE_VALUE_ATTEMPTS; i++) {
				String value = generator.generateRandomString();
				if (!used.contains(value)) {
					// With add true the value joins the set, so any later single-value call
					// rejects it.
					if (add) {
						used.add(value);
					}
					return value;
				}
			}
			throw new EndOfDataException();
		} catch (RegExpParseException e) {
			throw new ValueProviderException(GHMessages.AutoValueCreationValueProvider_failedToParseRegex);
		}
	}
}

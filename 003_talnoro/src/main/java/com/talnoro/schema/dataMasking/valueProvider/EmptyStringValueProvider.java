/*
 * Masks every value as the empty string, whatever the field action, unmasked value or filter;
 * close has nothing to release.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.DataMaskFieldAction;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;

import java.util.Collection;

class EmptyStringValueProvider implements DataMaskValueProvider {

    @Override
    public String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) throws ValueProviderException {
        return "";
    }

    @Override
    public void close() {
    }

    @Override
    public String get(DataMaskFieldAction<?> fieldAction, Collection<String> filter) {
        return get(fieldAction, "");
    }
}

/*
 * Wraps another value provider so that, where a field action enforces integrity, equal unmasked
 * values get the same masked value within an integrity group. Each group label owns a map from the
 * SHA-1 hex of an unmasked value to its masked value. A new masked value is requested from the
 * wrapped provider, with the group's existing masked values as the collection to avoid. Actions
 * without enforced integrity pass straight through to the wrapped provider.
 */
package com.talnoro.schema.dataMasking.valueProvider;

import com.talnoro.fieldactions.masking.DataMaskFieldAction;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class IntegrityValueProvider implements DataMaskValueProvider {

    private final DataMaskValueProvider m_valueProvider;
    private final Map<String, Map<String, String>> m_integrityMaps;

    IntegrityValueProvider(DataMaskValueProvider valueProvider) {
        m_integrityMaps= new HashMap<String, Map<String, String>>();
        m_valueProvider = valueProvider;
    }

    @Override
    public String get(DataMaskFieldAction<?> fieldAction, String unmaskedValue) throws ValueProviderException {
        IntegrityProperties props =  fieldAction.getIntegrityProperties();
        if(props != null && props.isEnforceIntegrity()){
            Map<String, String> integrityMap = getIntegrityGroupMap(fieldAction);
            // Keying by the UTF-8 SHA-1 digest makes equal unmasked text in one group always find
            // the same entry.
            String hash = Hashing.sha1().hashString(unmaskedValue, StandardCharsets.UTF_8).toString();
            if(!integrityMap.containsKey(hash)){
                // Passing the group's current masked values asks for one not yet given to another
                // unmasked value, keeping the mapping one-to-one as far as the wrapped provider
                // honours the filter.
                integrityMap.put(hash, m_valueProvider.get(fieldAction, integrityMap.values()));
            }
            return integrityMap.get(hash);
        }
        else{
            return m_valueProvider.get(fieldAction, unmaskedValue);
        }
    }

    private Map<String, String> getIntegrityGroupMap(DataMaskFieldAction<?> fieldAction) {
        // Group maps live as long as this provider; close does not clear them, so mappings outlast
        // a close of the wrapped provider.
        String group = ((IntegrityProperties) fieldAction.getIntegrityProperties()).getGroupLabel();
        if(!m_integrityMaps.containsKey(group)){
            m_integrityMaps.put(group, new HashMap<String, String>());
        }
        return m_integrityMaps.get(group);
    }

    @Override
    public void close() {
        m_valueProvider.close();
    }

    @Override
    public String get(DataMaskFieldAction<?> fieldAction, Collection<String> filter) {
        return null;
    }
}

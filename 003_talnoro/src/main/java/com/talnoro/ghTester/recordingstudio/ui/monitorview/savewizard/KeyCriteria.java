/*
 * Decides whether a candidate map of field types to value lists exactly matches a fixed set of
 * criteria. A match needs the same number of keys, every candidate key present in the criteria,
 * and equal value lists. List equality depends on order, so criteria {A:[x,y]} rejects candidate
 * {A:[y,x]}.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class KeyCriteria {

    private final Map<FieldType, List<String>> criteria;

    public KeyCriteria(final Map<FieldType, List<String>> criteria) {
        this.criteria = Collections.unmodifiableMap(criteria);
    }

    public boolean passes(final Map<FieldType, List<String>> candidate) {
        // Equal sizes plus every candidate key being found in the criteria means both maps have
        // the same key set.
        if (candidate.size() != criteria.size()) {
            return false;
        }
        // Iterates and removes from a copy, so the caller's map is left unchanged.
        final Map<FieldType, List<String>> map = new HashMap<FieldType, List<String>>(candidate);
        for (final Iterator<Map.Entry<FieldType, List<String>>> it = map.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<FieldType, List<String>> entry = it.next();
            final FieldType fieldType = entry.getKey();
            if (!criteria.containsKey(fieldType)) {
                return false;
            }
            it.remove();
            if (!entry.getValue().equals(criteria.get(fieldType))) {
                return false;
            }
        }
        return true;
    }

}

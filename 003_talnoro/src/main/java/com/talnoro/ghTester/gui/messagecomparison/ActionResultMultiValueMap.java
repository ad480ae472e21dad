/*
 * Groups action results under the path of the message field node that produced them, so callers
 * can fetch or drop all results for one field at once.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.fieldactions.AbstractActionResultCollection;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultKeyProvider;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

public class ActionResultMultiValueMap extends AbstractActionResultCollection {
    /**
     * ArrayListMultimap keeps duplicate results and their insertion order within each key.
     */
    private final Multimap<String, ActionResult> m_actionResults = ArrayListMultimap.create();
    private final ActionResultKeyProvider m_keyProvider = ActionResultsKeyProviderFactory.createMessageFieldNodeKeyProvider();

    @Override
    protected void doAdd(ActionResult ar) {
        // Null results are ignored. A result whose source is not a field node gets a null key from
        // the provider and is stored under that null key.
        if (ar != null) {
            String k = m_keyProvider.getKey(ar);
            m_actionResults.put(k, ar);
        }
    }

    public Collection<ActionResult> get(String theKey) {
        // Returns an empty collection, not null, for an unknown key.
        return m_actionResults.get(theKey);
    }

    public void remove(String theKey) {
        m_actionResults.removeAll(theKey);
    }
}

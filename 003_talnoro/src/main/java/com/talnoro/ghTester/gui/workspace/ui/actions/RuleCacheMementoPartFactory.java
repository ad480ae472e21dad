/*
 * A single shared factory that records a message node's rule-cache ignore categories as a memento
 * part, so they can be applied to a node later. create reads the set once, and apply copies that
 * captured set onto whichever node it is given. Nodes with no categories configured yield null and
 * so record nothing.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPart;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPartFactory;
import com.talnoro.fieldactions.FieldActionCategory;

import java.util.Collection;
import java.util.Set;

public class RuleCacheMementoPartFactory implements MementoPartFactory {

    /**
     * The factory holds no state, so one instance is shared, and the private constructor prevents
     * any others.
     */
    private static final MementoPartFactory m_sharedInstance = new RuleCacheMementoPartFactory();

    public static MementoPartFactory getInstance() {
        return m_sharedInstance;
    }

    private RuleCacheMementoPartFactory() {
    }

    @Override
    public MementoPart create(MessageFieldNode node) {
        final Set<FieldActionCategory> fields = node.getFieldActionCategoryRuleCacheIgnores();
        if(isConfigured(fields)) {
            return new MementoPart() {

                @Override
                public void apply(MessageFieldNode node, Collection<String> warnings) {
                    // The set read when create ran is applied, not the set the target node holds
                    // now; the warnings collection is not touched.
                    node.setFieldActionCategoryRuleCacheIgnores(fields);
                }
            };
        }
        return null;
    }

    private boolean isConfigured(Set<FieldActionCategory> fields) {
        // Null and empty sets are treated alike, as nothing configured.
        if (fields == null || fields.isEmpty()) {
            return false;
        }
        return true;
    }

}

package com.talnoro.ghTester.datamodel.create;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Listens for {@link MessageFieldNodeProcessor}s adding tags to the data store and maintains the map of references to reflect
 * those additions. This class provides a {@link #snoop(MessageFieldNodeProcessor)} decorator method for the
 * {@link MessageFieldNodeProcessor}s writing to the data store to use in order to listen on their actions.
 */
public class DataModelStoreActionUpdater {

    /**
     * Entity path to attribute name to the nodes storing that attribute.
     */
    private Map<String,Map<String, Collection<MessageFieldNode>>> refs;

    public DataModelStoreActionUpdater() {
        this.refs = new HashMap<>();
    }

    /**
     * Records the node before delegating, keyed by the incoming entityPath rather than the
     * delegate's result.
     */
    public MessageFieldNodeProcessor snoop(final MessageFieldNodeProcessor delegate) {
        return new MessageFieldNodeProcessor() {

            @Override
            public String apply(MessageFieldNode node, String entityPath) {
                if (entityPath != null) {
                    // The last segment is the attribute name and the rest is the entity path key;
                    // with no leading part nothing is recorded.
                    final PairValue<String, String> toks = GeneralUtils.splitAtLast(entityPath, "/");
                    if (toks.getFirst() != null) {
                        add(toks.getFirst(), toks.getSecond(), node);
                    }
                }
                return delegate.apply(node, entityPath);
            }
        };
    }

    /**
     * Groups nodes by entity path, then by attribute name; a node added twice is listed twice.
     */
    private void add(String path, String attribute, MessageFieldNode node) {
        Map<String, Collection<MessageFieldNode>> ref = this.refs.get(path);
        if (ref == null) {
            ref = new HashMap<>();
            this.refs.put(path, ref);
        }

        Collection<MessageFieldNode> nodes = ref.get(attribute);
        if (nodes == null) {
            nodes = new ArrayList<>();
            ref.put(attribute, nodes);
        }

        nodes.add(node);
    }

    /**
     * Use the collected refs map to set relevant {@link StoreAction}s
     * @param srv services from based on which to determine whether an attribute refers to a non-container entity or an ID
     */
    public void apply(DataCreator.Services srv) {
        for (Map.Entry<String, Map<String, Collection<MessageFieldNode>>> e : this.refs.entrySet()) {
            apply(getClazz(e.getKey(), srv), e.getValue());
        }
    }

    /**
     * Only an entity with a recorded ID attribute changes: ID nodes locate the entity, all others
     * do not. Without an ID, the flags set by the processors stay.
     */
    private void apply(EClass clazz, Map<String, Collection<MessageFieldNode>> attributes) {
        final String attribute = getID(clazz, attributes);
        if (attribute != null) {
            // Removing the ID entry leaves only non-ID attributes for the loop below, and changes
            // the refs map itself.
            for (MessageFieldNode id : attributes.remove(attribute)) {
                getStoreAction(id).setValueUsedToLocateEntity(true);
            }

            for (Collection<MessageFieldNode> others : attributes.values()) {
                for (MessageFieldNode other : others) {
                    getStoreAction(other).setValueUsedToLocateEntity(false);
                }
            }
        }
    }

    /**
     * First data-model StoreAction in the node's action group, or null if there is none.
     */
    private StoreAction getStoreAction(final MessageFieldNode node) {
        for (FieldAction u : node.getFieldActionGroup()) {
            if (u instanceof StoreAction) {
                final StoreAction store = (StoreAction) u;
                if (store.isDataModelAction()) {
                    return store;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String getID(final EClass clazz, Map<String, Collection<MessageFieldNode>> attributes) {
        if (clazz != null) {
            for (String attribute : attributes.keySet()) {
                EStructuralFeature feature = clazz.getEStructuralFeature(attribute);
                if (feature instanceof EAttribute) {
                    if (((EAttribute) feature).isID()) {
                        return attribute;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The path corresponds to the entity path, with segments separated by '/'.
     */
    @SuppressWarnings("unchecked")
    private EClass getClazz(String path, DataCreator.Services srv) {
        // The first segment names a type and each later one a reference to follow, e.g.
        // "OrderType/items" gives the type items refers to. A segment naming an attribute fails
        // the cast.
        List<String> segs = Arrays.asList(path.split("/"));
        EClass target = srv.getType(segs.get(0));
        for (String seg : segs.subList(1, segs.size())) {
            if (target == null) {
                return null;
            }
            EReference ref = (EReference) target.getEStructuralFeature(seg);
            if (ref == null) {
                return null;
            }
            target = ref.getEReferenceType();
        }
        return target;
    }
}

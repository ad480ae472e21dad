/*
 * Answers which stubs implement a given operation, using an in-memory map from stub ID to
 * operation IDs. The map is built on the first query by scanning every stub_resource item. A
 * listener registered at that point keeps the map current as stubs are created, changed or
 * removed. Access goes through synchronized methods on this instance, so queries and listener
 * updates do not overlap.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CachingReferenceContributor extends AbstractReferenceContributor {

    /**
     * Null until the first query. Only stubs with at least one operation have an entry, and each
     * entry holds an unmodifiable set.
     */
    private Map<String, Set<String>> stubIdToImplementedOperations;

    protected CachingReferenceContributor(Project project) {
        super(project);
    }

    @Override
    public synchronized Set<String> getStubsForOperation(String operationId) {
        if (stubIdToImplementedOperations == null) {
            initialise();
        }
        
        Set<String> ret = new HashSet<String>();
        // Scans every cached stub. For example, if stub A implements op1 and op2 and stub B
        // implements op2, asking for op2 returns a set holding A and B.
        for (Map.Entry<String, Set<String>> e : stubIdToImplementedOperations.entrySet()) {
            if (e.getValue().contains(operationId)) {
                ret.add(e.getKey());
            }
        }
        return ret;
    }

    private synchronized void initialise() {
        stubIdToImplementedOperations = new HashMap<String, Set<String>>();
        
        for (IApplicationItem stub : getProject().getApplicationModel().getItemsOfType("stub_resource")) {
            cacheOperations(stub.getID(), getOperationsForStub(stub.getID()));
        }

        getProject().getApplicationModel().addListener(new IApplicationModelListener() {
            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                Set<String> opIds;
                switch (event.getType()) {
                case ITEM_CREATED:
                case ITEM_CHANGED:
                    StubDefinition def = event.getEditableResource(
                            StubDefinition.class, 
                            ResourceDeserialisationContext.createDefaultContext());
                    // When the stub has no model, control falls through to the default case, so
                    // the stub is treated like a removed one and dropped from the map.
                    if (def.hasModel()) {
                        opIds = def.getModel().getOperationIds();
                        break;
                    }
                default:
                    opIds = Collections.emptySet();
                    break;
                }
                
                cacheOperations(event.getItem().getID(), opIds);
            }
        }, 
        
        EnumSet.of(
                ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED),
                Collections.singletonList("stub_resource"));
    }

    private synchronized void cacheOperations(String stubId, Set<String> ops) {
        // An empty set removes the entry instead of storing it, which keeps the map limited to
        // stubs that implement something.
        if (ops.size() > 0) {
            stubIdToImplementedOperations.put(stubId, Collections.unmodifiableSet(ops));
        } else {
            stubIdToImplementedOperations.remove(stubId);
        }
    }

}

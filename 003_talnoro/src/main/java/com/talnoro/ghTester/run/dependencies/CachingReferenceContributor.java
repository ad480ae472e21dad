/*
 * Answers which stubs implement an operation from a map of stub ID to operation IDs. The map is
 * built in full on the first lookup and then kept current by a listener on created, changed and
 * removed stub items. Each lookup scans every entry, and all map access is synchronized on this
 * instance.
 */
package com.talnoro.ghTester.run.dependencies;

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
	 * Null until the first lookup. Stubs with no operations have no entry.
	 */
	private Map<String, Set<String>> stubIdToImplementedOperations;

	protected CachingReferenceContributor(Project project) {
		super(project);
	}

	@Override
	public synchronized Set<String> getStubsForOperation(String operationId) {
		if(stubIdToImplementedOperations == null) {
			// Because setup is lazy, the listener is registered only once a lookup happens.
			// Changes made before that are picked up by the full scan instead.
			initialise();
		}

		Set<String> ret = new HashSet<String>();
		for(Map.Entry<String, Set<String>> e : stubIdToImplementedOperations.entrySet()) {
			if(e.getValue().contains(operationId)) {
				ret.add(e.getKey());
			}
		}

		return ret;
	}

	private synchronized void initialise() {
		stubIdToImplementedOperations = new HashMap<String, Set<String>>();
		for(IApplicationItem stub : this.getProject().getApplicationModel().getItemsOfType("stub_resource")) {
			cacheOperations(stub.getID(), getOperationsForStub(stub.getID()));
		}

		this.getProject().getApplicationModel().addListener(new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(ApplicationModelEvent event) {
				Set<String> opIds;
				switch(event.getType()) {
				case ITEM_CREATED:
				case ITEM_CHANGED:
					StubDefinition def = event.getEditableResource(StubDefinition.class, ResourceDeserialisationContext.createDefaultContext());
					// A created or changed stub without a model falls through to default and is
					// treated like a removal.
					if(def.hasModel()) {
						opIds = def.getModel().getOperationIds();
						break;
					}
				default:
					opIds = Collections.emptySet();
				break;
				}

				cacheOperations(event.getItem().getID(), opIds);
			}
		}, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED,
				ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED), Collections.singletonList("stub_resource"));
	}

	private synchronized void cacheOperations(String stubId, Set<String> ops) {

		// An empty set removes the entry, so removed stubs and stubs without operations are never
		// matched.
		if(ops.size() > 0) {
			stubIdToImplementedOperations.put(stubId, Collections.unmodifiableSet(ops));
		} else {
			stubIdToImplementedOperations.remove(stubId);
		}
	}
}

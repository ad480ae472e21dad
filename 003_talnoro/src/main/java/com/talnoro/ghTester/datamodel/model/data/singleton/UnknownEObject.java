package com.talnoro.ghTester.datamodel.model.data.singleton;

import com.talnoro.ghTester.datamodel.model.data.EObject;
import com.talnoro.ghTester.datamodel.model.data.EObjectData;
import com.talnoro.ghTester.datamodel.model.data.EObjectIndex;
import com.talnoro.ghTester.datamodel.model.data.EObjectManagement;
import com.talnoro.ghTester.datamodel.model.data.ForwardingEObject;
import com.talnoro.ghTester.datamodel.model.data.IdProvider;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Null object for unresolved references.  Reads go to the local data unless the index finds
 * matching persisted objects for it.
 * <p>
 * Methods to assist assessing its status include:
 * 
 * <ul>
 * <li>#eIsProxy() which reports true if it has not yet been resolved
 * <li>#eClass()
 * <li>#search() to assess the current search status, that is the known keys
 * <li>#getId() always returns null
 * </ul>
 * 
 * When a single match is found in the index, the proxy is bound to the persisted object and any
 * delayed attribute writes are flushed to it.
 */
public final class UnknownEObject extends ForwardingEObject implements ManagedEObject {
	private final SwitchableManagedEObject proxy;
	private final IdProvider idProvider;
	private final EObjectData data;
	private final Provider<EObjectIndex> index;
	/**
	 * Ids found by the last search. Null means no search has run yet or the last eSet cleared it.
	 * Guarded by this.
	 */
	private List<Number> options = null;
	/**
	 * Attribute writes held back until the proxy binds to a persisted object. Only EAttribute keys
	 * are accepted.
	 */
	private final Map<EAttribute, Object> pendingAttributes= new HashMap<EAttribute, Object>();

	public UnknownEObject(SwitchableManagedEObject proxy, EObjectData data, IdProvider idProvider, EObjectIndex index) {
		this(proxy, data, idProvider, Providers.of(index));
	}

	public UnknownEObject(SwitchableManagedEObject proxy, EObjectData data, IdProvider idProvider, Provider<EObjectIndex> index) {
		this.proxy = proxy;
		this.data = data;
		this.index = index;
		this.idProvider = idProvider;
	}

	private void clearSearch() {
		synchronized(this) {
			this.options = null;
		}
	}

	@Override
	protected EObject delegate() {
		return data;
	}

	/**
	 * Runs the index search at most once until clearSearch. The list is a LinkedList because eGet
	 * removes stale ids from it through an iterator.
	 */
	private List<Number> doSearch() {
		synchronized (this) {
			if(options == null) {
				options = new LinkedList<Number>(search().getSecond());
			}

			return options;
		}
	}

	/**
	 * With resolve and several matches, returns one value of the feature per match the index still
	 * holds, and drops the missing ids from the cache. A single match binds the proxy and reads
	 * from the persisted object. Otherwise reads the local data.
	 */
	@Override
	public Object eGet(EStructuralFeature name, boolean resolve) {
		if(resolve ) {
			List<Number> matches = doSearch();

			// attempt to expand on the multiple possiblities
			if(matches.size() > 1) {
				List<Object> options = new ArrayList<Object>(matches.size());

				Iterator<Number> iterator = matches.iterator();
				while (iterator.hasNext()) {
					Number id = iterator.next();
					EObjectData data = index.get().get(id);
					if(data != null) {
						options.add(data.eGet(name));
					}
					else {
						iterator.remove();
					}
				}

				return options;
			}
			// go directly to a single match
			else if( matches.size() == 1 ) {
				Number id = matches.get(0);
				EObject existing = switchToPersisted(id);
				if(existing != null) {
					return existing.eGet(name);
				}
			}
		}

		return super.eGet(name, resolve);
	}

	@Override
	public void eSet(EStructuralFeature name, Object value) {
		// Changing local data can change which persisted keys match, so the cached search is
		// dropped first.
		clearSearch();
		super.eSet(name, value);
	}

	@Override
	public Number getId() {
		return null;
	}

	@Override
	public void setId(String value) {
		setId(idProvider.marshall(value, data));
	}

	/**
	 * Binds to the persisted object with this id if the index has one. Otherwise persists the
	 * local data under that id.
	 */
	@Override
	public void setId(Number id) {
		EObject existing = switchToPersisted(id);
		if(existing == null) {
			persist(id, data);
		}
	}

	/**
	 * Not a pure query: a single match binds the proxy as a side effect.
	 */
	@Override
	public boolean eIsProxy() {
		List<Number> matches = doSearch();
		if(matches.size() == 1) {
			Number id = matches.get(0);
			EObject existing = switchToPersisted(id);
			if(existing != null) {
				return existing.eIsProxy();
			}
		}

		return true;
	}

	/**
	 * Returns null when the index cannot bind. Pending writes are flushed only on a successful
	 * bind and are not cleared here, so a later bind writes the same values again.
	 */
	private EObject switchToPersisted(Number id) {
		EObject existing = null;

		synchronized(this) {
			// get hold of the existing graph of objects (if all values persisted)
			existing = index.get().bind(this.proxy, id);

			// write out the data to the object graph
			if(existing != null) {
				if(!pendingAttributes.isEmpty()) {
					flushWrites((EObjectData) existing);
				}
			}
		}

		return existing;
	}

	private void flushWrites(EObjectData data) {
		for(Map.Entry<EAttribute, Object> entry : pendingAttributes.entrySet()) {
			Logger.getLogger(UnknownEObject.class.getName()).log(Level.FINE, "update " + entry.getKey().getName() + " to " + entry.getValue());
			data.eSet(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Pending attributes are written into the object before binding, so the bound object already
	 * carries them.
	 */
	private void persist(Number id, EObjectData object) {
		// write out the data to the object graph
		flushWrites(object);

		EObjectIndex objectIndex = index.get();
		objectIndex.bind(this.proxy, id, object);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Can not delete an unresolved entity: " + data.toString());
	}

	/**
	 * Persists under a new id created against the index's current keys, then cascades to
	 * referenced children. eGet with resolve false reads local data without searching. An upper
	 * bound of -1 marks a many-valued reference, which is read as a list.
	 */
	@Override
	public void persist() {
		persist(idProvider.create(data, index.get().keySet()), data);

		for(EReference reference : eClass().getEReferences()) {
			if(reference.getUpperBound() == -1) {
				List<ManagedEObject> children = (List<ManagedEObject>) eGet( reference, false);
				for(ManagedEObject child : children) {
					persistChild( child );
				}
			}
			else {
				ManagedEObject child= (ManagedEObject) eGet(reference, false);
				persistChild(child);
			}
		}
	}

	private static void persistChild(ManagedEObject child) {
		// Null single references are skipped. Only children that are still proxies are persisted.
		if(child != null && child.eIsProxy()) {
			child.persist();
		}
	}

	@Override
	public void write(EStructuralFeature attribute, Object value) {
		if(attribute instanceof EAttribute) {
			pendingAttributes.put((EAttribute) attribute, value);
		}
		else {
			throw new UnsupportedOperationException("Can not delay update of " + attribute);
		}
	}

	@Override
	public boolean isPersisted() {
		return false;
	}

	@Override
	public PairValue<EObjectManagement.Result, Set<Number>> search() {
		return index.get().findKeys(data);
	}
}

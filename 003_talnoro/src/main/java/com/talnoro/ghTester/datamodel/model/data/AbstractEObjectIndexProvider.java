/*
 * Keeps one in-memory index per EClass name, mapping numeric IDs to data objects; each index is
 * loaded lazily through the subclass's read and saved through write on flush. get builds each
 * index once, and work queued during loading runs only when the outermost get finishes. Each entry
 * is wrapped so that proxies can bind to it: changing its ID re-keys it through a writeback, and
 * removing it rebinds every proxy to a fresh unknown object. findKeys turns a partly filled
 * predicate object into attribute and reference constraints, then scans the index for matching
 * IDs.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.ghTester.datamodel.model.ECoreUtils;
import com.talnoro.ghTester.datamodel.model.data.singleton.SwitchableManagedEObject;
import com.talnoro.ghTester.datamodel.model.data.singleton.UnknownEObject;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.regexparser.RegExpParseException;
import com.talnoro.utils.regexparser.RegularExpressionComponent;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

abstract class AbstractEObjectIndexProvider implements EObjectIndexProvider {
	/**
	 * A persisted entry: EObject calls forward to the stored data, while the ID is tracked
	 * separately so that the index key and the object stay in step.
	 */
	private static class IndexedEObject extends ForwardingEObject implements ManagedEObject {
		/**
		 * Proxies are held weakly, so a proxy that is no longer referenced elsewhere drops out of
		 * the set and is not rebound on remove.
		 */
		private final Set<SwitchableManagedEObject> refs = Collections.newSetFromMap(new WeakHashMap<SwitchableManagedEObject, Boolean>());
		private final Function<SwitchableManagedEObject, ManagedEObject> factory;
		private final EObjectIndexWriteback writeback;
		private final IdProvider idProvider;
		private final EObjectData data;

		private volatile Number id;

		IndexedEObject(Number id, EObjectData data, Function<SwitchableManagedEObject, ManagedEObject> factory, EObjectIndexWriteback writeback, IdProvider idProvider) {
			this.id = id;
			this.data = data;
			this.factory = factory;
			this.writeback = writeback;
			this.idProvider = idProvider;
		}

		IndexedEObject bind(SwitchableManagedEObject proxy) {
			refs.add(proxy);
			proxy.setDelegate(this);
			return this;
		}

		@Override
		protected EObject delegate() {
			return data;
		}

		@Override
		public Number getId() {
			return id;
		}

		/**
		 * The new key is registered before the old one is dropped, so if put throws because
		 * another entry holds that ID, the id field and the old key stay unchanged. Example:
		 * changing 5 to 7 puts 7, sets id, then removes 5; changing to null only removes the old
		 * key.
		 */
		@Override
		public void setId(Number value) {
			Number before = getId();
			Number after = value;
			if (!ObjectUtils.equals(before, after)) {
				if (after != null) {
					writeback.put(after, this);
				}
				this.id = after;
				if (before != null) {
					writeback.remove(before);
				}
			}
		}

		@Override
		public void setId(String value) {
			// String IDs are converted by the IdProvider together with the data object, the same
			// conversion used when the index was loaded.
			setId(idProvider.marshall(value, data));
		}

		/**
		 * Clearing the ID first takes the entry out of the index. Each bound proxy then gets a new
		 * delegate from the factory, so holders of a proxy see an unpersisted object instead of
		 * this one.
		 */
		@Override
		public void remove() {
			this.setId((Number) null);

			Iterator<SwitchableManagedEObject> i = refs.iterator();
			while (i.hasNext()) {
				SwitchableManagedEObject proxy = i.next();
				proxy.setDelegate(factory.apply(proxy));
				i.remove();
			}
		}

		@Override
		public void persist() {
			throw new UnsupportedOperationException("Can not insert an entity that already exists: " + data.toString());
		}

		@Override
		public void eSet(EStructuralFeature name, Object value) {
			Logger.getLogger(IndexedEObject.class.getName()).log(Level.FINE, "Data Model update " + eClass().getName() + "(" + getId() + "):" + name.getName() + " to " + value);
			super.eSet(name, value);
		}

		@Override
		public void write(EStructuralFeature attribute, Object value) {
			throw new UnsupportedOperationException("can not 'set when resolved' or resolved entity");
		}

		@Override
		public boolean isPersisted() {
			return true;
		}

		/**
		 * A stored entry always matches exactly its own current ID.
		 */
		@Override
		public PairValue<EObjectManagement.Result, Set<Number>> search() {
			return PairValue.of(EObjectManagement.Result.MATCHED, Collections.singleton(id));
		}
	}

	/**
	 * Index for one EClass. The backing map is a synchronized TreeMap, so keys iterate in key
	 * order; multi-step scans lock on it explicitly.
	 */
	private static final class EObjectIndexImpl implements EObjectIndex {
		private static final PairValue<EObjectManagement.Result, Set<Number>> NONE = PairValue.of(EObjectManagement.Result.NONE, Collections.<Number>emptySet());

		final Map<Number, IndexedEObject> backing;

		private final Function<SwitchableManagedEObject, ManagedEObject> factory;
		private final EObjectIndexWriteback writeback;
		private final IdProvider idProvider;

		/**
		 * The factory makes the placeholder that replaces a removed entry, and the writeback lets
		 * entries update backing when their ID changes.
		 */
		private EObjectIndexImpl(Map<String, EObjectData> source, Provider<EObjectData> data, IdProvider idProvider) {
			this.idProvider = idProvider;
			Map<Number, IndexedEObject> raw = new TreeMap<Number, IndexedEObject>();
			backing = Collections.synchronizedMap(raw);

			final EObjectIndex self = this;
			factory = new Function<SwitchableManagedEObject, ManagedEObject>() {
				@Override
				public ManagedEObject apply(SwitchableManagedEObject proxy) {
					return new UnknownEObject(proxy, data.get(), idProvider, self);
				}
			};
			writeback = new EObjectIndexWriteback() {
				@Override
				public void put(Number id, IndexedEObject data) {
					// The put is tried first and undone if another entry already held the ID, so
					// the previous occupant is restored before the exception.
					IndexedEObject existing = backing.put(id, data);
					if (existing != null) {
						backing.put(id, existing);
						throw new IllegalStateException("Can not change " + data.eClass().getName() + " with ID = " + existing.getId() + " to " + id + " since another entity is already using this.");
					}
				}

				@Override
				public void remove(Number id) {
					backing.remove(id);
				}
			};

			wrap(raw, source, factory, writeback, idProvider);
		}

		private void wrap(Map<Number, IndexedEObject> target, Map<String, EObjectData> source, Function<SwitchableManagedEObject, ManagedEObject> factory, EObjectIndexWriteback writeback, IdProvider idProvider) {
			for (Map.Entry<String, EObjectData> entry : source.entrySet()) {
				Number id = idProvider.marshall(entry.getKey(), entry.getValue());
				target.put(id, new IndexedEObject(id, entry.getValue(), factory, writeback, idProvider));
			}
		}

		@Override
		public EObjectData get(Number id) {
			return backing.get(id).data;
		}

		@Override
		public Set<Number> keySet() {
			return backing.keySet();
		}

		/**
		 * Builds a snapshot under the lock, keyed by the string form of each ID and kept in key
		 * order; flush passes this snapshot to write.
		 */
		public Map<String, EObjectData> asDataMap() {
			synchronized (backing) {
				return unwrap(backing);
			}
		}

		private static Map<String, EObjectData> unwrap(Map<Number, IndexedEObject> values) {
			Map<String, EObjectData> t = new LinkedHashMap<String, EObjectData>();
			for (Map.Entry<Number, IndexedEObject> entry : values.entrySet()) {
				t.put(StringUtils.nullableValueOf(entry.getKey()), entry.getValue().data);
			}
			return t;
		}

		/**
		 * Returns NONE when some referenced predicate object matches nothing, or when no entry
		 * fits. Returns EVERYTHING when nothing constrains the search. Otherwise it returns
		 * MATCHED with the IDs whose data satisfies every constraint.
		 */
		@Override
		public PairValue<EObjectManagement.Result, Set<Number>> findKeys(EObjectData predicate) {
			final Map<EStructuralFeature, Object> keys = new HashMap<EStructuralFeature, Object>();

			final boolean idBasedMatch = findAttributesToConstrainMatch(predicate, keys);

			// When an ID attribute is set, the reference search is skipped by the short-circuit,
			// so the ID constraint alone decides the match.
			if (idBasedMatch || findReferencesToConstrainMatch(predicate, keys)) {
				// An ID match is checked against the ID attribute value of every entry,
				// not looked up by the index key.

				synchronized (backing) {
					// Empty when no attribute is set and every set reference matched everything,
					// which leaves nothing to filter on.
					if (keys.isEmpty()) {
						return everything();
					}
					Set<Number> matches = new LinkedHashSet<Number>();
					for (Map.Entry<Number, IndexedEObject> entry : backing.entrySet()) {
						if (matches(keys, entry.getValue().data)) {
							matches.add(entry.getKey());
						}
					}

					if (matches.isEmpty()) {
						return NONE;
					}

					return matched(matches);
				}

			} else {
				return NONE;
			}
		}

		private PairValue<EObjectManagement.Result, Set<Number>> matched(Set<Number> matches) {
			return PairValue.of(EObjectManagement.Result.MATCHED, Collections.unmodifiableSet(matches));
		}

		private PairValue<EObjectManagement.Result, Set<Number>> everything() {
			return PairValue.of(EObjectManagement.Result.EVERYTHING, Collections.unmodifiableSet(new LinkedHashSet<Number>(backing.keySet())));
		}

		/**
		 * Many-valued references (upper bound -1) record a list of ID sets, one per referenced
		 * object; single-valued ones record one set. The method returns false as soon as any
		 * referenced object matches nothing.
		 */
		private boolean findReferencesToConstrainMatch(EObjectData predicate, Map<EStructuralFeature, Object> keys) {
			for (final EReference ref : predicate.eClass().getEReferences()) {
				if (predicate.eIsSet(ref)) {
					Visitor<Object> matches = new Visitor<Object>() {
						@Override
						public void visit(Object visited) {
							keys.put(ref, visited);
						}
					};
					if (ref.getUpperBound() == -1) {
						if (findRefs((List<ManagedEObject>) predicate.eGet(ref), matches) == false) {
							return false;
						}
					} else {
						if (findRefs((ManagedEObject) predicate.eGet(ref), matches) == false) {
							return false;
						}
					}
				}
			}
			return true;
		}

		/**
		 * An ID attribute replaces any constraints gathered so far and ends the scan; only set
		 * attributes become constraints. Example: if a name attribute is set and then an id
		 * attribute, keys ends up holding only the id.
		 */
		private boolean findAttributesToConstrainMatch(EObjectData predicate, Map<EStructuralFeature, Object> keys) {
			boolean idBasedMatch = false;
			for (EAttribute attr : predicate.eClass().getEAllAttributes()) {
				if (!predicate.eIsSet(attr)) {
					continue;
				}
				if (attr.isID()) {
					keys.clear();
					keys.put(attr, predicate.eGet(attr));
					idBasedMatch = true;
					break;
				} else {
					keys.put(attr, predicate.eGet(attr));
				}
			}
			return idBasedMatch;
		}

		/**
		 * Referenced objects whose search returned EVERYTHING add no set. If none added a set,
		 * nothing is recorded for this reference.
		 */
		private boolean findRefs(List<ManagedEObject> predicates, final Visitor<? super List<Set<Number>>> matches) {
			final List<Set<Number>> refs = new ArrayList<Set<Number>>();
			for (ManagedEObject predicate : predicates) {
				if (findRefs(predicate, new Visitor<Set<Number>>() {
					@Override
					public void visit(Set<Number> visited) {
						refs.add(visited);
					}
				}) == false) {
					return false;
				}
			}
			if (!refs.isEmpty()) {
				matches.visit(refs);
			}
			return true;
		}

		/**
		 * MATCHED records a copy of the IDs. EVERYTHING records nothing but still succeeds, and
		 * NONE fails.
		 */
		private boolean findRefs(ManagedEObject predicate, final Visitor<? super Set<Number>> matches) {
			PairValue<EObjectManagement.Result, Set<Number>> refs = predicate.search();
			if (refs.getFirst() == EObjectManagement.Result.MATCHED) {
				matches.visit(new HashSet<Number>(refs.getSecond()));
			}
			if (refs.getFirst() == EObjectManagement.Result.NONE) {
				return false;
			}
			return true;
		}

		/**
		 * Attaches the proxy to an existing entry and returns its data, or returns null if the ID
		 * is not indexed.
		 */
		@Override
		public EObjectData bind(SwitchableManagedEObject proxy, Number id) {
			IndexedEObject bound = backing.get(id);
			if (bound != null) {
				bound.bind(proxy);
				return bound.data;
			} else {
				return null;
			}
		}

		/**
		 * Missing ID attributes are generated from id first; setId then inserts the entry through
		 * the writeback, which throws if the ID is taken. Starting with a null ID makes setId see
		 * a change, so the key gets registered.
		 */
		@Override
		public void bind(SwitchableManagedEObject proxy, Number id, EObjectData data) {
			IndexedEObject bound;
			synchronized (backing) {
				fillIDAttributes(id, data);

				bound = new IndexedEObject(null, data, factory, writeback, idProvider);
				bound.setId(id);
			}

			bound.bind(proxy);
		}

		/**
		 * Each unset ID attribute gets a value built from its pattern annotation and the numeric
		 * id, together with a predicate that reports values already used for that attribute in
		 * this index.
		 */
		private void fillIDAttributes(Number id, EObjectData data) {
			for (EAttribute attr : data.eClass().getEAllAttributes()) {
				if (attr.isID() && data.eGet(attr) == null) {
					try {
						data.eSet(attr, RegularExpressionComponent.getValue(valueAlreadyExists(attr), ECoreUtils.getRegexForId(attr), id));
					} catch (RegExpParseException e) {
						// ignored; the ID attribute is left unset
					}
				}
			}
		}

		/**
		 * Scans all entries under the lock; a null value is never reported as existing.
		 */
		public Predicate<String> valueAlreadyExists(final EAttribute attribute) {
			return new Predicate<String>() {

				@Override
				public boolean apply(String t) {
					if (t != null) {
						synchronized (backing) {
							for (IndexedEObject value : backing.values()) {
								if (t.equals(value.eGet(attribute))) {
									return true;
								}
							}
						}
					}
					return false;
				}
			};
		}
	}

	/**
	 * Keyed by EClass name. types keeps insertion order, so flush writes types in the order they
	 * were first loaded.
	 */
	private final Map<String, EObjectIndexImpl> data;
	private final Map<String, EClass> types;
	private final IdProvider idProvider;
	/**
	 * Non-null only while an outermost get is building an index; nested gets made during read
	 * share the same queue.
	 */
	private Queue<Runnable> resolveLater;

	protected AbstractEObjectIndexProvider(IdProvider idProvider) {
		this.idProvider = idProvider;
		this.data = new HashMap<String, EObjectIndexImpl>();
		this.types = new LinkedHashMap<String, EClass>();
	}

	/**
	 * Queued work runs only after the new index is stored in data, so a task that calls get for
	 * the same type finds that index instead of reading the type again. The lock on data is
	 * reentrant, so nested gets from read do not block.
	 */
	@Override
	public final EObjectIndex get(final EClass type, EFactory<EObjectData> factory, EFactory<ManagedEObject> recurse) {
		synchronized (data) {
			EObjectIndexImpl index = this.data.get(type.getName());
			if (index == null) {
				boolean root = (resolveLater == null);
				if (root) {
					resolveLater = new LinkedList<Runnable>();
				}

				Map<String, EObjectData> backing = read(resolveLater, type, factory, recurse);
				final EFactory<EObjectData> finalFactory = factory;
				index = new EObjectIndexImpl(backing, new Provider<EObjectData>() {
					@Override
					public EObjectData get() {
						return finalFactory.create(type);
					}
				}, idProvider);
				this.data.put(type.getName(), index);
				this.types.put(type.getName(), type);

				if (root) {
					Runnable work;
					while ((work = resolveLater.poll()) != null) {
						work.run();
					}
					resolveLater = null;
				}
			}
			return index;
		}
	}

	/**
	 * Loads string-keyed data for one type; tasks added to resolveLater run after this type's
	 * index has been registered.
	 */
	protected abstract Map<String, EObjectData> read(Queue<Runnable> resolveLater, final EClass type, final EFactory<EObjectData> finalFactory, EFactory<ManagedEObject> recurse);

	protected abstract void write(EClass type, Map<String, EObjectData> values);

	/**
	 * Writes every loaded type as a full snapshot; types that were never loaded are not written.
	 */
	@Override
	public final void flush() {
		synchronized (data) {
			for (Map.Entry<String, EClass> entry : types.entrySet()) {
				write(entry.getValue(), data.get(entry.getKey()).asDataMap());
			}
		}
	}

	/**
	 * Every constraint must hold; features that are neither attributes nor references are ignored.
	 */
	private static boolean matches(Map<EStructuralFeature, Object> predicate, EObjectData candidate) {
		for (Map.Entry<EStructuralFeature, Object> entry : predicate.entrySet()) {
			EStructuralFeature feature = entry.getKey();
			if (feature instanceof EAttribute) {
				Object value = entry.getValue();
				if (!matches(candidate, (EAttribute) feature, value)) {
					return false;
				}
			} else if (feature instanceof EReference) {
				Collection<?> ref = (Collection<?>) entry.getValue();
				if (!matches(candidate, (EReference) feature, ref)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the constraint value's equals, so the types must agree: for example, an Integer 1 does
	 * not equal a Long 1.
	 */
	private static boolean matches(EObjectData candidate, EAttribute attribute, Object value) {
		return value.equals(candidate.eGet(attribute));
	}

	/**
	 * For many-valued references it walks the candidate's list once, advancing to the next
	 * required ID set each time an element's ID is in the current set. Example: sets [{1},{4}]
	 * with list IDs 1,3,4 gives true, but list 4,1 gives false, since nothing follows 1 to satisfy
	 * {4}. An empty list of sets always matches. A single-valued reference needs its ID in the
	 * set.
	 */
	private static boolean matches(EObjectData candidate, EReference reference, Collection<?> refs) {
		if (reference.getUpperBound() == -1) {
			Iterator<Set<?>> i = (Iterator<Set<?>>) refs.iterator();
			if (i.hasNext()) {
				Set<?> option = i.next();

				List<ManagedEObject> others = (List<ManagedEObject>) candidate.eGet(reference);
				for (ManagedEObject other : others) {
					if (other != null && option.contains(other.getId())) {
						if (i.hasNext()) {
							option = i.next();
							continue;
						} else {
							return true;
						}
					}
				}

				return false;
			} else {
				return true;
			}
		} else {
			ManagedEObject other = (ManagedEObject) candidate.eGet(reference);
			if (other == null) {
				return false;
			} else {
				return refs.contains(other.getId());
			}
		}
	}

	/**
	 * Lets an entry update its owning index's key map without holding a reference to the map
	 * itself.
	 */
	private static interface EObjectIndexWriteback {
		void put(Number id, IndexedEObject data);

		void remove(Number id);
	}
}

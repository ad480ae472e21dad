/*
 * Maps slash-separated data model tag paths such as "a/b/c" onto a graph of managed EMF objects.
 * The first segment is resolved through a caching resolver, the middle segments follow structural
 * features, and the last segment names the field that is read or written. Reads use the repeat
 * indices of the calling field action's parents to pick one element of each list-valued feature in
 * turn. Writes infer and create list elements and containees, and they track which fields each
 * list element has already received, so that a repeated field starts a new element. Insert,
 * delete, exists and id resolve a path to entities and apply an action to each; every operation
 * reports to the console as a DATAMODEL event.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.ghTester.datamodel.model.data.CachingEObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.EFactory;
import com.talnoro.ghTester.datamodel.model.data.EObject;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.EObjectResolvers;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.RepeatFinished;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.UseToLocateEntity;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * One instance selector factory serves every read and write on an adapter, so the write-side list
 * tracking persists across setValue calls until RepeatFinished clears it.
 */
public class TagToDataModelAdapter implements DataModelAccess {
	/**
	 * Carries the path that matched nothing as its message; apply() throws it only when an entity
	 * is required.
	 */
	private static class PathNotFoundException extends RuntimeException {
		PathNotFoundException(String message) {
			super(message);
		}

		String getPath() {
			return getMessage();
		}
	}

	/**
	 * Produces the selectors that decide which elements of a list-valued feature a navigation
	 * follows; its two maps hold the write-side state.
	 */
	private final InstanceSelectorFactory factory = new InstanceSelectorFactory() {
		// Keyed by a list's full path; each value holds the field paths already written into that
		// list's last element.
		final Map<String, Set<String>> containers = new HashMap<String, Set<String>>();
		// Maps a field path to the list it was written through, and a list path to the list
		// entered before it on the same path (null at the top).
		final Map<String, String> containerOf = new HashMap<String, String>();

		// A read selector consumes one index when created and applies it to the first list it
		// meets; after that, next() hands out a fresh selector for the next index. With indices
		// [2, 0] on a/b/c/d, where b and c are lists, b yields element 2 and c yields element 0.
		// Once the indices run out, every element is returned.
		@Override
		public ObjectSelector createRead(final Iterator<Integer> instances) {
			if (instances.hasNext()) {
				return new ObjectSelector() {
					Integer i = instances.next();
					boolean used = false;

					@Override
					public void flush() {
					}

					@Override
					public <T> List<T> get(Path containerPath, List<T> entities) {
						used = true;
						// An index past the end yields nothing, which stops navigation in
						// getEObjects.
						if (i < entities.size()) {
							return Collections.singletonList(entities.get(i));
						} else {
							return Collections.emptyList();
						}
					}

					@Override
					public void get(String fieldPath) {
					}

					@Override
					public ObjectSelector next() {
						// Keeps the same index while no list has been passed, so single-valued
						// hops do not consume indices.
						return used ? createRead(instances) : this;
					}

					// Reporting a query stops getEObjects from creating missing containees while
					// reading.
					@Override
					public boolean isQuery() {
						return true;
					}
				};
			} else {
				return new ObjectSelector() {
					@Override
					public void flush() {
					}

					@Override
					public <T> List<T> get(Path containerPath, List<T> entities) {
						return entities;
					}

					@Override
					public void get(String fieldPath) {
					}

					@Override
					public ObjectSelector next() {
						return this;
					}

					@Override
					public boolean isQuery() {
						return true;
					}
				};
			}
		}

		// Builds the selector for one write to fieldPath. Each traversed segment is appended to
		// inferredPath[0], with a chosen list index shown as name[i], so the caller can report the
		// concrete path.
		@Override
		public ObjectSelector createWrite(final String fieldPath, final String[] inferredPath) {
			return new ObjectSelector() {
				// The new container being used when adding entries to it
				private String containerPathAddedTo = null;

				// Returning null asks the caller to append a new element; returning the last
				// element reuses it. For example, writing a/items/x finds no record for a/items,
				// so it creates items[0], and flush records x. A later write of a/items/y reuses
				// items[0]. Writing a/items/x again finds x already recorded, resets the record
				// and creates items[1].
				@Override
				public <T> List<T> get(Path containerPath, List<T> entities) {
					if (entities == null) {
						throw new IllegalStateException();
					}

					// Remembers the list passed before this one, so that a newly recorded list can
					// be linked to it.
					String parentContainer = containerPathAddedTo;
					containerPathAddedTo = containerPath.getFullPath();

					Set<String> container = containers.get(containerPath.getFullPath());
					if (container == null) {
						// Create a new list container
						containerOf.put(containerPathAddedTo, parentContainer);
						containers.put(containerPath.getFullPath(), new HashSet<String>());
						get(containerPath.getName() + "[" + entities.size() + "]");
						return null;
					} else if (container.contains(fieldPath)) {
						// The previous container has been done and a new container is started
						// .. so that the property can be set
						for (String fp : container) {
							// Unlinks the fields of the finished element; until they are written
							// again, done() for them finds no list and does nothing.
							containerOf.remove(fp);
						}
						containers.put(containerPath.getFullPath(), new HashSet<String>());
						get(containerPath.getName() + "[" + entities.size() + "]");
						return null;
					} else {
						// Add to existing container
						get(containerPath.getName() + "[" + (entities.size() - 1) + "]");
						// A record exists only after an earlier write appended an element here, so
						// the last element is the one being filled.
						return Collections.singletonList(entities.get(entities.size() - 1));
					}
				}

				// Must run after navigation: it records fieldPath against the innermost list
				// passed, and that record later decides between reusing an element and starting a
				// new one. Writes that pass no list are not recorded.
				@Override
				public void flush() {
					if (containerPathAddedTo != null) {
						containers.get(containerPathAddedTo).add(fieldPath);
						containerOf.put(fieldPath, containerPathAddedTo);
					}
				}

				// Joins segments with '/'; the first segment starts the path.
				@Override
				public void get(String fieldPath) {
					if (inferredPath[0] == null) {
						inferredPath[0] = fieldPath;
					} else {
						inferredPath[0] = inferredPath[0] + "/" + fieldPath;
					}
				}

				@Override
				public ObjectSelector next() {
					return this;
				}
				
				@Override
				public boolean isQuery() {
					return false;
				}
			};
		}

		// Handles RepeatFinished. Drops the field from its list's record. When the record becomes
		// empty, it drops the list and repeats with the list path, which containerOf maps to the
		// enclosing list. A field with no recorded list is ignored.
		@Override
		public void done(String fieldPath) {
			String containerPath = containerOf.remove(fieldPath);
			Set<String> container = containers.get(containerPath);
			if (container != null) {
				container.remove(fieldPath);
				if (container.isEmpty()) {
					containers.remove(containerPath);
					done(containerPath);
				}
			}
		}
	};

	/**
	 * Resolves the objects that own the field to be set and returns them paired with the field
	 * name. The root and middle segments are navigated without resolving proxies (alwaysFalse).
	 * Every segment, including the last, is passed to the selector so that the inferred path is
	 * complete. For a single-segment id the owner list is null.
	 */
	private static PairValue<List<ManagedEObject>, String> getEObjectsForSet(
			EObjectResolver<ManagedEObject> resolver,
			List<Path> paths, 
			ObjectSelector selector) {
		final String name = paths.get(0).getName();
		if (paths.size() > 1) {
			// the get selector gets the whole value, *before* any fields are selected
			List<ManagedEObject> entities = Collections.singletonList(resolver.get(name));
			
			// Appended before navigation, so the root heads the inferred path ahead of any list
			// indices.
			selector.get(name);
			
			int lastIndex = paths.size() - 1;
			// Navigates only the segments strictly between the root and the field; for a/b/c that
			// is just b.
			entities = getEObjects(
					paths.subList(1, lastIndex), selector, entities, resolver, Predicates.alwaysFalse());
			
			final String lastName = paths.get(lastIndex).getName();
			selector.get(lastName);
			
			return PairValue.of(entities, lastName);
		} else {
			// only the field being set is considered as part of the selector
			selector.get(name);
			return PairValue.of(null, name);
		}
	}
	
	/**
	 * Follows each segment from every current object and concatenates the results; an empty result
	 * ends the walk, so later segments are never examined.
	 */
	private static List<ManagedEObject> getEObjects(
			List<Path> paths, 
			ObjectSelector selector, 
			List<ManagedEObject> objects,
			EFactory<ManagedEObject> factory,
			Predicate<? super ManagedEObject> resolve) {
		for (Path name : paths) {
			// Advanced before every segment, so a read selector can move to its next index once a
			// list has been used.
			selector = selector.next();
			objects = batch(objects, getEObjects(name, selector, factory, resolve));
			if (objects.isEmpty()) {
				break;
			}
		}

		return objects;
	}

	// splits a path of the form "x/y/z" into its segments
	private static List<Path> getPaths(final String name) {
		return PathImpl.getPaths(name, "/");
	}
	
	/**
	 * One segment of a split path: its own name, the text before its preceding separator, and the
	 * text up to its end.
	 */
	private static final class PathImpl implements Path {
		private final String name;

		private final String parent;

		private final String full;

		@Override
		public String toString() {
			return MessageFormat.format(GHMessages.TagToDataModelAdapter_PathImplNameParentFull, this.name, this.parent, this.full);
		}

		private PathImpl(String name, String parent, String full) {
			this.name = name;
			this.parent = parent;
			this.full = full;
		}

		@Override
		public String getParentPath() {
			return this.parent;
		}

		@Override
		public String getFullPath() {
			return this.full;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Splits at every separator. For "a/b/c" with "/", startIndex begins at -1 so the first
		 * search starts at 0; this yields a (parent null, full a), b (parent a, full a/b) and c
		 * (parent a/b, full a/b/c). Null or empty input gives an empty list, and "a//b" gives a
		 * middle segment with an empty name.
		 */
		public static List<Path> getPaths(String fullPath, String seperator) {
			if (fullPath == null || fullPath.length() <= 0){
				return Collections.emptyList();
			}else {
				List<Path> paths = new LinkedList<Path>();
				int startIndex = -seperator.length();
				int nextIndex;
				while ((nextIndex = fullPath.indexOf(seperator, startIndex + seperator.length())) != -1) {
					paths.add(create(fullPath, seperator, startIndex, nextIndex));
					startIndex = nextIndex;
				}
				// The text after the last separator, or the whole input when there is none, is
				// always the final segment.
				paths.add(create(fullPath, seperator, startIndex, fullPath.length()));
				return paths;
			}
		}

		private static PathImpl create(String fullPath, String seperator, int startIndex, int nextIndex) {
			// A negative start marks the first segment, which has no parent.
			final String parent = startIndex < 0 ? null : fullPath.substring(0, startIndex);
			final String full = fullPath.substring(0, nextIndex);
			final String name = fullPath.substring(startIndex + seperator.length(), nextIndex);
			return new PathImpl(name, parent, full);
		}
	}

	interface Path {
		String getParentPath();
		String getFullPath();
		String getName();
	}

	/**
	 * get(Path, List) chooses the elements to follow and returns null to request a new element;
	 * get(String) receives the names of traversed segments; next() is called before each middle
	 * segment; flush() completes a write; isQuery() is true only for read selectors.
	 */
	private interface ObjectSelector {
		<T> List<T> get(Path containerPath, List<T> entities);
		void flush();
		void get(String fieldPath);
		ObjectSelector next();
		boolean isQuery();
	}

	private interface InstanceSelectorFactory {
		ObjectSelector createRead(Iterator<Integer> instances);
		ObjectSelector createWrite(String name, String[] inferredPath);
		void done(String name);
	}

	/**
	 * Fails with IllegalArgumentException naming the type and field when the class has no such
	 * feature, so an unknown segment stops the operation instead of yielding null.
	 */
	static EStructuralFeature X_getStructuralFeature(EObject object, String name) {
		final EStructuralFeature structuralFeature = object.eClass().getEStructuralFeature(name);

		if (structuralFeature == null) {
			throw new IllegalArgumentException("Data model type "
					+ object.eClass().getName()
					+ " does not contain field " + name);
		}

		return structuralFeature;
	}

	/**
	 * Cache wrapped around the given resolver; clear() empties it.
	 */
	private final CachingEObjectResolver<ManagedEObject> resolver;
	private final ConsoleWriter writer;
	private final TagReplacer replacer;
	/**
	 * One instance is shared by every console message of this adapter.
	 */
	private final PathDifferencesOnly diff = new PathDifferencesOnly();

	public TagToDataModelAdapter(
			EObjectResolver<ManagedEObject> resolver,
			ConsoleWriter writer,
			TagReplacer replacer) {
		// Only the resolver is checked; writer and replacer are stored as given.
		if (resolver == null) {
			throw new NullPointerException(
					"EObjectResolver<ManagedEObject> may not be null");
		}

		this.resolver = EObjectResolvers.caching(resolver);
		this.writer = writer;
		this.replacer = replacer;
	}

	/**
	 * Collects repeat instance numbers from the parents of the source object, outermost first; the
	 * source object itself is skipped. For source → P1 (instance 3) → P2 (instance 1), the walk
	 * meets 3 and then 1, and inserting at the front gives [1, 3]. A null source gives an empty
	 * list.
	 */
	private static Iterable<Integer> getIndices(FieldActionObject sourceObject) {
		final List<Integer> indices = new LinkedList<Integer>();

		if (sourceObject != null) {
			sourceObject = (FieldActionObject) sourceObject.getAttribute(FieldActionObjectAttribute.PARENT);
		}

		while (sourceObject != null) {
			final Integer i = (Integer)sourceObject.getAttribute(FieldActionObjectAttribute.REPEATED_INSTANCE);
			if (i != null) {
				indices.add(0, i);
			}
			sourceObject = (FieldActionObject)sourceObject.getAttribute(FieldActionObjectAttribute.PARENT);
		}

		return indices;
	}

	/**
	 * Resolves the first segment through the resolver, navigates the remaining segments and adds
	 * the objects reached to result. The returned predicate, built from the root, decides proxy
	 * resolution at each hop and at the final read. It is null when there are no segments.
	 */
	private static Predicate<ManagedEObject> doRead(
			Collection<? super ManagedEObject> result,
			List<Path> paths,
			ObjectSelector selector,
			EObjectResolver<ManagedEObject> resolver) {
		if (paths.size() > 0) {
			final String name = paths.get(0).getName();
			final ManagedEObject startWith = resolver.get(name);
			final Predicate<ManagedEObject> doResolve = com.talnoro.lang.Predicates.is(startWith);
			result.addAll(getEObjects(paths.subList(1, paths.size()), selector, Collections.singletonList(startWith), resolver, doResolve));
			return doResolve;
		}
		return null;
	}

	/**
	 * Writes one value at a data model path, or ends a repeat when input is RepeatFinished. A List
	 * must hold exactly one item. A UseToLocateEntity is unwrapped, and its value is applied only
	 * to entities that are not yet persisted.
	 */
	public void setValue(String id, Object input) {
		id = UserTagConstants.trimDataModePrefix(id);

		if (input instanceof RepeatFinished) {
			factory.done(id);
			return;
		}

		final String value;
		if (input instanceof List) {
			if (((List<?>)input).size() != 1) {
				throw new IllegalStateException("Data model doesn't support setting Lists of values: " + String.valueOf(input));
			}
			value = stringOf(((List<?>)input).get(0));
		} else if (input instanceof UseToLocateEntity) {
			value = stringOf(((UseToLocateEntity)input).getValue());
		} else {
			value = stringOf(input);
		}

		// One-element out parameter that the write selector fills with the concrete path, such as
		// a/items[0]/x.
		final String[] inferredPath = new String[1];
		final ObjectSelector selector = factory.createWrite(id, inferredPath);
		final PairValue<List<ManagedEObject>, String> context = getEObjectsForSet(resolver, getPaths(id), selector);
		// Locator values are always announced. Plain values are announced here only when no owner
		// is persisted, because persisted owners get their own message in the loop below.
		if (input instanceof UseToLocateEntity) {
			writeToConsole(GHMessages.TagToDataModelAdapter_locateEntityWhere, inferredPath[0], MessageFormat.format(GHMessages.TagToDataModelAdapter_is, value));
		} else if (!isResolved(context)) {
			writeToConsole(GHMessages.TagToDataModelAdapter_whenlocatedSet, inferredPath[0], MessageFormat.format(GHMessages.TagToDataModelAdapter_to, value));
		}
		// Records the field against its list only after navigation has chosen or created the
		// element.
		selector.flush();

		for (ManagedEObject obj : context.getFirst()) {
			if (obj == null) {
				continue;
			}

			final EStructuralFeature attribute = X_getStructuralFeature(obj, context.getSecond());
			// A many-valued target field cannot take a single value.
			if (attribute.getUpperBound() == -1) {
				throw new UnsupportedOperationException();
			} else {
				if (!(input instanceof UseToLocateEntity)) {
					// Unpersisted objects are filled through write(). Persisted objects are
					// changed with eSet after the console shows the new value and, if the field
					// was already set, the old one.
					if (!obj.isPersisted()) {
						obj.write(attribute, value);
					} else {
						if (obj.eIsSet(attribute)) {
							writeToConsole("", inferredPath[0], //$NON-NLS-1$
									MessageFormat.format(GHMessages.TagToDataModelAdapter_setToFrom, value, obj.eGet(attribute)));
						} else {
							writeToConsole("", inferredPath[0], //$NON-NLS-1$
									MessageFormat.format(GHMessages.TagToDataModelAdapter_setTo, value));
						}
						obj.eSet(attribute, value);
					}
				} else {
					// A locator value only shapes entities that are still to be resolved; for a
					// persisted entity it is logged and dropped.
					if (!obj.isPersisted()) {
						obj.eSet(attribute, value);
					} else {
						Logger.getLogger(TagToDataModelAdapter.class.getName()).log(Level.WARNING,
								"Discarded UseToLocateEntity value as the entity is already resolved: " + id + "  -> " + value );
					}
				}
			}
		}
	}

	/**
	 * Passes the prefix and both paths through the shared diff, then sends the result as a
	 * DATAMODEL console event.
	 */
	private void writeToConsole(String commonPrefix, String from, String to) {
		writer.writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.DATAMODEL, diff.hideCommonAncestor(commonPrefix, from, to)));
	}
	
	/**
	 * Sends the whole message as the prefix, with no from or to paths.
	 */
	void writeToConsole(String message) {
		writeToConsole(message, null, null);
	}

	private static String stringOf(Object input) {
		if (input instanceof byte[]) {
			return GeneralUtils.convertBytesToHexString((byte[])input);
		}
		return StringUtils.nullableValueOf(input);
	}
	// .. pair of first -> list, second -> name
	private static boolean isResolved(PairValue<List<ManagedEObject>, String> context) {
		for (Iterator<ManagedEObject> i = context.getFirst().iterator(); i.hasNext();) {
			ManagedEObject obj = i.next();
			if (obj != null && obj.isPersisted()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A single item is returned bare; zero or several items come back as the list, so callers can
	 * receive an empty list rather than null.
	 */
	private static Object unsingleton(List<?> items) {
		if (items.size() == 1) {
			return items.get(0);
		} else {
			return items;
		}
	}

	/**
	 * Applies the function to each item in order and concatenates the collections it returns.
	 */
	private static <S, T> List<T> batch(List<S> items, Function<? super S, 
			? extends Collection<? extends T>> function) {
		final List<T> rval = new LinkedList<T>();
		for (S item : items) {
			rval.addAll(function.apply(item));
		}

		return rval;
	}

	/**
	 * Follows one segment from one object. A list-valued feature is flattened and handed to the
	 * selector. When the selector returns null, a new object of the feature's type is appended to
	 * the feature value and becomes the only result. An unset single-valued reference is created
	 * and set only by write selectors. Values that are not managed objects, including null, give
	 * no result.
	 */
	private static Function<ManagedEObject, List<ManagedEObject>> getEObjects(
			final Path path,
			final  ObjectSelector selector,
			final EFactory<ManagedEObject> factory,
			final Predicate<? super ManagedEObject> resolve) {
		return new Function<ManagedEObject, List<ManagedEObject>>() {
			@Override
			public List<ManagedEObject> apply(ManagedEObject entity) {
				final EStructuralFeature attribute = X_getStructuralFeature(entity, path.getName());
				// The caller's predicate decides whether proxies are resolved for this object;
				// writes pass alwaysFalse.
				final boolean doResolve = resolve.apply(entity);

				// The selector decides which instances to follow. When it returns null, a new
				// instance is appended and only that instance is returned.
				if (attribute.getUpperBound() == -1) {
					// For a many' feature always return a many

					final Object featureValue = entity.eGet(attribute, doResolve);
					final List<ManagedEObject> entities = flatten(ManagedEObject.class, new LinkedList<ManagedEObject>(), featureValue);
					List<ManagedEObject> value = selector.get(path, entities);
					if (value == null) {
						final ManagedEObject created = factory.create((EClass)attribute.getEType());
						@SuppressWarnings("unchecked")
						final Collection<ManagedEObject> owned = (Collection<ManagedEObject>) featureValue;
						// Appended to the feature value returned by eGet, so the new element is
						// added to the object's own list.
						owned.add(created);
						value = Collections.singletonList(created);
					}

					return value;

				} else {
					// Single segments are reported so that a write selector can include them in
					// the inferred path.
					selector.get(path.getName());

					Object value = null;
					if (attribute instanceof EReference &&
							!entity.eIsSet(attribute)) {
						if (!selector.isQuery()) {
							// The containee isn't created if the last selector is a query
							value = factory.create((EClass)attribute.getEType());
							entity.eSet(attribute, value);
						}
					} else {
						value = entity.eGet(attribute, doResolve);
					}

					if (value instanceof ManagedEObject) {
						return Collections.singletonList((ManagedEObject)value);
					} else {
						return Collections.emptyList();
					}
				}
			}
		};
	}

	/**
	 * Walks nested Iterables depth first and casts each leaf to type. A leaf of another type
	 * throws ClassCastException, while null leaves pass the cast and are added as null.
	 */
	private static <T, L extends Collection<? super T>> L flatten(Class<T> type, L target, Object source) {
		if (source instanceof Iterable) {
    		for (Object element : (Iterable<?>)source) {
    			flatten(type, target, element);
    		}
    	} else {
    		target.add(type.cast(source));
    	}
		return target;
	}

	/**
	 * Reports to the console, then empties the resolver cache.
	 */
	public void clear() {
		writeToConsole(GHMessages.TagToDataModelAdapter_referencesCleared);
		resolver.clear();
	}

	/**
	 * The alias is ignored: every cached reference is cleared and null is returned.
	 */
	@Override
	public Object clear(String alias) {
		clear();
		return null;
	}

	/**
	 * Deletes existing data entities from the datamodel.
	 * @param path The alias of the entity type or null
	 */
	@Override
	public PairValue<Number, String> delete(final String path) throws DataModelOperationException {
		// Lets the anonymous function hand back a result. After several matches it holds the last
		// one, and it stays null when nothing matched.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final PairValue<Number, String>[] result = new PairValue[1];
		try {
			apply("delete(...)", path, new Function<PairValue<String, ManagedEObject>, Void>() { //$NON-NLS-1$
				@Override
				public Void apply(PairValue<String, ManagedEObject> from) {
					final String path = from.getFirst();
					final ManagedEObject entity = from.getSecond();
					// Read before remove(), so the message and the result carry the id the entity
					// had when it was found.
					final Number id = entity.getId();
					// The class name is shown only when it differs from the path given.
					if (!ObjectUtils.equals(entity.eClass().getName(), path)) {
						writeToConsole(MessageFormat.format(GHMessages.TagToDataModelAdapter_deletedwithIdClass,
											path, id, entity.eClass().getName()));
					} else {
						writeToConsole(MessageFormat.format(GHMessages.TagToDataModelAdapter_deletedwithId, path, id));
					}

					entity.remove();
					result[0] = PairValue.of(id, path);
					return null;
				}
			}, false);
		} catch (PathNotFoundException ex) {
			throw new DataModelOperationException("No entities deleted from the data model due to path not found. Path: " +
					ex.getPath());
		}
		return result[0];
	}

	/**
	 * Determines if a datamodel entity can be resolved
	 * @param path The alias of the entity type or null
	 */
	@Override
	public Object exists(String path) {
		// Yields true for each matched entity that is not a proxy; one match gives a bare Boolean
		// and several give a list.
		return apply("exists(...)", path, new Function<PairValue<String, ManagedEObject>, Boolean>() { //$NON-NLS-1$
			@Override
			public Boolean apply(PairValue<String, ManagedEObject> from) {
				final ManagedEObject entity = from.getSecond();
				return !entity.eIsProxy();
			}
		}, false);
	}

	/**
	 * Gets the id of an entity
	 * @param path The alias of the entity type or null
	 */
	@Override
	public Object id(String path) {
		// Yields each matched entity's id and drops null ids; a single id is returned bare.
		return apply("id(...)", path, new Function<PairValue<String, ManagedEObject>, Number>() { //$NON-NLS-1$
			@Override
			public Number apply(PairValue<String, ManagedEObject> from) {
				final ManagedEObject entity = from.getSecond();
				return entity.getId();
			}
		}, false);
	}

	/**
	 * Inserts a new data entity into the datamodel from the given path.
	 * @param path The alias of the entity type or null 
	 */
	@Override
	public PairValue<Number, String> insert(final String path) throws DataModelOperationException {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final PairValue<Number, String>[] result = new PairValue[1];
		try {
			// Passes true for required, so a path that matches nothing raises
			// PathNotFoundException, which is turned into a DataModelOperationException below.
			apply("insert(...)", path, new Function<PairValue<String, ManagedEObject>, Void>() { //$NON-NLS-1$
				@Override
				public Void apply(PairValue<String, ManagedEObject> from) {
					final String path = from.getFirst();
					final ManagedEObject entity = from.getSecond();
					// Persisted first, so getId() reads the id after the entity is persisted.
					entity.persist();
					final Number id = entity.getId();
					if (!ObjectUtils.equals(entity.eClass().getName(), path)) {
						writeToConsole(MessageFormat.format(
								GHMessages.TagToDataModelAdapter_insertedWithIdClass, path, id, entity.eClass()
										.getName()));
					} else {
						writeToConsole(MessageFormat.format(GHMessages.TagToDataModelAdapter_insertedWithId, path, id));
					}

					result[0] = PairValue.of(id, path);
					return null;
				}
			}, true);
		} catch (PathNotFoundException ex) {
			throw new DataModelOperationException("No new entities added to the data model due to path not found. Path: " +
					ex.getPath());
		}
		return result[0];
	}

	/**
	 * Reads the field at the end of the path, choosing list elements by the repeat indices of the
	 * source object's parents, and echoes the value to the console. A null source object supplies
	 * no indices, so every list element is read.
	 */
	public Object getValue(String name, FieldActionObject sourceObject) {
		name = UserTagConstants.trimDataModePrefix(name);

		final Iterable<Integer> indices = getIndices(sourceObject);
		List<Path> paths = getPaths(name);

		// The read selector never creates missing containees, so absent data reads as null or an
		// empty list.
		final Object value = doRead(paths, factory.createRead(indices.iterator()), this.resolver);

		if (sourceObject != null) {
			Logger.getLogger(TagToDataModelAdapter.class.getName()).log(Level.FINE, name + " " + indices + "> " + value); //$NON-NLS-1$ //$NON-NLS-2$
		}

		writeToConsole("" /* Default prefix */, name, MessageFormat.format(GHMessages.TagToDataModelAdapter_readAs, value));

		return value;
	}

	/**
	 * Navigates all but the last segment, then reads the last segment as a field of each non-null
	 * object reached; for example, a/b/c reads field c of the objects found through b. A single
	 * segment, or a navigation that reaches nothing, reads as null.
	 */
	private static Object doRead(List<Path> paths, ObjectSelector selector, EObjectResolver<ManagedEObject> resolver) {
		if (paths.size() > 0) {
			final int lastIndex = paths.size() - 1;
			final List<ManagedEObject> result = new LinkedList<ManagedEObject>();
			final Predicate<ManagedEObject> doResolve = doRead(result, paths.subList(0, lastIndex), selector, resolver);

			if (doResolve != null && result.size() > 0) {
				// At the moment the feature needs to be last
				final String last = paths.get(lastIndex).getName();
				final List<Object> values = new LinkedList<Object>();
				for (ManagedEObject object : result) {
					if (object != null) {
						// Each object's predicate result decides whether proxies in the field
						// value are resolved.
						values.add(object.eGet(X_getStructuralFeature(object, last), doResolve.apply(object)));
					}
				}
				return unsingleton(values);
			}
		}
		return null;
	}

	/**
	 * Resolves path to entities and applies functor to each as a (path, entity) pair, then returns
	 * the non-null results through unsingleton. Without a path it uses the resolver's only root
	 * alias and fails when there are none or several.
	 */
	private Object apply(String debug, String path, Function<PairValue<String, ManagedEObject>, ?> functor, boolean required) {
		if (path != null) {
			path = UserTagConstants.trimDataModePrefix(path);
		} else {
			// if path not supplied attempt to get top level entity ref
			Iterator<String> roots = resolver.roots().iterator();
			if (roots.hasNext()) {
				path = roots.next();
				if (roots.hasNext()) {
					// more than one entity ref and path hasn't been specified
					throw new IllegalArgumentException(debug + " can not be used as more than one entity is available: " + org.apache.commons.lang.StringUtils.join(resolver.roots(), ", ")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				throw new IllegalArgumentException(debug + " can not be used as no values were given to locate entity"); //$NON-NLS-1$
			}
		}
		
		List<Path> paths = getPaths(path);
		if (paths.size() > 0) {
			final List<ManagedEObject> result = new LinkedList<ManagedEObject>();
			// Navigates the whole path, so the path must end at entities; the empty index iterator
			// makes every list element match.
			doRead(result, paths, factory.createRead(Collections.<Integer> emptySet().iterator()), this.resolver);

			final List<Object> values = new LinkedList<Object>();
			if (required && result.isEmpty()) {
				throw new PathNotFoundException(path);
			}
			for (ManagedEObject obj : result) {
				final Object value = functor.apply(PairValue.of(path, obj));
				if (value != null) {
					values.add(value);
				}
			}
			return unsingleton(values);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TagReplacer getReplacerExcludingDataModel() {
		return replacer;
	}
}

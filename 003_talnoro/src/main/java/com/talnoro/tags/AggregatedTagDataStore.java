/*
 * Builder places stores at their Scope index and fills any gap with an empty DefaultTagDataStore,
 * and its array goes to the constructor, which copies it. Reads and writes by name go to the store
 * that storeOf finds, while add and newValue always go to index 0. Events are fired by this
 * aggregate to its own listeners, with itself as source, only after the delegated call returns
 * without throwing. The store of a scope can be swapped at run time, with an optional visitor told
 * when that store is replaced in turn.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStoreEvent.TagDataStoreEventType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view over several stores (scopes) in a fixed order. A name is looked up scope by scope, and
 * the first scope that holds it answers, so a tag in a lower scope hides one of the same name in
 * a higher scope. New tags go into the first scope.
 */
public class AggregatedTagDataStore implements TagDataStore {

	/** A position in the aggregate; index() is the position. */
	public interface Scope {
		/**
		 * The slot in the store array; it must be below the array length, or indexing throws.
		 */
		int index();
	}

	/** Collects the scope stores by index. */
	public static class Builder {
		/**
		 * May hold null slots until build fills them.
		 */
		private final List<TagDataStore> m_stores = new ArrayList<TagDataStore>();

		public Builder with(final Scope scope, final TagDataStore store) {
			// Example: with(scope 2, s) on an empty builder adds nulls at 0, 1 and 2, then sets 2,
			// leaving 0 and 1 null until build.
			while (m_stores.size() <= scope.index()) {
				m_stores.add(null);
			}
			m_stores.set(scope.index(), store);
			return this;
		}

		public TagDataStore[] build() {
			// Each gap gets an empty store, because storeOf, getNames and the other loops call
			// each slot with no null check.
			for (int i = 0; i < m_stores.size(); i++) {
				if (m_stores.get(i) == null) {
					m_stores.set(i, new DefaultTagDataStore());
				}
			}
			return m_stores.toArray(new TagDataStore[m_stores.size()]);
		}
	}

	private final TagDataStore[] m_stores;
	private final Visitor<TagDataStore>[] m_onOverride;
	private final CopyOnWriteArrayList<TagDataStoreListener> m_listeners = new CopyOnWriteArrayList<TagDataStoreListener>();
	private volatile String m_identifier;

	@SuppressWarnings("unchecked")
	public AggregatedTagDataStore(final TagDataStore[] stores) {
		// Cloning keeps later writes to the caller's array out; the stores themselves are shared.
		m_stores = stores.clone();
		// One visitor slot per scope, all null at first; creating a generic array is why the
		// unchecked warning is suppressed.
		m_onOverride = new Visitor[stores.length];
	}

	public static Scope asScope(final int index) {
		// A lambda is enough because Scope has a single method.
		return () -> index;
	}

	public TagDataStore getTagDataStore(final Scope scope) {
		return m_stores[scope.index()];
	}

	public void setTagDataStore(final Scope scope, final TagDataStore store) {
		// No visitor: nothing is told when this store is replaced later.
		setTagDataStore(scope, store, null);
	}

	/**
	 * Replaces the store of a scope. The visitor is called with the given store when that store is
	 * itself replaced later.
	 */
	public synchronized void setTagDataStore(final Scope scope, final TagDataStore store, final Visitor<TagDataStore> onOverride) {
		final int i = scope.index();
		final TagDataStore old = m_stores[i];
		final Visitor<TagDataStore> oldVisitor = m_onOverride[i];
		m_stores[i] = store;
		m_onOverride[i] = onOverride;
		// The previous visitor runs only when the store really changes, after the slot already
		// holds the new store. Example: set(A, v) then set(B, w) calls v.visit(A); then set(B,
		// null) calls nothing and drops w.
		if (oldVisitor != null && old != store) {
			oldVisitor.visit(old);
		}
	}

	public String getIdentifier() {
		return m_identifier;
	}

	public void setIdentifier(final String identifier) {
		m_identifier = identifier;
	}

	/** The first scope holding the name, or null. */
	protected TagDataStore storeOf(final String name) {
		// Scope order decides: with stores [local, global] both holding X, local answers.
		for (final TagDataStore store : m_stores) {
			if (store.contains(name)) {
				return store;
			}
		}
		return null;
	}

	/**
	 * Like storeOf, but an unknown name throws, so the delegating methods need no null check.
	 */
	private TagDataStore X_storeOf(final String name) throws TagNotFoundException {
		final TagDataStore store = storeOf(name);
		if (store == null) {
			throw new TagNotFoundException(name);
		}
		return store;
	}

	protected void fire(final String name, final TagDataStoreEventType type) {
		for (final TagDataStoreListener listener : m_listeners) {
			// A fresh event for each listener, with this aggregate as source rather than the inner
			// store.
			listener.tagDataChanged(new TagDataStoreEvent(this, name, type));
		}
	}

	@Override
	public Set<String> getNames() {
		// LinkedHashSet lists names in scope order and keeps a name held by two scopes once, at
		// its first place.
		final Set<String> names = new LinkedHashSet<String>();
		for (final TagDataStore store : m_stores) {
			names.addAll(store.getNames());
		}
		return names;
	}

	@Override
	public int size() {
		// Counts distinct names, not the sum of the scopes' sizes: X in two scopes counts once.
		return getNames().size();
	}

	@Override
	public boolean contains(final String name) {
		return storeOf(name) != null;
	}

	@Override
	public boolean canCreate(final String name) {
		// Only the first scope is asked, since add and newValue write only there.
		return m_stores[0].canCreate(name);
	}

	@Override
	public boolean isMutable(final String name) throws TagNotFoundException {
		return X_storeOf(name).isMutable(name);
	}

	@Override
	public Tag getTag(final String name) throws TagNotFoundException {
		return X_storeOf(name).getTag(name);
	}

	@Override
	public void add(final Tag tag) {
		// Goes to the first scope even when a later scope holds the name; the new tag then hides
		// that one.
		m_stores[0].add(tag);
		// VALUE_ADDED is fired here even when the first scope replaced a tag of the same name.
		fire(tag.getName(), TagDataStoreEventType.VALUE_ADDED);
	}

	/** Removes the name from every scope that holds it; a missing name is no error here. */
	@Override
	public void remove(final String name) {
		// One event however many scopes held the name, and none when no scope did.
		boolean removed = false;
		for (final TagDataStore store : m_stores) {
			if (store.contains(name)) {
				store.remove(name);
				removed = true;
			}
		}
		if (removed) {
			fire(name, TagDataStoreEventType.VALUE_REMOVED);
		}
	}

	@Override
	public Object getValue(final String name, final FieldActionProcessingContext context, final ActionResultCollection resultSet, final FieldActionObject sourceObject) throws TagNotFoundException {
		return X_storeOf(name).getValue(name, context, resultSet, sourceObject);
	}

	@Override
	public void setValue(final String name, final Object value) throws TagNotFoundException {
		// Writes into the scope that currently answers for the name, which need not be the first.
		X_storeOf(name).setValue(name, value);
		fire(name, TagDataStoreEventType.VALUE_UPDATED);
	}

	@Override
	public Object getDefaultValue(final String name) throws TagNotFoundException {
		return X_storeOf(name).getDefaultValue(name);
	}

	@Override
	public String getDescription(final String name) throws TagNotFoundException {
		return X_storeOf(name).getDescription(name);
	}

	@Override
	public TagType getType(final String name) throws TagNotFoundException {
		return X_storeOf(name).getType(name);
	}

	@Override
	public FieldActionGroup getActionGroup(final String name) throws TagNotFoundException {
		return X_storeOf(name).getActionGroup(name);
	}

	@Override
	public TagFactory getFactory(final String name) throws TagNotFoundException {
		return X_storeOf(name).getFactory(name);
	}

	@Override
	public TagDescriptor getDescriptor(final String name) throws TagNotFoundException {
		return X_storeOf(name).getDescriptor(name);
	}

	@Override
	public void newValue(final String name, final String description, final Object defaultValue, final FieldActionGroup actionGroup, final TagProperties properties) {
		m_stores[0].newValue(name, description, defaultValue, actionGroup, properties);
		fire(name, TagDataStoreEventType.VALUE_ADDED);
	}

	@Override
	public void resetValue(final String name) throws TagNotFoundException {
		X_storeOf(name).resetValue(name);
		fire(name, TagDataStoreEventType.VALUE_UPDATED);
	}

	@Override
	public void resetAllToDefault() {
		// Every scope is reset; the aggregate fires no event of its own here.
		for (final TagDataStore store : m_stores) {
			store.resetAllToDefault();
		}
	}

	@Override
	public void addTagDataStoreListener(final TagDataStoreListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	@Override
	public void removeTagDataStoreListener(final TagDataStoreListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public <T> T getAssociated(final Class<T> type) {
		// The aggregate itself is tried first, then each scope in order, and the first non-null
		// answer wins.
		if (type.isInstance(this)) {
			return type.cast(this);
		}
		for (final TagDataStore store : m_stores) {
			final T ret = store.getAssociated(type);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public void dispose() {
		// Disposes every scope, including the empty stores that Builder created for gaps.
		for (final TagDataStore store : m_stores) {
			store.dispose();
		}
	}
}

/*
 * Implements the write side of the store contract as refusals, leaving the reads (contains, the
 * value, description, factory and action group of a name) to subclasses. Each operation that names
 * a tag checks it first through assertContains, so an unknown name reports TagNotFoundException
 * before any UnsupportedOperationException. getTag builds a new tag from the name's factory and
 * fills it from those lookups. Listeners can be registered and removed.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A read-only store that adapts another source of named values (an environment, a data model).
 * Subclasses answer the lookups; values cannot be written, added or removed here.
 */
public abstract class AdapterTagDataStore implements TagDataStore {

	private final CopyOnWriteArrayList<TagDataStoreListener> m_listeners = new CopyOnWriteArrayList<TagDataStoreListener>();

	/**
	 * Called first by the name-taking methods, so that an unknown name is reported as not found
	 * rather than as read-only.
	 */
	protected void assertContains(final String name) throws TagNotFoundException {
		if (!contains(name)) {
			throw new TagNotFoundException(name);
		}
	}

	public abstract FieldActionGroup getActionGroup(String name) throws TagNotFoundException;

	@Override
	public boolean canCreate(final String name) {
		// False for every name, matching add and newValue, which both throw.
		return false;
	}

	@Override
	public boolean isMutable(final String name) throws TagNotFoundException {
		assertContains(name);
		return false;
	}

	/** A snapshot of the tag, made with the store's factory for the name. */
	@Override
	public Tag getTag(final String name) throws TagNotFoundException {
		assertContains(name);
		// The value read now is stored as the new tag's default value, so later changes in the
		// adapted source do not reach the returned tag.
		final Tag tag = getFactory(name).createTag(name);
		tag.setDefaultValue(getValue(name));
		tag.setDescription(getDescription(name));
		return tag;
	}

	@Override
	public Object getDefaultValue(final String name) throws TagNotFoundException {
		// The adapted source has no separate default, so the current value is returned.
		return getValue(name);
	}

	@Override
	public void add(final Tag tag) {
		throw new UnsupportedOperationException("Tags cannot be added to " + getClass().getSimpleName()); //$NON-NLS-1$
	}

	@Override
	public void remove(final String name) throws TagNotFoundException {
		assertContains(name);
		throw new UnsupportedOperationException("Tags cannot be removed from " + getClass().getSimpleName()); //$NON-NLS-1$
	}

	@Override
	public void setValue(final String name, final Object value) throws TagNotFoundException {
		assertContains(name);
		throw new UnsupportedOperationException("Tag " + name + " is read only"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void newValue(final String name, final String description, final Object defaultValue, final FieldActionGroup actionGroup, final TagProperties properties) {
		throw new UnsupportedOperationException("Tags cannot be created in " + getClass().getSimpleName()); //$NON-NLS-1$
	}

	@Override
	public void resetValue(final String name) throws TagNotFoundException {
		// Only checks the name: with no stored values there is nothing to restore.
		assertContains(name);
	}

	@Override
	public void resetAllToDefault() {
	}

	@Override
	public void addTagDataStoreListener(final TagDataStoreListener listener) {
		// addIfAbsent keeps at most one registration of an equal listener.
		m_listeners.addIfAbsent(listener);
	}

	@Override
	public void removeTagDataStoreListener(final TagDataStoreListener listener) {
		m_listeners.remove(listener);
	}
}

/*
 * Passes every TagDataStore method unchanged to the store that delegate() returns, so a subclass
 * overrides only the calls it changes. The methods that have default bodies in the interface are
 * forwarded as well. Those calls therefore run the delegate's own logic, not the defaults against
 * this wrapper's overridden methods.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemVariable;

import java.util.Set;

/** A store that hands every call on to another store; subclasses change the calls they need. */
public abstract class ForwardingTagDataStore implements TagDataStore {

	/**
	 * Called again on each forwarded call, so a subclass must return a non-null store; it may
	 * return a different store over time.
	 */
	protected abstract TagDataStore delegate();

	@Override
	public Set<String> getNames() {
		return delegate().getNames();
	}

	@Override
	public int size() {
		return delegate().size();
	}

	@Override
	public boolean contains(final String name) {
		return delegate().contains(name);
	}

	@Override
	public boolean canCreate(final String name) {
		return delegate().canCreate(name);
	}

	@Override
	public boolean isMutable(final String name) {
		return delegate().isMutable(name);
	}

	@Override
	public Tag getTag(final String name) {
		return delegate().getTag(name);
	}

	@Override
	public void add(final Tag tag) {
		delegate().add(tag);
	}

	@Override
	public void remove(final String name) {
		delegate().remove(name);
	}

	@Override
	public Object getValue(final String name, final FieldActionProcessingContext context, final ActionResultCollection resultSet, final FieldActionObject sourceObject) {
		return delegate().getValue(name, context, resultSet, sourceObject);
	}

	@Override
	public void setValue(final String name, final Object value) {
		delegate().setValue(name, value);
	}

	@Override
	public Object getDefaultValue(final String name) {
		return delegate().getDefaultValue(name);
	}

	@Override
	public String getDescription(final String name) {
		return delegate().getDescription(name);
	}

	@Override
	public TagType getType(final String name) {
		return delegate().getType(name);
	}

	@Override
	public FieldActionGroup getActionGroup(final String name) {
		return delegate().getActionGroup(name);
	}

	@Override
	public TagFactory getFactory(final String name) {
		return delegate().getFactory(name);
	}

	@Override
	public TagDescriptor getDescriptor(final String name) {
		return delegate().getDescriptor(name);
	}

	@Override
	public void newValue(final String name, final String description, final Object defaultValue, final FieldActionGroup actionGroup, final TagProperties properties) {
		delegate().newValue(name, description, defaultValue, actionGroup, properties);
	}

	@Override
	public String newUniqueValue(final String name, final String description, final String defaultValue) {
		// Forwarded rather than left to the interface default, so the loop that tries "name",
		// "name1" and so on calls the delegate's contains and newValue. A subclass that overrides
		// newValue is bypassed here.
		return delegate().newUniqueValue(name, description, defaultValue);
	}

	@Override
	public void resetValue(final String name) {
		delegate().resetValue(name);
	}

	@Override
	public void resetAllToDefault() {
		delegate().resetAllToDefault();
	}

	@Override
	public SystemVariable getSystemVariable(final String name) {
		// The system-variable lookup likewise reads the delegate's tags directly, not any
		// overridden getTag.
		return delegate().getSystemVariable(name);
	}

	@Override
	public void addTagDataStoreListener(final TagDataStoreListener listener) {
		delegate().addTagDataStoreListener(listener);
	}

	@Override
	public void removeTagDataStoreListener(final TagDataStoreListener listener) {
		delegate().removeTagDataStoreListener(listener);
	}

	@Override
	public <T> T getAssociated(final Class<T> type) {
		// With the interface default, the type check is made against the delegate's class, not
		// this wrapper's.
		return delegate().getAssociated(type);
	}

	@Override
	public String getAssociatedResourceId() {
		return delegate().getAssociatedResourceId();
	}

	@Override
	public void dispose() {
		// Disposing the wrapper disposes the delegate too.
		delegate().dispose();
	}
}

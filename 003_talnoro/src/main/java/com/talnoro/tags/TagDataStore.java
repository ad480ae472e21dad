package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;

import java.util.Set;

/**
 * The tags (named values) that a test, stub or environment reads and writes. Every lookup of a
 * name that the store does not hold raises {@link TagNotFoundException}.
 */
public interface TagDataStore {

	Set<String> getNames();

	int size();

	boolean contains(String name);

	/** Whether {@link #newValue} may create a tag of this name here. */
	default boolean canCreate(final String name) {
		return true;
	}

	/** False for a read-only (system or environment) tag; throws where the tag is missing. */
	boolean isMutable(String name) throws TagNotFoundException;

	Tag getTag(String name) throws TagNotFoundException;

	/** Adds the tag, replacing any tag of the same name. */
	void add(Tag tag);

	void remove(String name) throws TagNotFoundException;

	default Object getValue(final String name) throws TagNotFoundException {
		return getValue(name, null, null, null);
	}

	Object getValue(String name, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException;

	void setValue(String name, Object value) throws TagNotFoundException;

	Object getDefaultValue(String name) throws TagNotFoundException;

	String getDescription(String name) throws TagNotFoundException;

	TagType getType(String name) throws TagNotFoundException;

	FieldActionGroup getActionGroup(String name) throws TagNotFoundException;

	TagFactory getFactory(String name) throws TagNotFoundException;

	TagDescriptor getDescriptor(String name) throws TagNotFoundException;

	default void newValue(final String name, final String description, final Object defaultValue) {
		newValue(name, description, defaultValue, null, null);
	}

	/** Creates (or replaces) a user tag with this default value. */
	void newValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties);

	/**
	 * Creates a user tag under this name, or, where the name is taken, under the name with the
	 * first free number appended ("name1", "name2", ...). Returns the name used.
	 */
	default String newUniqueValue(final String name, final String description, final String defaultValue) {
		String unique = name;
		for (int i = 1; contains(unique); i++) {
			unique = name + i;
		}
		newValue(unique, description, defaultValue);
		return unique;
	}

	void resetValue(String name) throws TagNotFoundException;

	void resetAllToDefault();

	/** The system variable behind a system tag of this name, or null where there is none. */
	default SystemVariable getSystemVariable(final String name) {
		if (!contains(name)) {
			return null;
		}
		final Tag tag = getTag(name);
		return tag instanceof SystemTag ? ((SystemTag) tag).getVariable() : null;
	}

	default <T extends SystemVariable> T getSystemVariable(final String name, final Class<T> type) {
		final SystemVariable variable = getSystemVariable(name);
		return type.isInstance(variable) ? type.cast(variable) : null;
	}

	void addTagDataStoreListener(TagDataStoreListener listener);

	void removeTagDataStoreListener(TagDataStoreListener listener);

	/** An object of this type that the store is bound to (a data model, a stub), or null. */
	default <T> T getAssociated(final Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/** The ID of the resource that owns the store, or null. */
	default String getAssociatedResourceId() {
		return null;
	}

	default void dispose() {
	}
}

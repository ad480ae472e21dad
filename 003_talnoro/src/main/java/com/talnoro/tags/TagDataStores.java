package com.talnoro.tags;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Operations over whole tag data stores: copying, saving, restoring and bulk setting. */
public final class TagDataStores {

	/** The name of the child config that holds a saved store. */
	public static final String TAG_DATA_STORE_CONFIG = "tagDataStore"; //$NON-NLS-1$
	private static final String TAG_CONFIG = "tag"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String DEFAULT = "default"; //$NON-NLS-1$
	private static final String PROPERTIES = "properties"; //$NON-NLS-1$

	private TagDataStores() {
	}

	/** A new tag from the factory with the description, default value and action group. */
	public static Tag newTag(final TagFactory factory, final String name, final String description, final Object defaultValue, final FieldActionGroup actionGroup, final TagProperties properties) {
		final Tag tag = factory.createTag(name);
		tag.setDescription(description);
		tag.setDefaultValue(defaultValue);
		tag.setActionGroup(actionGroup);
		return tag;
	}

	/** The names of the tags in the store that can be written. */
	public static Set<String> getMutableNames(final TagDataStore store) {
		final Set<String> ret = new LinkedHashSet<String>();
		for (final String name : store.getNames()) {
			if (store.contains(name) && store.isMutable(name)) {
				ret.add(name);
			}
		}
		return ret;
	}

	public static List<Tag> getTags(final TagDataStore store) {
		final List<Tag> ret = new ArrayList<Tag>();
		for (final String name : store.getNames()) {
			ret.add(store.getTag(name));
		}
		return ret;
	}

	/** The tag at this position of the store's names. */
	public static Tag getTagAtIndex(final TagDataStore store, final int index) {
		return getTags(store).get(index);
	}

	/** True where any of the names is a writable tag of the store. */
	public static boolean containsMutableTags(final TagDataStore store, final Set<String> names) {
		for (final String name : names) {
			if (store.contains(name) && store.isMutable(name)) {
				return true;
			}
		}
		return false;
	}

	/** True where the tag's value is its default value. */
	public static boolean isDefaultValue(final TagDataStore store, final String name) throws TagNotFoundException {
		return Objects.equals(store.getValue(name), store.getDefaultValue(name));
	}

	/** Copies into target the tags of source whose names target lacks. */
	public static void addMissing(final TagDataStore target, final TagDataStore source) {
		for (final String name : source.getNames()) {
			if (!target.contains(name)) {
				target.add(TagUtils.copyOf(source.getTag(name)));
			}
		}
	}

	/** Copies every user and system tag of source into target, replacing same-named tags; returns target. */
	public static TagDataStore addUserAndSystemTags(final TagDataStore source, final TagDataStore target) {
		for (final Tag tag : getTags(source)) {
			if (tag.getType() == TagType.USER) {
				target.add(TagUtils.copyOf(tag));
			} else if (tag.getType() == TagType.SYSTEM) {
				target.add(tag);
			}
		}
		return target;
	}

	/** Copies the writable tags of source into target; a tag target already has is replaced only with overwrite. */
	public static void copyMutableTags(final TagDataStore source, final TagDataStore target, final boolean overwrite) {
		for (final String name : getMutableNames(source)) {
			if (overwrite || !target.contains(name)) {
				target.add(TagUtils.copyOf(source.getTag(name)));
			}
		}
	}

	/** Creates a user tag for each name the store lacks, with no default value. */
	public static void addTags(final TagDataStore store, final Iterable<String> names, final String description) {
		addTags(store, names, description, null);
	}

	/** Creates a user tag for each name the store lacks. */
	public static void addTags(final TagDataStore store, final Iterable<String> names, final String description, final String defaultValue) {
		for (final String name : names) {
			if (!store.contains(name)) {
				store.newValue(name, description, defaultValue);
			}
		}
	}

	/**
	 * Sets each tag of the map to its value; string values are first passed through the replacer
	 * where one is given, so they may refer to tags of another store.
	 */
	public static void setValues(final TagDataStore store, final Map<String, ? extends Object> values, final TagReplacer replacer) throws TagNotFoundException {
		for (final Map.Entry<String, ? extends Object> e : values.entrySet()) {
			Object value = e.getValue();
			if (replacer != null && value instanceof String) {
				value = replacer.processTaggedString((String) value);
			}
			store.setValue(e.getKey(), value);
		}
	}

	/** The text with its tag references replaced, as a string. */
	public static String withTagsReplaced(final TagDataStore store, final String text) throws TagNotFoundException {
		final Object ret = new TagDataStoreTagReplacer(store).processTaggedString(text);
		return ret == null ? null : ret.toString();
	}

	/** Records the current values of the named tags, to be put back by restore. */
	public static TagSnapshotRestore createRestorePoint(final TagDataStore store, final Set<String> names) {
		final Map<String, Object> values = new LinkedHashMap<String, Object>();
		if (names != null) {
			for (final String name : names) {
				if (store.contains(name)) {
					values.put(name, store.getValue(name));
				}
			}
		}
		return new TagSnapshotRestore(values);
	}

	public static Config getTagDataStoreChildConfig(final Config config) {
		return config.getChild(TAG_DATA_STORE_CONFIG);
	}

	/** Writes the user tags of the store (name, description, default, properties) into the config. */
	public static void saveState(final TagDataStore store, final Config config) {
		config.setName(TAG_DATA_STORE_CONFIG);
		for (final String name : getMutableNames(store)) {
			final Tag tag = store.getTag(name);
			if (tag.getType() != TagType.USER) {
				continue;
			}
			final Config c = config.createNew(TAG_CONFIG);
			c.set(NAME, name);
			if (tag.getDescription() != null) {
				c.set(DESCRIPTION, tag.getDescription());
			}
			if (tag.getDefaultValue() != null) {
				c.set(DEFAULT, tag.getDefaultValue().toString());
			}
			if (tag.getDescriptor() instanceof com.talnoro.tags.user.UserTagDescriptor) {
				final Config props = c.createNew(PROPERTIES);
				for (final Map.Entry<String, Object> p : ((com.talnoro.tags.user.UserTagDescriptor) tag.getDescriptor()).getTagProperties().asMap().entrySet()) {
					if (p.getValue() != null) {
						props.set(p.getKey(), p.getValue().toString());
					}
				}
				c.addChild(props);
			}
			config.addChild(c);
		}
	}

	/** Adds (or replaces) the user tags saved by saveState. */
	public static void restoreState(final TagDataStore store, final Config config) {
		for (final Config c : config.getChildrenCalled(TAG_CONFIG)) {
			final TagProperties props = new TagProperties();
			final Config saved = c.getChild(PROPERTIES);
			if (saved != null) {
				for (final Map.Entry<String, String> p : saved.getParameters().entrySet()) {
					final String v = p.getValue();
					props.putProperty(p.getKey(), "true".equals(v) || "false".equals(v) ? (Object) Boolean.valueOf(v) : v); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			store.newValue(c.getString(NAME), c.getString(DESCRIPTION, null), c.getString(DEFAULT, null), null, props);
		}
	}
}

/*
 * Holds tags in a synchronized LinkedHashMap keyed by name, so each name appears once and adding a
 * name again replaces its tag. A store starts empty, as a copy of another store, or from a saved
 * tagValues node; the last two fill it through add and newValue. Lookups by name go through
 * X_getTag, which throws for unknown names, and every change fires an event to this store's
 * listeners after the map has changed.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagDataStoreEvent.TagDataStoreEventType;
import com.talnoro.tags.user.UserTagFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A store that holds its tags itself, in the order they were added. */
public class DefaultTagDataStore implements TagDataStore {

	/**
	 * synchronizedMap makes single calls atomic, but iterating needs the map's own lock, as
	 * getNames takes it.
	 */
	private final Map<String, Tag> m_tags = Collections.synchronizedMap(new LinkedHashMap<String, Tag>());
	private final CopyOnWriteArrayList<TagDataStoreListener> m_listeners = new CopyOnWriteArrayList<TagDataStoreListener>();

	public DefaultTagDataStore() {
	}

	/** A store holding a copy of each tag of the source, with its current value. */
	public DefaultTagDataStore(final TagDataStore source) {
		for (final String name : source.getNames()) {
			try {
				add(TagUtils.copyOf(source.getTag(name)));
			} catch (final TagNotFoundException e) {
				// removed meanwhile
			}
		}
	}

	/**
	 * A store of the tag values that a result saved: the tagValues element, one tag element per
	 * tag (its name attribute; isList where it holds a list), each value a value element. Text
	 * that XML could not hold was saved base64-encoded (an encoding attribute on a value, a
	 * "base64:" prefix on a name).
	 */
	public DefaultTagDataStore(final Node tagValues) {
		// Only element children named tag count; text nodes, comments and other elements are
		// skipped.
		for (Node tag = tagValues.getFirstChild(); tag != null; tag = tag.getNextSibling()) {
			if (tag instanceof Element && "tag".equals(tag.getNodeName())) { //$NON-NLS-1$
				final Element element = (Element) tag;
				final List<String> values = new ArrayList<String>();
				for (Node value = element.getFirstChild(); value != null; value = value.getNextSibling()) {
					if (value instanceof Element && "value".equals(value.getNodeName())) { //$NON-NLS-1$
						final String text = value.getTextContent();
						// Values are kept in document order, and only an encoding of exactly
						// base64 is decoded; any other or missing encoding leaves the text as
						// written.
						values.add("base64".equals(((Element) value).getAttribute("encoding")) ? X_decode(text) : text); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				String name = element.getAttribute("name"); //$NON-NLS-1$
				// A name without the prefix is used as written.
				if (name.startsWith("base64:")) { //$NON-NLS-1$
					name = X_decode(name.substring("base64:".length())); //$NON-NLS-1$
				}
				// Example: isList true with no value elements gives an empty list; without it, no
				// values give null and two values keep only the first.
				final Object value = "true".equals(element.getAttribute("isList")) ? values : values.isEmpty() ? null : values.get(0); //$NON-NLS-1$ //$NON-NLS-2$
				newValue(name, null, value);
			}
		}
	}

	private static String X_decode(final String text) {
		// The MIME decoder accepts line breaks inside the encoded text, trim drops the whitespace
		// around it, and the decoded bytes are read as UTF-8.
		return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}

	/**
	 * Turns a missing name into TagNotFoundException, so name-based reads never receive null for
	 * an unknown tag.
	 */
	protected final Tag X_getTag(final String name) throws TagNotFoundException {
		final Tag tag = m_tags.get(name);
		if (tag == null) {
			throw new TagNotFoundException(name);
		}
		return tag;
	}

	protected void fire(final String name, final TagDataStoreEventType type) {
		for (final TagDataStoreListener listener : m_listeners) {
			listener.tagDataChanged(new TagDataStoreEvent(this, name, type));
		}
	}

	@Override
	public Set<String> getNames() {
		synchronized (m_tags) {
			// Copied under the lock, so callers may iterate the result while other threads change
			// the map.
			return new LinkedHashSet<String>(m_tags.keySet());
		}
	}

	@Override
	public int size() {
		return m_tags.size();
	}

	@Override
	public boolean contains(final String name) {
		return m_tags.containsKey(name);
	}

	@Override
	public boolean isMutable(final String name) throws TagNotFoundException {
		return X_getTag(name).isMutable();
	}

	@Override
	public Tag getTag(final String name) throws TagNotFoundException {
		return X_getTag(name);
	}

	@Override
	public void add(final Tag tag) {
		// put returns the tag it replaced, which picks the event type; a replaced name keeps its
		// place in the insertion order.
		final boolean existed = m_tags.put(tag.getName(), tag) != null;
		fire(tag.getName(), existed ? TagDataStoreEventType.VALUE_UPDATED : TagDataStoreEventType.VALUE_ADDED);
	}

	@Override
	public void remove(final String name) throws TagNotFoundException {
		// An unknown name throws and fires no event.
		if (m_tags.remove(name) == null) {
			throw new TagNotFoundException(name);
		}
		fire(name, TagDataStoreEventType.VALUE_REMOVED);
	}

	@Override
	public Object getValue(final String name, final FieldActionProcessingContext context, final ActionResultCollection resultSet, final FieldActionObject sourceObject) throws TagNotFoundException {
		// The context arguments are not used; the stored value is returned as it stands.
		return X_getTag(name).getValue();
	}

	@Override
	public void setValue(final String name, final Object value) throws TagNotFoundException {
		X_getTag(name).setValue(value);
		fire(name, TagDataStoreEventType.VALUE_UPDATED);
	}

	@Override
	public Object getDefaultValue(final String name) throws TagNotFoundException {
		return X_getTag(name).getDefaultValue();
	}

	@Override
	public String getDescription(final String name) throws TagNotFoundException {
		return X_getTag(name).getDescription();
	}

	@Override
	public TagType getType(final String name) throws TagNotFoundException {
		return X_getTag(name).getType();
	}

	@Override
	public FieldActionGroup getActionGroup(final String name) throws TagNotFoundException {
		return X_getTag(name).getActionGroup();
	}

	@Override
	public TagFactory getFactory(final String name) throws TagNotFoundException {
		return X_getTag(name).getFactory();
	}

	@Override
	public TagDescriptor getDescriptor(final String name) throws TagNotFoundException {
		return X_getTag(name).getDescriptor();
	}

	@Override
	public void newValue(final String name, final String description, final Object defaultValue, final FieldActionGroup actionGroup, final TagProperties properties) {
		// A null properties is replaced by a fresh TagProperties only for the factory, while
		// newTag still receives the original; add then replaces any tag of the same name.
		add(TagDataStores.newTag(UserTagFactory.create(properties == null ? new TagProperties() : properties), name, description, defaultValue, actionGroup, properties));
	}

	@Override
	public void resetValue(final String name) throws TagNotFoundException {
		X_getTag(name).reset();
		fire(name, TagDataStoreEventType.VALUE_UPDATED);
	}

	@Override
	public void resetAllToDefault() {
		// Loops over a snapshot of the names, firing one VALUE_UPDATED per tag.
		for (final String name : getNames()) {
			resetValue(name);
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
}

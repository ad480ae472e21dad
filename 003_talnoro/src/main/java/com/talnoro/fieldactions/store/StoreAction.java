/*
 * Abstract field action that writes a value into a tag of the processing context's tag data store.
 * The value is the field's own, or the action's value text with its tags replaced; it may be
 * wrapped to locate a data model entity and may be appended to a list held in the tag. Each pass
 * or fatal outcome is added to the result collection only where the collection supports that
 * level. Subclasses clone through copyTo, and saveState and restoreState keep the four settings
 * under fixed keys.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.UseToLocateEntity;
import com.talnoro.tags.UserTagConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stores a value into a tag: the field's value, or the action's own value (with its tags
 * replaced) where one is set. A list tag gets the value appended.
 */
public abstract class StoreAction extends FieldAction {

	/** The kinds of store action. */
	public static final List<Class<? extends FieldAction>> TYPES = Collections.unmodifiableList(Arrays.<Class<? extends FieldAction>>asList(CopyStoreAction.class));

	/**
	 * The keys under which saveState writes the settings and restoreState reads them.
	 */
	private static final String TAG_NAME = "tagName"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String AS_LIST = "asList"; //$NON-NLS-1$
	private static final String LOCATE_ENTITY = "locateEntity"; //$NON-NLS-1$

	private String m_tagName;
	private String m_value;
	private boolean m_writeToTagAsList;
	private boolean m_valueUsedToLocateEntity;

	@Override
	public int getOuterType() {
		return 2;
	}

	public String getTagName() {
		return m_tagName;
	}

	public void setTagName(final String tagName) {
		m_tagName = tagName;
	}

	/** The value to store instead of the field's; null stores the field's value. */
	public String getValue() {
		return m_value;
	}

	public void setValue(final String value) {
		m_value = value;
	}

	/** Whether the value is appended to the tag as a list element. */
	public boolean isWriteToTagAsList() {
		return m_writeToTagAsList;
	}

	public void setWriteToTagAsList(final boolean writeToTagAsList) {
		m_writeToTagAsList = writeToTagAsList;
	}

	/** Whether the stored value only finds the data model entity, instead of changing it. */
	public void setValueUsedToLocateEntity(final boolean valueUsedToLocateEntity) {
		m_valueUsedToLocateEntity = valueUsedToLocateEntity;
	}

	public boolean isValueUsedToLocateEntity() {
		return m_valueUsedToLocateEntity;
	}

	public boolean isDataModelAction() {
		// Decided from the tag name alone.
		return UserTagConstants.isDataModelTag(m_tagName);
	}

	/** Names the action after its tag ("Store: tag"). */
	public void setDefaultActionName() {
		setName(getActionName() + ": " + m_tagName); //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		// Example: the tag name "id" gives the action name followed by ": id"; with no tag, only
		// the action name is given.
		return getActionName() + (m_tagName == null ? "" : ": " + m_tagName); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void getDependencies(final Collection<? super String> dependentTags) {
		// The tag counts as a dependency only where one is named.
		if (m_tagName != null) {
			dependentTags.add(m_tagName);
		}
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		final TagDataStore store = context == null ? null : context.getTagDataStore();
		// Without a store or a tag name, nothing is written and the result is fatal.
		if (store == null || m_tagName == null) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, "No tag to store into"); //$NON-NLS-1$
			return;
		}
		try {
			// A null m_value takes the field's value as it is; otherwise the text has its tags
			// replaced from the store.
			Object value = m_value == null ? inputNode.getAttribute(FieldActionObjectAttribute.VALUE)
					: new TagDataStoreTagReplacer(store).processTaggedString(m_value, context, result, sourceNode);
			if (m_valueUsedToLocateEntity) {
				// The wrapper marks the value as one for finding the entity, and it is also what
				// gets appended to a list.
				value = new UseToLocateEntity(value);
			}
			// A missing tag is created first, where the store allows it.
			if (!store.contains(m_tagName) && store.canCreate(m_tagName)) {
				store.newValue(m_tagName, null, null);
			}
			if (m_writeToTagAsList) {
				final Object current = store.getValue(m_tagName);
				// The current list is copied before the append, so the list object stored before
				// is not changed, and a current value that is not a list is dropped. Example: a
				// current ["a"] with the value "b" stores ["a", "b"]; a current "x" stores ["b"].
				final List<Object> list = current instanceof List ? new ArrayList<Object>((List<?>) current) : new ArrayList<Object>();
				list.add(value);
				value = list;
			}
			store.setValue(m_tagName, value);
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} catch (final TagNotFoundException | UnsupportedOperationException e) {
			// A missing tag or an unsupported write becomes a fatal result carrying the
			// exception's message, instead of propagating.
			add(result, sourceNode, inputNode, ResultLevel.FATAL, e.getMessage());
		}
	}

	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		// A null result collection is accepted, and nothing is recorded.
		if (result != null && result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	/**
	 * Copies the base fields and the four store settings into the target, for the clones of
	 * subclasses.
	 */
	protected StoreAction copyTo(final StoreAction target) {
		copyBaseTo(target);
		target.m_tagName = m_tagName;
		target.m_value = m_value;
		target.m_writeToTagAsList = m_writeToTagAsList;
		target.m_valueUsedToLocateEntity = m_valueUsedToLocateEntity;
		return target;
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		if (m_tagName != null) {
			config.set(TAG_NAME, m_tagName);
		}
		if (m_value != null) {
			config.set(VALUE, m_value);
		}
		// The flags are always written. restoreState reads missing flags as false, and a missing
		// tag name or value as null.
		config.set(AS_LIST, m_writeToTagAsList);
		config.set(LOCATE_ENTITY, m_valueUsedToLocateEntity);
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		m_tagName = config.getString(TAG_NAME, null);
		m_value = config.getString(VALUE, null);
		m_writeToTagAsList = config.getBoolean(AS_LIST, false);
		m_valueUsedToLocateEntity = config.getBoolean(LOCATE_ENTITY, false);
	}
}

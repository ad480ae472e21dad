package com.talnoro.ghTester.environment.ui;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.ForwardingTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

/**
 * Class that decorates a tag data store. This returns null values of tags
 * as the tag reference.
 */
public class NullValueAsTagRefTagDataStore extends ForwardingTagDataStore {

	/** The tag data store implementation to forward to. */
	private final TagDataStore m_delegate;

	/**
	 * Creates the decorated store that forwards to the specified store.
	 * 
	 * @param tagStore The tag store to forward to.
	 */
	public NullValueAsTagRefTagDataStore(TagDataStore tagStore) {
		m_delegate = tagStore;		
	}
	
	/*
	 * @see com.talnoro.tags.ForwardingTagDataStore#delegate()
	 */
	@Override
	protected TagDataStore delegate() {
		return m_delegate;
	}
	
	/*
	 * @see com.talnoro.tags.ForwardingTagDataStore#getValue(java.lang.String, com.talnoro.fieldactions.FieldActionProcessingContext, com.talnoro.fieldactions.ActionResultCollection, com.talnoro.fieldactions.FieldActionObject)
	 */
	@Override
	public Object getValue(String name, FieldActionProcessingContext context, ActionResultCollection resultSet, FieldActionObject sourceObject) throws TagNotFoundException {
		// A TagNotFoundException from the forwarded call passes straight through; only a found tag
		// whose value is null is replaced.
		Object value = super.getValue(name, context, resultSet, sourceObject);
		return getNullAsName(name, value);
	}

	/**
	 * Gets a value to return for a tag. If the value is <code>null</code>
	 * then this returns the name of the specified tag as a reference. If the value is not
	 * null then it simply returns the value provided.
	 * 
	 * @param name The name of the tag.
	 * @param value The value of the tag.
	 * @return The actual value or the name as a reference.
	 */
	private static Object getNullAsName(String name, Object value) {
		// Example: a tag HOST whose value is null comes back as the string "%%HOST%%". Any
		// non-null value, including an empty string, is returned unchanged.
		if (value == null) {
			StringBuilder b = new StringBuilder();
			b.append("%%").append(name).append("%%"); //$NON-NLS-1$ //$NON-NLS-2$
			value = b.toString();
		}
		return value;
	}
}

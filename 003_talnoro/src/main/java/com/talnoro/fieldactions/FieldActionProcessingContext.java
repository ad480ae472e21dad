package com.talnoro.fieldactions;

import com.talnoro.tags.TagDataStore;

/** What field actions see while they run: the tags, and which categories of action are on. */
public interface FieldActionProcessingContext {

	TagDataStore getTagDataStore();

	void setTagDataStore(TagDataStore tagDataStore);

	/** Whether actions of the category run in this context. */
	boolean isActionFlag(FieldActionCategory category);

	void setActionFlag(FieldActionCategory category, boolean enabled);

	/** Marks a list-valued tag as read one element at a time, at the index set by setIndexOfTag. */
	void setTagToBeIndexed(String tagName);

	void setIndexOfTag(String tagName, int index);

	/** The element index to read from a list-valued tag, or -1 where the tag is read whole. */
	int getIndexOfTag(String tagName);
}

package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * Replaces the tag references ({@code %%name%%}) in a text with the tags' values. A text that is
 * exactly one reference gives the tag's value itself, with its type; any other text gives a string.
 */
public interface TagReplacer {

	Object processTaggedString(String str) throws TagNotFoundException;

	Object processTaggedString(String str, FieldActionProcessingContext context, ActionResultCollection result, FieldActionObject sourceObject) throws TagNotFoundException;
}

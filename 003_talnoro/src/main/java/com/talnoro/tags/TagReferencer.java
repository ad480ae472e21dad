package com.talnoro.tags;

import com.google.common.base.Predicate;

/** Something whose content refers to tags. */
public interface TagReferencer {

	/** Offers each tag name referred to until the predicate answers true; returns whether it did. */
	boolean visitTagsUntilTrue(Predicate<? super String> predicate);
}

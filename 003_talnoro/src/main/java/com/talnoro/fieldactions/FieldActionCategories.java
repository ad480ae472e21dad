package com.talnoro.fieldactions;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Sets of categories that kinds of editor offer. */
public final class FieldActionCategories {

	/** The categories of a message that is sent: values to set and tags to store. */
	public static final Set<FieldActionCategory> PUBLISHER_CATEGORIES = Collections.unmodifiableSet(EnumSet.of(FieldActionCategory.VALUE, FieldActionCategory.STORE));

	private FieldActionCategories() {
	}
}

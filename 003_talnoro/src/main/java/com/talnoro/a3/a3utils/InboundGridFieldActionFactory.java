package com.talnoro.a3.a3utils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;

/**
 * The field actions of the cells of a grid received, such as the rows of a database query: stores,
 * and validations where they are enabled.
 */
public enum InboundGridFieldActionFactory implements FieldActionFactory {
	DEFAULT_VALIDATION_ENABLED(EnumSet.of(FieldActionCategory.VALIDATE, FieldActionCategory.STORE)),
	DEFAULT_VALIDATION_DISABLED(EnumSet.of(FieldActionCategory.STORE));

	private final Set<FieldActionCategory> m_categories;

	InboundGridFieldActionFactory(final Set<FieldActionCategory> categories) {
		m_categories = Collections.unmodifiableSet(categories);
	}

	public Set<FieldActionCategory> getSupportedFieldActionCategories() {
		return m_categories;
	}
}

package com.talnoro.fieldactions.masking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.talnoro.fieldactions.FieldAction;

/** Creates the kinds of data mask by their action types. */
public final class DataMaskFieldActionFactory {

	private static final int[] TYPES = { 200, 201, 202 };

	private DataMaskFieldActionFactory() {
	}

	/** @return a new mask of the action type (200 fixed value, 201 data source, 202 created values), or null */
	public static FieldAction create(final int actionType) {
		switch (actionType) {
		case 200:
			return new FixedValueSubstitutionFieldAction();
		case 201:
			return new DataSourceSubstitutionFieldAction();
		case 202:
			return new AutoValueCreationFieldAction();
		default:
			return null;
		}
	}

	/** @return a new mask of every kind */
	public static Collection<FieldAction> createAll() {
		final List<FieldAction> all = new ArrayList<>();
		for (final int type : TYPES) {
			all.add(create(type));
		}
		return all;
	}
}

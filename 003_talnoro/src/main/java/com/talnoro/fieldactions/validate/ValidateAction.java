/*
 * Holds a fixed table from each kind of editor to the validation action classes it offers. The
 * table is built once in the static initialiser, and the class cannot be instantiated.
 */
package com.talnoro.fieldactions.validate;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.NotNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.validate.type.TypeAction;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** The validation actions that each kind of editor offers. */
public final class ValidateAction {

	public enum ValidateActionTypes {
		/** Checks of a single value. */
		VALIDATE_PRIMITIVE,
		/** Filters of test data rows. */
		FILTER_DATA_SET
	}

	/**
	 * The map is wrapped read-only, so callers must copy it before changing it. Single-value
	 * editors get five action classes; data set filters get only equality and regex.
	 */
	public static final Map<ValidateActionTypes, List<Class<? extends FieldAction>>> SUPPORTED_ACTIONS;

	static {
		// EnumMap iterates keys in enum declaration order, so VALIDATE_PRIMITIVE always comes
		// first.
		final Map<ValidateActionTypes, List<Class<? extends FieldAction>>> map = new EnumMap<ValidateActionTypes, List<Class<? extends FieldAction>>>(ValidateActionTypes.class);
		map.put(ValidateActionTypes.VALIDATE_PRIMITIVE, FieldActionUtils.unmodifiableList(EqualityAction.class, RegexAction.class, IsNullEqualityAction.class, NotNullEqualityAction.class, TypeAction.class));
		map.put(ValidateActionTypes.FILTER_DATA_SET, FieldActionUtils.unmodifiableList(EqualityAction.class, RegexAction.class));
		SUPPORTED_ACTIONS = Collections.unmodifiableMap(map);
	}

	/**
	 * Only the static table is used, so no instances are made.
	 */
	private ValidateAction() {
	}
}

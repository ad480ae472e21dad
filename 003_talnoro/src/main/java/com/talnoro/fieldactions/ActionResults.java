package com.talnoro.fieldactions;

import com.google.common.base.Predicate;

/** How results are shown on the console. */
public final class ActionResults {

	private ActionResults() {
	}

	/** Selects the results of the level. */
	public static Predicate<ActionResult> createStatusPredicate(final ActionResultCollection.ResultLevel level) {
		return result -> result != null && result.getStatus() == level;
	}

	/** "Action name: message" or, where the field's name is known, "field: Action name: message". */
	public static String getConsoleMessage(final ActionResult result) {
		final StringBuilder sb = new StringBuilder();
		final FieldActionObject field = result.getInputObject() != null ? result.getInputObject() : result.getSourceObject();
		if (field != null && field.getAttribute(FieldActionObjectAttribute.NAME) != null) {
			sb.append(field.getAttribute(FieldActionObjectAttribute.NAME)).append(": "); //$NON-NLS-1$
		}
		if (result.getFieldAction() != null) {
			sb.append(result.getFieldAction().getActionName());
		}
		if (result.getMessage() != null) {
			if (sb.length() > 0) {
				sb.append(": "); //$NON-NLS-1$
			}
			sb.append(result.getMessage());
		} else if (sb.length() == 0) {
			sb.append(result.getStatus());
		}
		return sb.toString();
	}
}

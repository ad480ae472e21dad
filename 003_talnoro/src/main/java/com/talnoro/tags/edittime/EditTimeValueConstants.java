package com.talnoro.tags.edittime;

/** The columns of the tag value table. */
public final class EditTimeValueConstants {

	public static final String[] COL_HEADERS = { "Tag", "Value" }; //$NON-NLS-1$ //$NON-NLS-2$

	private EditTimeValueConstants() {
	}
}

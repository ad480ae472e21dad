package com.talnoro.ghv.jdbc.common.file;

/**
 * A null in a column whose values cannot be typed in, so it stays null whatever the edit shows.
 */
public class NonEditableNull {

	@Override
	public String toString() {
		return "null";
	}
}

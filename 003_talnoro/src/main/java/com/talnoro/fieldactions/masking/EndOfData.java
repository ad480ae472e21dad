package com.talnoro.fieldactions.masking;

/** What a substitution from a data source does when the data runs out. */
public enum EndOfData {
	/** Starts again from the first row. */
	RETURN_TO_START,
	/** Gives the fixed value. */
	USE_FIXED_VALUE
}

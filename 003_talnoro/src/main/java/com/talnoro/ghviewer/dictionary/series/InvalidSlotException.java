package com.talnoro.ghviewer.dictionary.series;

/**
 * A time series was asked for a slot it holds no values for.
 */
public class InvalidSlotException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSlotException(int slot) {
		super("No data in slot " + slot);
	}
}

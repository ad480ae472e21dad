package com.talnoro.utils.genericGUI;

/**
 * Says whether a component's current value is acceptable.
 */
public interface Validator {

	boolean isValid();
}

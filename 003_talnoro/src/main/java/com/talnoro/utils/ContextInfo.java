package com.talnoro.utils;

/**
 * The context that editors and schema appliers share: named values that listeners watch.
 */
public class ContextInfo extends ObservableMap<String, Object> {

	private static final long serialVersionUID = 1L;
}

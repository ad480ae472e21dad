package com.talnoro.fieldactions.value;

/** The "Function" value action, registered with its implementation by the core plug-in. */
public interface FunctionAction {

	String NAME = "Function"; //$NON-NLS-1$
}

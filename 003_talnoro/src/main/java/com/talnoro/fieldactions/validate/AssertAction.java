package com.talnoro.fieldactions.validate;

/** The "Assert using Function" validation, registered with its implementation by the core plug-in. */
public interface AssertAction {

	String NAME = "Assert using Function"; //$NON-NLS-1$
}

package com.talnoro.tags.system;

/** The name of the user running the program. */
public class UserVariable extends SystemVariable {

	public UserVariable() {
		super("SYSTEM/USER_NAME", "The name of the user running the test"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getValue() {
		return System.getProperty("user.name"); //$NON-NLS-1$
	}
}

package com.talnoro.tags.system;

/** The build ID of the product, from the "buildID" system property where it is set. */
public class BuildIDVariable extends SystemVariable {

	public BuildIDVariable() {
		super("SYSTEM/BUILD_ID", "The build ID of the product"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getValue() {
		return System.getProperty("buildID", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

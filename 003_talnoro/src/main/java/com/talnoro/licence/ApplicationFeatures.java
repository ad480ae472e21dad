package com.talnoro.licence;

/**
 * The optional parts of the application that the running product offers.
 */
public final class ApplicationFeatures {

	/** Set to true for a beta build, which offers the actions still in trial. */
	public static final String BETA_PROPERTY = "com.talnoro.beta";

	private ApplicationFeatures() {
	}

	/** Every product but a starter edition is the full version. */
	public static boolean isFullVersion() {
		return !Product.getProduct().isStarter();
	}

	public static boolean isBetaVersion() {
		return Boolean.getBoolean(BETA_PROPERTY);
	}

	/** Data modelling is part of the full version. */
	public static boolean isDataModellingAvailable() {
		return isFullVersion();
	}
}

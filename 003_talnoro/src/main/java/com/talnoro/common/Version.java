package com.talnoro.common;

import java.time.Year;

/**
 * The name and version of the product, the version taken from {@link BuildProperties}.
 */
public final class Version {

	public static final String APP_NAME = "GH Tester"; //$NON-NLS-1$

	public static final String GH_TESTER_APPLICATION_NAME = APP_NAME;

	private static final String MAJOR = part("major"); //$NON-NLS-1$
	private static final String MINOR = part("minor"); //$NON-NLS-1$
	private static final String POINT = part("point"); //$NON-NLS-1$
	private static final String RELEASE = part("release"); //$NON-NLS-1$

	/** major.minor */
	public static final String MINOR_VERSION_NUMBER = MAJOR + "." + MINOR; //$NON-NLS-1$

	/** major.minor.point, the version recorded in the projects this version creates */
	public static final String POINT_VERSION_NUMBER = MINOR_VERSION_NUMBER + "." + POINT; //$NON-NLS-1$

	/** The version shown to users: major.minor.point */
	public static final String MARKETING_VERSION_NUMBER = POINT_VERSION_NUMBER;

	/** major.minor.point.release */
	public static final String RELEASE_VERSION_STRING = POINT_VERSION_NUMBER + "." + RELEASE; //$NON-NLS-1$

	/** The version sent to servers and agents and written in results: major.minor.point.release */
	public static final String VERSION_STRING = RELEASE_VERSION_STRING;

	/** The build's ID, or "dev" outside a release build */
	public static final String BUILD_ID = BuildProperties.getProperty("buildID") != null ? BuildProperties.getProperty("buildID") : "dev"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The year of the build date (which starts with the year), or the current year */
	public static final String COPYRIGHT_YEAR = copyrightYear();

	private Version() {
	}

	private static String part(final String name) {
		final String value = BuildProperties.getProperty(name);
		return value == null ? "0" : value; //$NON-NLS-1$
	}

	private static String copyrightYear() {
		final String date = BuildProperties.getProperty("buildDate"); //$NON-NLS-1$
		if (date != null && date.length() >= 4 && date.substring(0, 4).chars().allMatch(Character::isDigit)) {
			return date.substring(0, 4);
		}
		return String.valueOf(Year.now().getValue());
	}
}

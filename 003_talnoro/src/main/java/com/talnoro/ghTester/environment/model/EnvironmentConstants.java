/*
 * Gathers shared constants for environments: classpath paths of the environment icons, the file
 * extension, localised names for the base environment and for no selection, and a path delimiter.
 */
package com.talnoro.ghTester.environment.model;

import com.talnoro.ghTester.nls.GHMessages;

/**
 * Global constants for the environment definitions
 */
public interface EnvironmentConstants {
	/**
	 * Icon paths are relative to the classpath root and have no leading slash.
	 */
	public static final String ENVIRONMENT_GENERAL_ICON_PATH = "com/talnoro/ghTester/environment/earth.png";
	public static final String ENVIRONMENT_DEFAULT_PROPERTY_ICON_PATH = "com/talnoro/ghTester/environment/earth_default.png";
	public static final String ENVIRONMENT_OVERRIDDEN_ICON_PATH = "com/talnoro/ghTester/environment/earth_overridden.png";
	public static final String ENVIRONMENT_LOCAL_ICON_PATH = "com/talnoro/ghTester/environment/earth_local.png";
	public static final String NEW_ENVIRONMENT_ICON_PATH = "com/talnoro/ghTester/environment/earth_add.png";
	public static final String VIEW_ENVIRONMENTS_ICON_PATH = "com/talnoro/ghTester/environment/earth_view.png";
	public static final String CLONE_ENVIRONMENT_ICON_PATH = "com/talnoro/ghTester/environment/earth_new.png";
	public static final String DELETE_ENVIRONMENT_ICON_PATH = "com/talnoro/ghTester/environment/earth_delete.png";
	public static final String USE_ENVIRONMENT_ICON_PATH = "com/talnoro/ghTester/environment/earth_connection.png";
	public static final String DISABLED_ENVIRONMENT_ICON_PATH = "com/talnoro/ghTester/environment/earth_disabled.png";
	/**
	 * Given without a leading dot.
	 */
	public static final String FILE_EXTENSION = "ghe";//$NON-NLS-1$
	
	/**
	 * Taken from localised messages, so code that compares environment names with it, such as
	 * EnvironmentEditor, depends on the active message bundle.
	 */
	public static final String BASE_ENVIRONMENT_NAME = GHMessages.EnvironmentSelectorDialog_baseEnv;
	public static final String NO_ENVIRONMENT_SELECTED = GHMessages.EnvironmentConstants_noEnvironmentSelected;
	
	public static final String PATH_DELIMITER = "/";
}

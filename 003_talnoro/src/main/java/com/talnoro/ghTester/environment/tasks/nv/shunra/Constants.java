package com.talnoro.ghTester.environment.tasks.nv.shunra;

/**
 * Configuration data and fields for the Shunra network virtualisation actions
 */
final class Constants {

    private Constants() {}

    /**
     * Keys for reading action settings from Config.
     */
    static final String BASE_URL = "baseUrl";

    static final String PROFILE_PATH = "profilePath";

    static final String START_ACTION_ID = "startActionId";
}

/*
 * Names project property keys as plain string constants, covering creation version, build ID,
 * owner, repository URL, environment and date/time settings, UUID, documentation prefix, rules
 * cache location, domain and certificate authority.
 */
package com.talnoro.ghTester.project.core;

/**
 * Every field is a public static final String, hence a compile-time constant that Java inlines
 * into classes reading it, so changing a value reaches those classes only after they are
 * recompiled.
 */
public class ProjectConstants {

    public static final String CREATION_VERSION = "creationVersion"; //$NON-NLS-1$
    public static final String BUILD_ID = "buildID"; //$NON-NLS-1$
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String OWNER = "owner"; //$NON-NLS-1$
    public static final String UPDATE_RESULTS_DB_ON_ITEM_CHANGE = "updateResultsDbOnItemChange"; //$NON-NLS-1$
    public static final String COMMENTS = "comments"; //$NON-NLS-1$
    public static final String GH_REPOSITORY_URL = "ghRepositoryURL"; //$NON-NLS-1$
    public static final String ROOT_ENVIRONMENT_CONFIG = "rootEnvironmentConfig"; //$NON-NLS-1$
    public static final String DATE_TIME_CONFIG = "dateTimeConfig"; //$NON-NLS-1$
    public static final String DATE_VALUE = "date"; //$NON-NLS-1$
    public static final String TIME_VALUE = "time"; //$NON-NLS-1$
    public static final String DATE_TIME_VALUE = "dateTime"; //$NON-NLS-1$
    public static final String UUID = "uuid"; //$NON-NLS-1$
    public static final String EXTERNAL_DOCUMENTATION_PREFIX = "extDocPrefix"; //$NON-NLS-1$
    public static final String RULES_CACHE_FILE_URI = "rulesCacheUri"; //$NON-NLS-1$
    public static final String DOMAIN="domain";
    public static final String CERTIFICATE_AUTHORITY = "certificateAuthority";
}

package com.talnoro.ghTester.project.core;

public class ProjectUtils {
    
    /** A logging category for statistics related messages.
     */
    public static final String STATS_LOGGER = "com.talnoro.stats"; //$NON-NLS-1$

}

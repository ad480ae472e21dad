/*
 * Holds the plugin identifier string as a shared public constant.
 */
package com.talnoro.ghTester.bpm;

public class Activator {
    public static final String PLUGIN_ID = "com.talnoro.ghTester.bpm";
}

/*
 * Property map keys shared by IdentityPhysicalResourceMatcher.
 */
package com.talnoro.ghTester.identity.compare;

public class IdentityMatcherConstants {
    public static final String PROPERTY_USERNAME = "username";
    public static final String PROPERTY_PASSWORD = "password";
}

package com.talnoro.ghTester.stub.publish.k8s;

import java.util.regex.Pattern;

/**
 * Provides some utility methods for publishing stubs to k8s.
 */
public class PublishToK8sUtils {
    //Must start with a lowercase letter, end with a lowercase letter or digit, and contain only lowercase letters, digits and hyphens. Must be between 1 and 40 characters in total.
    private static final Pattern identifierPattern= Pattern.compile("^(?=.{1,40}$)[a-z]([-a-z0-9]*[a-z0-9])?"); //$NON-NLS-1$

    private PublishToK8sUtils() {
        //empty
    }

    /**
     * Requires the whole string to match: "stub-1" passes, while "1stub", "stub-" and "Stub" fail.
     */
    public static boolean isValidIdentifier(String identifier) {
        return identifierPattern.matcher(identifier).matches();
    }

}

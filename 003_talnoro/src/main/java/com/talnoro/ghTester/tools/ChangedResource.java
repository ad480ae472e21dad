/*
 * Wraps a resource path that uses '/' separators and yields its parent portion.
 */
package com.talnoro.ghTester.tools;

/**
 * Representation of a changed project resource
 */
public class ChangedResource {

    private final String path;

    public ChangedResource(String resourcePath) {
        this.path = resourcePath;
    }

    /**
     * For example, "a/b/c.ghp" gives "a/b", while "c.ghp", which has no slash, gives "".
     */
    public String extractParentPath() {

        String parentPath;
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash != -1) {
            parentPath = path.substring(0, lastSlash);
        } else {
            parentPath = ""; //$NON-NLS-1$
        }

        return parentPath;
    }

}

/*
 * Supplies TaggedFilePathUtils with a base directory that pairs a fixed tag with the project's
 * root URI.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;

import java.net.URI;

public class ProjectBaseDirectory implements TaggedFilePathUtils.BaseDirectory {

    private final Project m_project;

    public ProjectBaseDirectory(Project project) {
        m_project = project;
    }

    @Override
    public String getTag() {
        return "PROJECT/ROOT_DIRECTORY";
    }

    @Override
    public URI getBase() {
        // Read from the project on each call rather than stored.
        return m_project.getProjectRootURI();
    }
}

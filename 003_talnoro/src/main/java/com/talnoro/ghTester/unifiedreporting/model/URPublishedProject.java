/*
 * Represents a published project that either wraps another IPublishedProject or holds its own id
 * and name. When a wrapped project is present, getName and getId delegate to it, so setName and
 * setId only affect the values returned by an instance built from an id and name. toString returns
 * the name.
 */
package com.talnoro.ghTester.unifiedreporting.model;

import com.hcl.test.qs.resultsregistry.IPublishedProject;

public class URPublishedProject implements IPublishedProject {

    private IPublishedProject project;
    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public URPublishedProject(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public URPublishedProject(IPublishedProject prj) {
        project = prj;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getName() {
        return project != null ? project.getName() : name;
    }

    @Override
    public String getId() {
        return project != null ? project.getId() : id;
    }
}

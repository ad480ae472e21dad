/*
 * Models a stub data source whose configuration records a live and a simulation JNDI name, which
 * are read once from its WebSphere properties when it is built. The real and virtual user data
 * sources are linked in later through the setters. Until a real one is linked, disabling is
 * refused, and enabling is never offered on the stub itself.
 */
package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.ghTester.jdbc.DataSource;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.management.ObjectName;

/**
 * Represents a stub JDBC data source under WebSphere.
 */
class GHDataSource implements DataSource {
    private final ObjectName dataSource;

    private final String name;

    private final String jndiName;

    private final String realJNDIName;

    private final String virtualJNDIName;

    /**
     * Stays null until setRealDataSource is called; both canDisableStubbing and
     * disableDatabaseStubbing depend on it.
     */
    private UserDataSource realDataSource;

    private UserDataSource virtualDataSource;

    public GHDataSource(final ObjectName dataSource, final String name, final String jndiName, final WebSphereConfigurationHelper helper) throws Exception {
        this.dataSource = dataSource;
        this.name = name;
        this.jndiName = jndiName;

        // Values come back in the order the property names are requested, so index 0 is the live
        // name and index 1 the simulation name; a value that is not a String makes the casts below
        // throw ClassCastException.
        Object[] values = helper.getDataSourceProperties(dataSource, "liveJNDIName", "simulationJNDIName");

        realJNDIName = (String) values[0];
        virtualJNDIName = (String) values[1];
    }

    void setRealDataSource(UserDataSource realDataSource) {
        this.realDataSource = realDataSource;
    }

    UserDataSource getRealDataSource() {
        return realDataSource;
    }

    void setVirtualDataSource(UserDataSource virtualDataSource) {
        this.virtualDataSource = virtualDataSource;
    }

    UserDataSource getVirtualDataSource() {
        return virtualDataSource;
    }

    ObjectName getObjectName() {
        return dataSource;
    }

    public String getRealJNDIName() {
        return realJNDIName;
    }

    public String getVirtualJNDIName() {
        return virtualJNDIName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getJNDIName() {
        return jndiName;
    }

    @Override
    public Status getStatus() {
        return Status.GHDataSource;
    }

    @Override
    public boolean canEnableStubbing() {
        return false;
    }

    @Override
    public Enabler gatherDatabaseStubConfiguration(Component parent, Project project, Object helper) {
        return gatherDatabaseStubConfiguration(parent, project, (WebSphereConfigurationHelper) helper);
    }

    private Enabler gatherDatabaseStubConfiguration(Component parent, Project project, WebSphereConfigurationHelper helper) {
        return null;
    }

    @Override
    public boolean canDisableStubbing() {
        // The linked real data source decides whether the stub can be removed; in UserDataSource
        // that is true whenever a stub is attached to it.
        if (realDataSource != null) {
            return realDataSource.canDisableStubbing();
        }

        return false;
    }

    @Override
    public void disableDatabaseStubbing(Object helper) throws Exception {
        disableDatabaseStubbing((WebSphereConfigurationHelper) helper);
    }

    private void disableDatabaseStubbing(WebSphereConfigurationHelper helper) throws Exception {
        // With no real data source linked, there is nothing to give the stub's JNDI name back to,
        // so the call is rejected.
        if (realDataSource == null)
            throw new UnsupportedOperationException();

        realDataSource.disableDatabaseStubbing(helper);
    }
}

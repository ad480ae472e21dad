package com.talnoro.ghTester.jdbc;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.management.ObjectName;

/**
 * A representation of a Green Hat data source.
 */
class GHDataSource implements DataSource {

    /** The data source object name. */
    private final ObjectName dataSource;

    /** The data source name. */
    private final String name;

    /** The data source JNDI name. */
    private final String jndiName;

    /** The real data source JNDI name. */
    private final String realJNDIName;

    /** The virtual data source JNDI name. */
    private final String virtualJNDIName;

    /** The associated data source. */
    private UserDataSource realDataSource;

    /** The associated virtual data source.*/
    private UserDataSource virtualDataSource;

    /**
     * Constructor for GHDataSource.
     * @param dataSource
     *          the configuration object of the data source
     * @param helper
     *          the helper used to read its attributes and properties
     * @throws Exception
     *          on error
     */
    public GHDataSource(ObjectName dataSource, DBSimulationConfigurationHelper helper)
    throws Exception {
        // The attribute and property reads below go through the helper's session, so setupSession
        // must have run on it first.
        this.dataSource = dataSource;

        this.name = (String) helper.invokeGetAttribute(dataSource, "name");
        this.jndiName = (String) helper.invokeGetAttribute(dataSource, "jndiName");

        // Results follow the order of the names: [0] is liveJNDIName and [1] is
        // simulationJNDIName; either is null if that property is absent.
        Object[] values =
            helper.getDataSourceProperties(dataSource, "liveJNDIName", "simulationJNDIName");

        realJNDIName = (String) values[0];
        virtualJNDIName = (String) values[1];
    }

    /**
     * @param realDataSource the realDataSource to set
     */
    void setRealDataSource(UserDataSource realDataSource) {
        // The real and virtual links start null and are set only through these setters.
        this.realDataSource = realDataSource;
    }

    /**
     * @return the realDataSource
     */
    UserDataSource getRealDataSource() {
        return realDataSource;
    }

    /**
     * @param virtualDataSource the virtualDataSource to set
     */
    void setVirtualDataSource(UserDataSource virtualDataSource) {
        this.virtualDataSource = virtualDataSource;
    }

    /**
     * @return the virtualDataSource
     */
    UserDataSource getVirtualDataSource() {
        return virtualDataSource;
    }


    /**
     * @return the dataSource
     */
    ObjectName getObjectName() {
        return dataSource;
    }

    /**
     * @return the realJNDIName
     */
    public String getRealJNDIName() {
        return realJNDIName;
    }

    /**
     * @return the virtualJNDIName
     */
    public String getVirtualJNDIName() {
        return virtualJNDIName;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the jndiName
     */
    @Override
    public String getJNDIName() {
        return jndiName;
    }

    /**
     * Get the status of the data source.
     *
     * @return the status of the data source.
     */
    @Override
    public Status getStatus() {
        return DataSource.Status.GHDataSource;
    }

    /**
     * Reports wether we can enable stubs of this datasource.
     * @return if stub enabling can happen.
     */
    @Override
    public boolean canEnableStubbing() {
        // Stubbing is never enabled on a data source of this kind, so
        // gatherDatabaseStubConfiguration returns null instead of an Enabler.
        return false;
    }

    /**
     * Gather database configuration information.
     * @param parent
     *         the parent window
     * @param project
     *         the project
     * @param helper
     *         the helper
     * @return the set of enablings
     */
    @Override
    public Enabler gatherDatabaseStubConfiguration(
            Component parent,
            Project project,
            Object helper) {
        return null;
    }

    /**
     * Reports if a real datasource is attached to this datasource
     * *and* it can be put back into operation.
     * @return whether or not we can return to normal
     *      mode
     */
    @Override
    public boolean canDisableStubbing() {
        // Only a linked real data source can be put back live; with none linked this reports
        // false.
        if(realDataSource != null) {
            return realDataSource.canDisableStubbing();
        }
        return false;
    }

    /**
     * Takes the real datasource back live
     */
    @Override
    public void disableDatabaseStubbing(Object helper) throws Exception {
        // Callers should check canDisableStubbing first. Without a linked real data source this
        // throws UnsupportedOperationException; otherwise all the work is delegated to it.
        if (realDataSource == null) {
            throw new UnsupportedOperationException();
        }

        realDataSource.disableDatabaseStubbing(helper);
    }
}

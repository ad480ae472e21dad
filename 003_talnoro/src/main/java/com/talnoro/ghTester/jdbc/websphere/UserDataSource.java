/*
 * Base for WebSphere data sources the user has defined. It holds the configuration ObjectName, the
 * names, and an optional link to a stub data source, and that link decides the reported status and
 * which stubbing action is offered. The inner enabler finds the stub JDBC provider and the
 * user-defined data source template once. setupGHDataSource then uses both to create a stub that
 * takes over this source's JNDI name and records the live and simulation settings as properties.
 */
package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.ghTester.jdbc.DataSource;

import java.awt.Component;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Represents a data source that the user has defined.
 *
 * A UserDataSource might, or might not refer to a stub data source.
 */
abstract class UserDataSource implements DataSource {

    protected final ObjectName dataSource;

    protected final WebSphereDataSourceProvider provider;

    protected final String name;

    protected final String jndiName;

    /**
     * Null means no stub is attached: enabling is then offered and disabling is not, and the
     * reverse holds once it is set.
     */
    protected GHDataSource stubDataSource;

    /**
     * Only read while stubDataSource is set: true marks this source as the real one behind the
     * stub, false as the simulation one.
     */
    protected boolean isRealDataSource;


    UserDataSource(ObjectName dataSource, String name, String jndiName, WebSphereDataSourceProvider provider, WebSphereConfigurationHelper helper) throws Exception {
        this.dataSource = dataSource;
        this.name = name;
        this.jndiName = jndiName;
        this.provider = provider;
    }

    public ObjectName getObjectName() {
        return dataSource;
    }

    public void setStubDataSource(GHDataSource stubDataSource, boolean real) {
        this.stubDataSource = stubDataSource;
        this.isRealDataSource = real;
    }

    public boolean hasStubDataSource() {
        if (stubDataSource != null) {
            return true;
        }

        return false;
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
        // For example, a source linked with real=true reports RealDataSource, one linked with
        // real=false reports StubDataSource, and an unlinked one reports UserDataSource.
        if (stubDataSource != null) {
            if (isRealDataSource) {
                return Status.RealDataSource;
            }
            return Status.StubDataSource;
        }
        return Status.UserDataSource;
    }

    @Override
    public boolean canDisableStubbing() {
        if (stubDataSource != null) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canEnableStubbing() {
        if (stubDataSource == null) {
            return true;
        }

        return false;
    }

    protected class UserDataSourceEnabler {
        protected WebSphereConfigurationHelper helper;

        protected ObjectName ghProvider;

        protected ObjectName dataSourceTemplate;

        protected UserDataSourceEnabler(Component parent, WebSphereConfigurationHelper helper) throws Exception {
            this.helper = helper;

            /*
             * One needs to create a stub JDBC data source for this data source. To do this, one is going to need
             * the ObjectName for the stub JDBC provider, and to know the appropriate data source template.
             */
            ObjectName[] jdbcProviders = helper.invokeResolve("JDBCProvider");
            // The first provider whose display name matches is taken; the break keeps a later
            // provider with the same name from replacing it.
            for (ObjectName candidate : jdbcProviders) {
                String name = candidate.getKeyProperty("_Websphere_Config_Data_Display_Name");
                if ("Green Hat JDBC Provider".equals(name)) {
                    ghProvider = candidate;
                    break;
                }
            }
            if (ghProvider == null) {
                String message = "The Green Hat JDBC provider is not installed onto the application server.";
                throw new Exception(message);
            }

            ObjectName[] templates = helper.invokeQueryTemplates("DataSource");
            // There is no break here, so if several templates share the display name, the last one
            // in the array is used.
            for (ObjectName t : templates) {
                String name = t.getKeyProperty("_Websphere_Config_Data_Display_Name");
                if ("User-defined DataSource".equals(name)) {
                    dataSourceTemplate = t;
                }
            }
            if (dataSourceTemplate == null) {
                throw new Exception("Failed to locate an appropriate JDBC Data Source template");
            }
        }

        /**
         * The caller first moves this data source to a newly generated JNDI name and passes that
         * name as realJNDIName, while the stub is given the original jndiName field. The local
         * dataSource below shadows the outer field and refers to the newly created stub.
         */
        protected ObjectName setupGHDataSource(String realDatabaseURL, String simulationDatabaseURL, String realJNDIName, String virtualJNDIName,
            WebSphereConfigurationHelper helper) throws Exception {
            // Create the new data source
            AttributeList newAttrList = new AttributeList();
            newAttrList.add(new Attribute("name", "Green Hat JDBC Data Source for " + name));
            newAttrList.add(new Attribute("jndiName", jndiName));
            newAttrList.add(new Attribute("description", "Data source which provides JDBC stub capability for the IBM Rational Integration Tester database with connection URL "
                + realDatabaseURL));
            newAttrList.add(new Attribute("statementCacheSize", 0));
            ObjectName dataSource = helper.invokeCreateConfigDataByTemplate(ghProvider, "DataSource", newAttrList, dataSourceTemplate);

            // Setup the data source properties
            ObjectName[] propertySets = helper.invokeResolve(dataSource, "J2EEResourcePropertySet");
            // Assumes the created data source has at least one property set; an empty array would
            // throw ArrayIndexOutOfBoundsException.
            ObjectName propertySet = propertySets[0];
            // These property names must match the ones GHDataSource reads back in its constructor,
            // or the stub's live and simulation names come back wrong.
            helper.addDataSourceProperty(propertySet, "liveJNDIName", realJNDIName);
            helper.addDataSourceProperty(propertySet, "simulationJNDIName", virtualJNDIName);
            helper.addDataSourceProperty(propertySet, "liveDatabaseURL", realDatabaseURL);
            helper.addDataSourceProperty(propertySet, "simulationDatabaseURL", simulationDatabaseURL);

            return dataSource;
        }
    }
}

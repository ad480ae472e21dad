package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.jdbc.DataSource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.StringUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;

/**
 * Represents an arbitrary user data source; that is a data source that is not known to
 * be a stub data source.
 */
class GenericDataSource extends UserDataSource {

    private static final String CLASS = GenericDataSource.class.getName();
    private static final Logger log = Logger.getLogger(CLASS);


    public GenericDataSource(ObjectName dataSource, String name, String jndiName, WebSphereDataSourceProvider provider, WebSphereConfigurationHelper helper) throws Exception {
        super(dataSource, name, jndiName, provider, helper);
    }

    @Override
    public Enabler gatherDatabaseStubConfiguration(Component parent, Project project, Object helper) {
        return gatherDatabaseStubConfiguration(parent, project, (WebSphereConfigurationHelper) helper);
    }

    private Enabler gatherDatabaseStubConfiguration(Component parent, Project project, WebSphereConfigurationHelper helper) {
        // Returns null both when the operator cancels and when gathering fails. Only failures are
        // logged and shown in a dialog.
        Enabler result = null;

        try {
            result = new GenericEnabler(parent, project, helper);
        } catch (UserCancelledException e) {
            // Cancelling is not a failure
        } catch (Exception e) {
            // There was a problem; inform the operator
            String details = e.getLocalizedMessage();
            // Some exceptions carry no message. toString at least names the exception class, so
            // the dialog always has some detail.
            if (StringUtils.isBlankOrNull(details)) {
                details = e.toString();
            }

            String message = MessageFormat.format("Caught exception while gathering configuration data. See the following message for details:\n{0}", details);
            IStatus status = new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.talnoro.ghTester", message, e);
            Activator.getDefault().getLog().log(status);
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
        }

        return result;
    }

    @Override
    public void disableDatabaseStubbing(Object helper) throws Exception {
        disableDatabaseStubbing((WebSphereConfigurationHelper) helper);
    }

    /**
     * Requires stubDataSource to be set. The stub is deleted before its JNDI name is handed back
     * to the real data source, so within the session the two never hold that name at once.
     */
    private void disableDatabaseStubbing(WebSphereConfigurationHelper helper) throws Exception {
        log.entering(CLASS, "resetJDBCStub");
        Object session = helper.setupSession();

        try {
            /*
             * To remove the stub data source one need perform the following steps
             *
             * 1. Delete the stub data source configuration itself
             * 2. Put back the JNDI name for the real data source
             * 3. Save the configuration
             */

            helper.invokeDeleteConfigData(stubDataSource.getObjectName());

            UserDataSource realDataSource = stubDataSource.getRealDataSource();

            AttributeList newAttrList = new AttributeList();
            // The stub's JNDI name is the original one it took over from the real data source when
            // stubbing was enabled.
            newAttrList.add(new Attribute("jndiName", stubDataSource.getJNDIName()));
            helper.invokeSetAttributes(realDataSource.getObjectName(), newAttrList);

            helper.invokeSave();
        } finally {
            // Discard runs whether or not the save was reached. When a step throws before
            // invokeSave, nothing from this session is saved.
            if (session != null) {
                log.log(Level.FINER, "Cleaning up session");
                helper.invokeDiscard();
            }
        }

        log.exiting(CLASS, "resetJDBCStub");
    }


    /**
     * Thrown from the enabler's dialogs on cancel and swallowed in
     * gatherDatabaseStubConfiguration.
     */
    private class UserCancelledException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private class GenericEnabler extends UserDataSourceEnabler implements Enabler {
        DataSource virtualDataSource;

        String realDatabaseURL;

        String simulationDatabaseURL;

        /**
         * Every question is asked here, before anything is changed on the server. A failure or a
         * cancel at this stage leaves the configuration untouched.
         */
        private GenericEnabler(Component parent, Project project, WebSphereConfigurationHelper helper) throws Exception {
            super(parent, helper);

            /*
             * First, get the traffic copy out.
             *
             * In this case, the traffic copy can be any other user data source that has no stub data source yet.
             */
            // Build the list of data source choices
            Map<String, DataSource> optionMap = new HashMap<>();
            List<String> optionNames = new ArrayList<>();
            for (UserDataSource source : provider.getDataSources()) {
                // Excludes this data source and any data source already paired with a stub in
                // either role. This stops a data source simulating itself or belonging to two
                // pairings.
                if (source != GenericDataSource.this && !source.hasStubDataSource()) {
                    // The label is "name (JNDI name)", for example "Orders (jdbc/orders)". Two
                    // sources with the same name and JNDI name give the same label: the list shows
                    // it twice and the map keeps the later source.
                    String name = source.getName() + " (" + source.getJNDIName() + ")";
                    optionNames.add(name);
                    optionMap.put(name, source);
                }
            }
            if (optionNames.isEmpty()) {
                String message = "Unable to locate a suitable JDBC data source for simulation. Please use the application server tools to define a JDBC data source with the same provider as the real data source, and retry this configuration.";
                throw new Exception(message);
            }

            // Choose a data source
            String[] dataSourceOptions = optionNames.toArray(new String[optionNames.size()]);
            Object chosen = JOptionPane.showInputDialog(parent, "Choose a data source to use as the simulation data source", "Database Stub Configuration",
                JOptionPane.QUESTION_MESSAGE, null, dataSourceOptions, dataSourceOptions[0]);

            // showInputDialog returns null when the dialog is cancelled or closed.
            if (chosen == null) {
                throw new UserCancelledException();
            }

            String selection = (String) chosen;
            virtualDataSource = optionMap.get(selection);

            /*
             * Second, get the live copy out.
             *
             * In this case, the live copy can be one of the logical->physical database connections that are
             * associated with the current environment.
             */
            // Get the environment
            EnvironmentRegistry reg = project.getEnvironmentRegistry();
            Environment env = reg.getEnvironment();
            // Get the database connections
            IApplicationModel appModel = project.getApplicationModel();
            Collection<IApplicationItem> logicalDatabaseResources = appModel.getItemsOfType("infrastructure_component_resource");
            optionNames.clear();
            Map<String, String> simulationURLMap = new HashMap<>();
            // Each logical database resource is resolved to its physical connection pool in the
            // current environment. Resources with no physical binding there are skipped.
            for (IApplicationItem iApplicationItem : logicalDatabaseResources) {
                DbConnectionPoolRegistry r = project.getDbConnectionPoolRegistry(env.getId());
                DbConnectionPool connection = DomainModelUtils.getInstanceForLogical(r, iApplicationItem.getID(), env, appModel);
                if (connection != null) {
                    final String option = connection.getParameters().getResolvedURL();
                    // Entries with the same resolved URL are dropped, so the stub URL of the first
                    // resource seen for that URL wins.
                    if (!optionNames.contains(option)) {
                        optionNames.add(option);
                        simulationURLMap.put(option, connection.getParameters().getStubUrl());
                    }
                }
            }
            if (optionNames.isEmpty()) {
                String message = "Unable to locate a logical and a physical database that match the selected data source";
                throw new Exception(message);
            }

            // If there is only one database, we are done... otherwise ask the operator
            String[] physicalDBOptions = optionNames.toArray(new String[optionNames.size()]);
            realDatabaseURL = physicalDBOptions[0];

            // With a single URL the operator is not asked.
            if (physicalDBOptions.length > 1) {
                realDatabaseURL =
                    (String) JOptionPane.showInputDialog(parent, "Choose the physical data base that is being enabled for stubbing", "Database Stub Configuration",
                        JOptionPane.QUESTION_MESSAGE, null, physicalDBOptions, physicalDBOptions[0]);
                if (realDatabaseURL == null) {
                    throw new UserCancelledException();
                }
            }
            simulationDatabaseURL = simulationURLMap.get(realDatabaseURL);

        }

        @Override
        public void enableDatabaseStubbing() throws Exception {
            log.entering(CLASS, "enableDatabaseStubbing");
            Object session = helper.setupSession();

            try {
                /*
                 * To create a new stub data source one need perform the following steps
                 *
                 * 1. Give the existing data source a newly generated JNDI name.
                 * 2. Create the stub data source, which takes over the original JNDI name.
                 * 3. Fill in the data source properties on this new data source.
                 * 4. Save the configuration and test the new data source.
                 */
                // Generate a new JNDI name for the existing data source
                ObjectName[] dataSources = helper.invokeResolve("DataSource");
                // The real data source must be renamed before the stub is created, because the
                // stub takes over the original JNDI name. The generator is given every DataSource
                // currently configured.
                String newJNDIName = helper.generateJNDIName(jndiName, dataSources);

                AttributeList newAttrList = new AttributeList();
                newAttrList.add(new Attribute("jndiName", newJNDIName));
                helper.invokeSetAttributes(dataSource, newAttrList);

                // newJNDIName is stored on the stub as its live JNDI name, so the stub can reach
                // the renamed real data source.
                ObjectName newDataSource = setupGHDataSource(realDatabaseURL, simulationDatabaseURL, newJNDIName, virtualDataSource.getJNDIName(), helper);
                helper.invokeSave();

                // The connection test runs only after the save, so a failing test leaves the saved
                // configuration in place.
                helper.testConnection(newDataSource);
            } finally {
                if (session != null) {
                    log.log(Level.FINER, "Cleaning up session");
                    helper.invokeDiscard();
                }
            }

            log.exiting(CLASS, "enableDatabaseStubbing");
        }
    }
}

package com.talnoro.ghTester.jdbc;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;

public class DB2DataSource extends UserDataSource {

    private static final String CLASS = DB2DataSource.class.getName();

    private static final Logger log = Logger.getLogger(CLASS);

    private static Pattern db2URLPattern = Pattern.compile("jdbc:db2://(.+):(\\d+)/(.+)", Pattern.CASE_INSENSITIVE);


    DB2DataSource(ObjectName dataSource, DataSourceProvider provider,
            DBSimulationConfigurationHelper helper) throws Exception {
        super(dataSource, provider, helper);
    }

    @Override
    public Enabler gatherDatabaseStubConfiguration(final Component parent, Project project, Object helper) {
        Configuration config = null;
        try {
            config = new Configuration(parent, project, (DBSimulationConfigurationHelper) helper);
        } catch (Exception e) {
            String details = e.getLocalizedMessage();
            // The exception's string form is used when it has no localized message, so the dialog
            // is never empty.
            if ( StringUtils.isBlankOrNull(details) ) {
                // fall back to exception class name if all else is lost
                details = e.toString();
            }
            final String message = MessageFormat.format(
                    "Caught exception while gathering configuration data. See the following message for details:\n{0}", details);
            IStatus status = new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.talnoro.ghTester", message, e);
            Activator.getDefault().getLog().log(status);
            JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Null when construction failed, after the error has been logged and shown to the user.
        return config;        
    }

    @Override
    public void disableDatabaseStubbing(Object helperObject) throws Exception {
        DBSimulationConfigurationHelper helper = (DBSimulationConfigurationHelper) helperObject;
        log.entering(CLASS, "resetJDBCStub");

        // Acquire the session for the duration of this call; it is discarded if anything goes wrong.
        Object session = helper.setupSession();
        try {

            helper.invokeDeleteConfigData(stubDataSource.getObjectName());

            UserDataSource virtualDataSource = stubDataSource.getVirtualDataSource();
            helper.invokeDeleteConfigData(virtualDataSource.getObjectName());

            // Delete the authentication data entry for the virtual data source. It's an alias just
            // like other auth data entries, so name it using their convention.
            String authDataName = "GHAuth/"+virtualDataSource.getJNDIName();
            ObjectName[] authDataList = helper.invokeResolve("JAASAuthData");
            for (ObjectName authData : authDataList) {
                String name = (String)helper.invokeGetAttribute(authData, "alias");
                if ( authDataName.equals(name) ) {
                    // Every entry with this alias is deleted, not just the first.
                    helper.invokeDeleteConfigData(authData);
                }
            }

            // Now reset the real data source to use its original JNDI name.
            UserDataSource realDataSource = stubDataSource.getRealDataSource();
            AttributeList newAttrList = new AttributeList();
            // The stub's JNDI name is the one the application looks up, so handing it back
            // restores the real data source's original binding.
            newAttrList.add(new Attribute("jndiName", stubDataSource.getJNDIName()));
            helper.invokeSetAttributes(realDataSource.getObjectName(), newAttrList);

            helper.invokeSave();
            // The session is cleared only after invokeSave succeeds, so any exception before that
            // leaves it set and the finally block discards the unsaved changes.
            session = null;

        } finally {
            // If something goes wrong, log a message so people know where to look
            if (session != null) {
                log.severe("Cleaning up session");
                helper.invokeDiscard();
            }
        }

        log.exiting(CLASS, "resetJDBCStub");
    }

    private class Configuration extends UserDataSourceEnabler implements Enabler {
        private final String realDatabaseURL;
        private final String stubDatabaseName;
        private final String stubDatabaseHost;
        private final String stubDatabasePort;
        private final String stubSchema;
        private final String stubURL;
        private final String stubUser;
        private final Password stubPassword;
        private ObjectName db2Template;

        public Configuration(Component parent, Project project, DBSimulationConfigurationHelper helper) throws Exception {
            super(parent, helper);

            // Do the client side checking

            // first find a database resource which corresponds to the real database in use by the application server
            EnvironmentRegistry reg  = project.getEnvironmentRegistry();
            Environment env = reg.getEnvironment();
            Object[] values = null;
            try {
                // The result follows the argument order: 0 databaseName, 1 serverName, 2
                // portNumber.
                values = helper.getDataSourceProperties(dataSource,"databaseName" , "serverName" , "portNumber") ;
            } catch (Exception e) {
                throw new Exception("Failed to load the data source details from the application server");
            }
            String realDataBaseName = (String) values[0];
            String realDataBaseHost = (String) values[1];
            String realDataBasePort = (String) values[2];

            // A loopback serverName is resolved against the application server's hostname, and
            // then against this machine if that is loopback too.
            realDataBaseHost = getCanonicalName(realDataBaseHost, helper.getHostname());

            realDatabaseURL = "jdbc:db2://" + realDataBaseHost + ":" + realDataBasePort + "/" + realDataBaseName;

            IApplicationModel appModel = project.getApplicationModel();
            Collection<IApplicationItem> logicalDatabaseResources = appModel.getItemsOfType("infrastructure_component_resource");

            DbConnectionPoolParameters connectionParams = null;
            DatabaseConnectionPoolPhysicalHostTranslator translator = new DatabaseConnectionPoolPhysicalHostTranslator();
            for (IApplicationItem iApplicationItem : logicalDatabaseResources) {
                DbConnectionPoolRegistry r = project.getDbConnectionPoolRegistry(env.getId());
                DbConnectionPool connection = DomainModelUtils.getInstanceForLogical(r, iApplicationItem.getID(), env, appModel);
                // Logical resources without a physical pool in the current environment cannot
                // match and are passed over.
                if (connection == null) { // No instance for this environment
                    continue;
                }
                DbConnectionPoolParameters parms = connection.getParameters();
                String option = parms.getResolvedURL();
                // The physical URL for a pool will usually either have a name (e.g db1) or loopback address (127.0.0.1), neither of which we can compare with the
                // server side host name.
                String hostname = translator.getHost(parms);

                // Canonicalize the names so we can compare them, falling back to the local loopback address.
                final String canonicalName = getCanonicalName(hostname, "localhost");
                // The pool URL gets the same canonical host form as the server side, so the two
                // URLs can be compared; every literal occurrence of the host is replaced.
                option = option.replace(hostname, canonicalName);

                // Matching ignores case, and the first pool that matches wins.
                if (realDatabaseURL.equalsIgnoreCase(option)) {
                    connectionParams = parms;
                    break;
                }
            }

            if (connectionParams == null) {
                // Requested resource doesn't exist, so report it.
                throw new Exception("Please define both a logical and a physical database resource, where the physical database uses database URL "+realDatabaseURL);
            }

            // We've got here, so we must have a database resource that holds the real database we're using and one that holds the stub database.
            stubURL = connectionParams.getStubUrl();
            stubSchema = connectionParams.getStubSchema();
            stubUser = connectionParams.getStubUser();
            stubPassword = connectionParams.getStubPassword();

            // The stub URL must have the DB2 form; its host, port and name replace the real values
            // in the stub's properties below.
            Matcher m = db2URLPattern.matcher(stubURL);
            if ( ! m.matches() ) {
                throw new Exception("Ensure that the stub database URL references a DB2 database");
            }

            stubDatabaseHost = m.group(1);
            stubDatabasePort = m.group(2);
            stubDatabaseName = m.group(3);

            // Now find the suitable template for a DB2 database with the IBM JCC driver.

            ObjectName[] templates = helper.invokeQueryTemplates("DataSource");
            // There is no break, so if several templates carry this exact display name, the last
            // one found is used.
            for (ObjectName t : templates) {
                String name = t.getKeyProperty("_Websphere_Config_Data_Display_Name");
                if ( "DB2 Using IBM JCC Driver - DataSource".equals(name) ) {
                    db2Template = t;
                }
            }

            if (db2Template == null) {
                throw new Exception("Failed to locate an appropriate DB2 JDBC Data Source template");
            }

        }

        @Override
        public void enableDatabaseStubbing() throws Exception {
            log.entering(CLASS,"enableDatabaseStubbing");

            // Acquire the session for the duration of this call; the finally block discards it
            // if something goes wrong.
            Object session = helper.setupSession();
            try {
                // First, perform the checks for the server side

                ObjectName[] dataSources = helper.invokeResolve("DataSource");
                // Two unused names are generated against the existing data sources: index 0 for
                // the real data source, 1 for the virtual one.
                String[] newNames = helper.generateJNDINames(jndiName, dataSources, 2);
                String newRealJNDIName = newNames[0];
                String newVirtualJNDIName = newNames[1];

                // Read the name and provider of the real data source
                String realName = (String)helper.invokeGetAttribute(dataSource, "name");

                ObjectName realProvider = (ObjectName)helper.invokeGetAttribute(dataSource, "provider");

                // Our checks are done, so it's time to start actually creating things.

                // 1. Reset the JNDI name, so we don't clobber the application resource
                AttributeList newAttrList = new AttributeList();
                newAttrList.add(new Attribute("jndiName", newRealJNDIName));
                helper.invokeSetAttributes(dataSource, newAttrList);

                // Now create the auth alias for the stub database user
                String authDataName = "GHAuth/"+newVirtualJNDIName;
                ObjectName[] securityList = helper.invokeResolve("Security");
                // At least one Security object must resolve; an empty result throws before
                // anything is saved, and the session is discarded.
                ObjectName security = securityList[0];
                AttributeList authAliasAttrs = new AttributeList();
                authAliasAttrs.add(new Attribute("alias",authDataName));
                authAliasAttrs.add(new Attribute("userId", stubUser));
                authAliasAttrs.add(new Attribute("password", stubPassword.getPassword()));
                authAliasAttrs.add(new Attribute("description","Acme Authentication Alias for "+realName));
                helper.invokeCreateConfigData(security, "authDataEntries", "JAASAuthData", authAliasAttrs);

                // Now, create the virtual data source, copying the properties and settings from the real data source
                newAttrList = new AttributeList();
                newAttrList.add(new Attribute("name", "Acme JDBC Simulation Data Source for "+realName));
                newAttrList.add(new Attribute("jndiName", newVirtualJNDIName));
                newAttrList.add(new Attribute("description", "Data source which provides JDBC simulation capability for the Acme Integration Tester database with connection URL "+realDatabaseURL));

                // The stubbed resource.
                ObjectName stubDataSource = helper.invokeCreateConfigDataByTemplate(realProvider, "DataSource", newAttrList, db2Template);

                // The database properties are in an embedded object, so we grab it then set the properties on it.
                ObjectName[] propertySets = helper.invokeResolve(stubDataSource, "J2EEResourcePropertySet");
                // The first property set of the new data source receives all copied properties.
                ObjectName propertySet = propertySets[0];

                // And finally copy the properties from the real DB2 data source to the stub data source.
                List<AttributeList> attributes = helper.getDataSourceProperties(dataSource);

                for (AttributeList list : attributes) {
                    String name=null;
                    Object value=null;

                    for (Attribute attribute : list.asList()) {
                       if ("name".equals(attribute.getName())) {
                            name = (String)attribute.getValue();
                       }
                       if ("value".equals(attribute.getName())) {
                           value = attribute.getValue();
                       }
                    }

                    // Only these four properties take stub values; every other property is copied
                    // from the real data source unchanged.
                    if ("serverName".equals(name) ) {
                        value = stubDatabaseHost;
                    } else if ( "databaseName".equals(name) ) {
                        value = stubDatabaseName;
                    } else if ( "currentSchema".equals(name) ) {
                        value = stubSchema;
                    } else if ( "portNumber".equals(name) ) {
                       // The pattern guarantees digits, but a value beyond int range throws
                       // NumberFormatException, which discards the session.
                       value = Integer.parseInt(stubDatabasePort);
                    }

                    // If the value has been blanked out, don't set it
                    if ( value!=null && !"".equals(value)) {
                        helper.setDataSourceProperty(propertySet, name, value);
                    }
                }

                // Finally, update the data source to use this new auth data alias.
                newAttrList = new AttributeList();
                newAttrList.add(new Attribute("authDataAlias",authDataName));
                newAttrList.add(new Attribute("xaRecoveryAuthAlias",authDataName));
                helper.invokeSetAttributes(stubDataSource, newAttrList);

                // We also need to map the new data source to use the new authorisation alias
                newAttrList = new AttributeList();
                newAttrList.add(new Attribute("authDataAlias",authDataName));
                helper.invokeCreateConfigData(stubDataSource, "mapping", "MappingModule", newAttrList);

                // Finally we need to set up a DataSource which the JDBCStubber can use to access the
                // simulation tables (and nothing else)
                ObjectName newDataSource = setupGHDataSource(realDatabaseURL, stubURL, newRealJNDIName, newVirtualJNDIName, helper);

                // Persist the changes
                helper.invokeSave();
                // Cleared before testConnection, so a failing connection test still propagates but
                // no longer discards the configuration that was just saved.
                session = null;

                helper.testConnection(newDataSource);

            } finally {
                // If something goes wrong, log a message so people know where to look
                if (session != null) {
                    log.severe("Cleaning up session");
                    helper.invokeDiscard();
                }
            }

            log.exiting(CLASS,"enableDatabaseStubbing");
        }
    }

    private String getCanonicalName(String hostname, String localhost) {
        try {
            InetAddress address = InetAddress.getByName(hostname);
            if (address.isLoopbackAddress()) {
                // First fallback: the name given by the caller, for example the server's hostname.
                address = InetAddress.getByName(localhost);
            }
            if (address.isLoopbackAddress()) {
                address = InetAddress.getLocalHost();
            }
            return address.getCanonicalHostName();
        } catch (UnknownHostException e) {
            log.log(Level.WARNING, "Failed to resolve hostname " + hostname);
            // An unresolvable name is returned unchanged; comparisons then use the raw text.
            return hostname;
        }
    }
}

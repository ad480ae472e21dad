/*
 * Lets a user switch a data source on an application server over to a stub set-up and back, with
 * every server change made through the configuration helper. Building a GenericEnabler asks the
 * user, in Swing dialogs, for another data source to act as the simulation target and for the
 * physical database URL. The candidate URLs come from the project's logical database resources in
 * the current environment, and enableDatabaseStubbing then writes the configuration. Each change
 * opens a helper session, saves it on success and discards it if a step throws before the save.
 */
package com.talnoro.ghTester.jdbc;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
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
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;

class GenericDataSource extends UserDataSource {
  private static final String CLASS = GenericDataSource.class.getName(); //$NON-NLS-1$
  private static final Logger log = Logger.getLogger(CLASS);
 
  public GenericDataSource(ObjectName dataSource, DataSourceProvider provider, DBSimulationConfigurationHelper helper) throws Exception {
    super(dataSource, provider, helper);
  }

  @Override
  public DataSource.Enabler gatherDatabaseStubConfiguration(Component parent, Project project, Object helper) {
    // Stays null when the user cancels or when gathering fails, so callers must check for null
    // before enabling.
    DataSource.Enabler result = null;
    try {
      result = new GenericEnabler(parent, project, (DBSimulationConfigurationHelper) helper);
    } catch (UserCancelledException exception) {
      // Nothing to do if the user didn't continue
    } catch (Exception e) {
      String details = e.getLocalizedMessage();
      // Falls back to toString when the exception carries no usable message, so the dialog still
      // shows something about the failure.
      if (StringUtils.isBlankOrNull(details)) {
        details = e.toString();
      }
      String message = MessageFormat.format("Caught exception while gathering configuration data. See the following message for details:\n{0}", details); //$NON-NLS-1$
      // The same message goes to the plug-in log with the exception attached, and then to a modal
      // error dialog.
      IStatus status = new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.talnoro.ghTester", message, e); //$NON-NLS-1$
      Activator.getDefault().getLog().log(status);
      JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
    return result;
  }

  @Override
  public void disableDatabaseStubbing(Object helperObject) throws Exception {
    // Reverses enabling: deletes the stub data source, then gives the real data source back the
    // stub's JNDI name, so lookups of that name reach the real database again.
    DBSimulationConfigurationHelper helper = (DBSimulationConfigurationHelper) helperObject;
    log.entering(CLASS, "resetJDBCStub"); //$NON-NLS-1$
    Object session = helper.setupSession();
    try {
      helper.invokeDeleteConfigData(stubDataSource.getObjectName());

      UserDataSource realDataSource = stubDataSource.getRealDataSource();

      AttributeList newAttrList = new AttributeList();
      newAttrList.add(new Attribute("jndiName", stubDataSource.getJNDIName())); //$NON-NLS-1$
      helper.invokeSetAttributes(realDataSource.getObjectName(), newAttrList);
      helper.invokeSave();
      // Clearing the session marks the save as done, so the finally block does not discard changes
      // that are already saved.
      session = null;
    }
    finally {
      // A live session here means a step before the save threw, and discarding drops the unsaved
      // changes.
      if (session != null) {
        log.severe("Cleaning up session"); //$NON-NLS-1$
        helper.invokeDiscard();
      }
    }
    log.exiting(CLASS, "resetJDBCStub"); //$NON-NLS-1$
  }
  
  /**
   * Does its work when it is constructed, which is the dialogs plus the lookups that fill the
   * three fields below; enableDatabaseStubbing only applies those choices.
   */
  private class GenericEnabler extends UserDataSourceEnabler implements DataSource.Enabler {
    DataSource virtualDataSource;
    String     realDatabaseURL;
    String     simulationDatabaseURL;
    
    private GenericEnabler(Component parent, Project project, DBSimulationConfigurationHelper helper) throws Exception {
      super(parent, helper);

      Map<String, DataSource> optionMap = new HashMap<String, DataSource>();
      List<String> optionNames = new ArrayList<String>();
      for (UserDataSource source : provider.getDataSources()) {
        // Skips this data source and any source already linked to a stub, whether as the real or
        // the stub side.
        if (source != GenericDataSource.this && !source.hasStubDataSource()) {
          // For example, name OrdersDS with JNDI name jdbc/orders gives the label "OrdersDS
          // (jdbc/orders)"; two sources with the same label share one map entry, the later one.
          String name = new StringBuilder(String.valueOf(source.getName())) .append(" (").append(source.getJNDIName()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
          optionNames.add(name);
          optionMap.put(name, source);
        }
      }
      // The exception is caught by gatherDatabaseStubConfiguration, which shows its message to the
      // user.
      if (optionNames.isEmpty()) {
        String message = "Unable to locate a suitable JDBC data source for simulation. Please use the application server tools to define a JDBC data source with the same provider as the real data source, and retry this configuration."; //$NON-NLS-1$
        throw new Exception(message);
      }
      String[] dataSourceOptions = optionNames.toArray(new String[optionNames.size()]);
      Object chosen = JOptionPane.showInputDialog(parent,
                                                  "Choose a data source to use as the simulation data source", //$NON-NLS-1$
                                                  "Database Stub Configuration", //$NON-NLS-1$
                                                  JOptionPane.QUESTION_MESSAGE,
                                                  null,
                                                  dataSourceOptions,
                                                  dataSourceOptions[0]);
      // The dialog returns null when it is closed or cancelled.
      if (chosen == null) {
        throw new UserCancelledException();
      }

      String selection = (String) chosen;
      virtualDataSource = optionMap.get(selection);

      EnvironmentRegistry registry = project.getEnvironmentRegistry();
      Environment env = registry.getEnvironment();
      IApplicationModel appModel = project.getApplicationModel();
      Collection<IApplicationItem> logicalDatabaseResources = appModel.getItemsOfType("infrastructure_component_resource"); //$NON-NLS-1$
      optionNames.clear();
      Map<String, String> simulationURLMap = new HashMap<String, String>();
      for (IApplicationItem iApplicationItem : logicalDatabaseResources) {
        // Looks up each resource's physical connection pool in the current environment; resources
        // that have none are skipped.
        DbConnectionPoolRegistry poolRegistry = project.getDbConnectionPoolRegistry(env.getId());
        DbConnectionPool connection = DomainModelUtils.getInstanceForLogical(poolRegistry, iApplicationItem.getID(), env, appModel);
        if (connection != null) {
          String option = connection.getParameters().getResolvedURL();
          // Deduplicates by resolved URL, so when two resources resolve to the same URL, the stub
          // URL of the first one is kept.
          if (!optionNames.contains(option)) {
            optionNames.add(option);
            simulationURLMap.put(option, connection.getParameters().getStubUrl());
          }
        }
      }
      if (optionNames.isEmpty()) {
        String message = "Unable to locate a logical and a physical database that match the selected data source"; //$NON-NLS-1$
        throw new Exception(message);
      }

      String[] physicalDBOptions = optionNames.toArray(new String[optionNames.size()]);
      // With a single candidate no dialog is shown; for example, two resources resolving to one
      // URL give one option and no prompt.
      realDatabaseURL = physicalDBOptions[0];
      if (physicalDBOptions.length > 1) {
        realDatabaseURL = (String) JOptionPane.showInputDialog(parent,
                                                               "Choose the physical data base that is being enabled for stubbing", //$NON-NLS-1$
                                                               "Database Stub Configuration", //$NON-NLS-1$
                                                               JOptionPane.QUESTION_MESSAGE,
                                                               null,
                                                               physicalDBOptions,
                                                               physicalDBOptions[0]);
        if (realDatabaseURL == null) {
          throw new UserCancelledException();
        }
      }
      // The simulation URL is the stub URL stored for the chosen real URL.
      simulationDatabaseURL = simulationURLMap.get(realDatabaseURL);
    }

    @Override
    public void enableDatabaseStubbing() throws Exception {
      // Renames the real data source to a newly generated JNDI name and creates the stub data
      // source under the original name, so lookups of that name now reach the stub, which records
      // both the live and simulation names.
      log.entering(CLASS, "enableDatabaseStubbing"); //$NON-NLS-1$
      Object session = helper.setupSession();
      try {
        // All existing data sources are passed to generateJNDIName along with the current name.
        ObjectName[] dataSources = helper.invokeResolve("DataSource"); //$NON-NLS-1$
        String newJNDIName = helper.generateJNDIName(jndiName, dataSources);
        
        AttributeList newAttrList = new AttributeList();        
        newAttrList.add(new Attribute("jndiName", newJNDIName)); //$NON-NLS-1$
        helper.invokeSetAttributes(dataSource, newAttrList);
        
        ObjectName newDataSource = setupGHDataSource(realDatabaseURL, simulationDatabaseURL, newJNDIName, virtualDataSource.getJNDIName(), helper);
        
        helper.invokeSave();
        session = null;
        
        // Runs after the session is cleared, so a failing connection test throws but leaves the
        // saved configuration in place.
        helper.testConnection(newDataSource);
      }
      finally {
        if (session != null) {
          log.severe("Cleaning up session"); //$NON-NLS-1$
          helper.invokeDiscard();
        }
      }
      log.exiting(CLASS, "enableDatabaseStubbing"); //$NON-NLS-1$
    }
  }
  
  /**
   * Thrown by the enabler's dialogs on cancel and swallowed by gatherDatabaseStubConfiguration,
   * which then returns null.
   */
  private class UserCancelledException extends Exception {
    private static final long serialVersionUID = 1L;
  }
}

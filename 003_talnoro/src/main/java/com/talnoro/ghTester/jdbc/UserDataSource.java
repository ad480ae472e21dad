/*
 * Base for user-defined data sources on an application server. The constructor reads the name and
 * JNDI name once through the helper, and the stub link set by setStubDataSource decides the status
 * and whether enabling or disabling is allowed. The inner enabler finds the required JDBC provider
 * and data source template when it is built. setupGHDataSource then creates a stub data source
 * under that provider, holding the live and simulation JNDI names and URLs as custom properties.
 */
package com.talnoro.ghTester.jdbc;

import java.awt.Component;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

abstract class UserDataSource implements DataSource {
  protected ObjectName dataSource; 
  protected DataSourceProvider provider;
  protected String name, jndiName;
  /**
   * Non-null once this source is linked to a stub pair; isRealDataSource then tells whether this
   * is the real side of that pair.
   */
  protected GHDataSource stubDataSource;
  protected boolean isRealDataSource;
  
  UserDataSource(ObjectName dataSource, DataSourceProvider provider, DBSimulationConfigurationHelper helper) throws Exception {
    this.dataSource = dataSource;
    this.provider   = provider;
    this.name       = (String) helper.invokeGetAttribute(dataSource, "name"); //$NON-NLS-1$
    this.jndiName   = (String) helper.invokeGetAttribute(dataSource, "jndiName"); //$NON-NLS-1$
  }
  
  public ObjectName getObjectName() { return dataSource; }
  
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
  public DataSource.Status getStatus() {
    if (stubDataSource != null) {
      if (isRealDataSource) {
        return DataSource.Status.RealDataSource;
      }
      return DataSource.Status.StubDataSource;
    }
    return DataSource.Status.UserDataSource;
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
    protected DBSimulationConfigurationHelper helper;
    protected ObjectName ghProvider, dataSourceTemplate;
    
    protected UserDataSourceEnabler(Component parent, DBSimulationConfigurationHelper helper) throws Exception {
      this.helper = helper;
      
      // Does the Green Hat JDBC provider exist on this WAS instance?
      ObjectName providerNames[] = helper.invokeResolve("JDBCProvider"); //$NON-NLS-1$
      for (ObjectName candidate : providerNames) {
        String name = candidate.getKeyProperty("_Websphere_Config_Data_Display_Name"); //$NON-NLS-1$
        if ("Green Hat JDBC Provider".equals(name)) { //$NON-NLS-1$
          ghProvider = candidate;
          break;
        }
      }

      if (ghProvider == null) {
        String message = "The Green Hat JDBC provider is not installed onto the application server."; //$NON-NLS-1$
        throw new Exception(message);
      }
      
      // Is there a suitable template for the data source? 
      ObjectName templates[] = helper.invokeQueryTemplates("DataSource"); //$NON-NLS-1$
      // There is no break, so if several templates match, the last one is used.
      for (ObjectName template : templates) {
        String name = template.getKeyProperty("_Websphere_Config_Data_Display_Name"); //$NON-NLS-1$
        if ("User-defined DataSource".equals(name)) { //$NON-NLS-1$
          dataSourceTemplate = template;
        }
      }

      if (dataSourceTemplate == null) {
        throw new Exception("Failed to locate an appropriate JDBC Data Source template"); //$NON-NLS-1$
      }
    }
    
    protected ObjectName setupGHDataSource(String realDatabaseURL, String simulationDatabaseURL, String realJNDIName, String virtualJNDIName, DBSimulationConfigurationHelper helper) throws Exception {
      // Reads the real source's name again from the server rather than using the cached field, to
      // build the stub's display name.
      String realName = (String) helper.invokeGetAttribute(UserDataSource.this.dataSource, "name"); //$NON-NLS-1$
      AttributeList newAttrList = new AttributeList();
      newAttrList.add(new Attribute("name", new StringBuilder("Green Hat JDBC Data Source for ").append(realName).toString())); //$NON-NLS-1$ //$NON-NLS-2$
      // Uses the outer jndiName cached at construction, which is the real source's name from
      // before enableDatabaseStubbing renamed it, so the stub takes over the original name.
      newAttrList.add(new Attribute("jndiName", jndiName));    //$NON-NLS-1$
      newAttrList.add(new Attribute("description", new StringBuilder("Data source which provides JDBC stub capability for the IBM Rational Integration Tester database with connection URL ").append(realDatabaseURL).toString())); //$NON-NLS-1$ //$NON-NLS-2$
      newAttrList.add(new Attribute("statementCacheSize", 0)); //$NON-NLS-1$
      ObjectName dataSource = helper.invokeCreateConfigDataByTemplate(ghProvider, "DataSource", newAttrList, dataSourceTemplate); //$NON-NLS-1$
      
      ObjectName propertySets[] = helper.invokeResolve(dataSource, "J2EEResourcePropertySet"); //$NON-NLS-1$
      // Uses the first property set of the new data source; an empty result throws
      // ArrayIndexOutOfBoundsException.
      ObjectName propertySet = propertySets[0];
      // realJNDIName is the new name just given to the real data source, so the stub can still
      // reach it.
      helper.addDataSourceProperty(propertySet, "liveJNDIName", realJNDIName); //$NON-NLS-1$
      helper.addDataSourceProperty(propertySet, "simulationJNDIName", virtualJNDIName); //$NON-NLS-1$
      helper.addDataSourceProperty(propertySet, "liveDatabaseURL", realDatabaseURL); //$NON-NLS-1$
      helper.addDataSourceProperty(propertySet, "simulationDatabaseURL", simulationDatabaseURL); //$NON-NLS-1$
      return dataSource;
    }
  }
}

/*
 * Implements DataSourceFactory for WebSphere, and the connection object it hands out is a
 * WebSphereConfigurationHelper. getDataSources opens a session, resolves every DataSource, and
 * wraps each one in a GHDataSource, DB2DataSource or GenericDataSource according to its provider's
 * implementation class. It then links each GHDataSource to the user data sources named by its real
 * and virtual JNDI names. The session is always discarded at the end, so no change made during the
 * lookup is saved.
 */
package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.ghTester.jdbc.DataSource;
import com.talnoro.ghTester.jdbc.DataSourceFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

public class WebSphereDataSourceFactory implements DataSourceFactory
{
  private static final String CLASS = WebSphereDataSourceFactory.class.getName();
  private static final Logger log = Logger.getLogger(CLASS);

  @Override
  public Object connect( final String hostname, final int port, final Map<String, String> properties ) throws Exception
  {
    // The caller keeps the helper as an opaque connection and passes it back to every other
    // method.
    return new WebSphereConfigurationHelper(hostname, port, properties);
  }

  @Override
  public void disconnect(final Object connection) throws Exception
  {
    ((WebSphereConfigurationHelper)connection).disconnect();
  }

  @Override
  public Collection<DataSource> getDataSources(final Object connection) throws Exception
  {
    log.entering(CLASS, "getDataSources");
    // Keyed by JNDI name, so a later data source with the same JNDI name replaces an earlier one.
    final Map<String, DataSource> sources = new HashMap<String,DataSource>();
    final WebSphereConfigurationHelper helper = (WebSphereConfigurationHelper)connection;
    final Object session = helper.setupSession();

    try {
      // Caches one provider per provider ObjectName, so implementationClassName is read once per
      // provider and its data sources are collected together.
      final Map<ObjectName, WebSphereDataSourceProvider> providerMap =
        new HashMap<ObjectName, WebSphereDataSourceProvider>();
      for (final ObjectName dataSource : helper.invokeResolve("DataSource")) {
        final DataSource source = getDataSource(helper, dataSource, providerMap);
        sources.put(source.getJNDIName(), source);
      }

      // Build up the GHDataSource -> actual data source mapping
      for (DataSource source : sources.values()) {
        if (source instanceof GHDataSource) {
          GHDataSource ghSource = (GHDataSource)source;
          String realJNDIName = ghSource.getRealJNDIName();
          String virtualJNDIName = ghSource.getVirtualJNDIName();
          source = sources.get(realJNDIName);
          if (source instanceof UserDataSource) {
            UserDataSource userDataSource = (UserDataSource)source;
            // The flag is true for the real side and false, below, for the virtual side of the
            // same stub.
            userDataSource.setStubDataSource(ghSource, true);
            ghSource.setRealDataSource(userDataSource);
          }
          source = sources.get(virtualJNDIName);
          if (source instanceof UserDataSource) {
            UserDataSource userDataSource = (UserDataSource)source;
            userDataSource.setStubDataSource(ghSource, false);
            ghSource.setVirtualDataSource(userDataSource);
          }
        }
      }

    }
    catch (Exception e) {
      // Lookup failures are logged, and whatever sources were gathered before the failure are
      // still returned.
      log.log(Level.WARNING, "Caught exception looking up data sources", e);
    }
    finally {
      // setupSession always returns a new Session, so the discard runs whether or not the lookup
      // failed.
      if (session != null) {
        helper.invokeDiscard();
      }
    }
    log.exiting(CLASS, "getDataSources", sources);
    return Collections.unmodifiableCollection(sources.values());
  }

  private DataSource getDataSource(final WebSphereConfigurationHelper helper,
          final ObjectName dataSource,
          final Map<ObjectName, WebSphereDataSourceProvider> providerMap)
          throws Exception
  {
    // Values come back in the requested order: name, jndiName, provider.
    final Object[] values = helper.invokeGetAttributes(dataSource, "name", "jndiName", "provider");
    final String name= (String) values[0];
    final String jndiName= (String) values[1];
    final ObjectName providerName = (ObjectName) values[2];

    String className = null;
    WebSphereDataSourceProvider provider = providerMap.get(providerName);
    if (provider == null) {
      className =(String) helper.invokeGetAttribute(providerName, "implementationClassName");
      provider = new WebSphereDataSourceProvider(className);
      providerMap.put(providerName, provider);
    }
    else {
      className = provider.getClassName();
    }

    DataSource result = null;
    // The implementation class name prefix chooses the wrapper; DB2 drivers get their own type and
    // all other classes fall back to GenericDataSource.
    if (className.startsWith("com.greenhat")) {
      result = new GHDataSource(dataSource, name, jndiName, helper);
    }
    else if (className.startsWith("com.ibm.db2.jcc")) {
      result = new DB2DataSource(dataSource, name, jndiName, provider, helper);
    }
    else {
      result = new GenericDataSource(dataSource, name, jndiName, provider, helper);
    }
    // Only results that are UserDataSource instances are recorded against their provider.
    if (result instanceof UserDataSource) {
      provider.addDataSource((UserDataSource)result);
    }
    return result;
  }

}

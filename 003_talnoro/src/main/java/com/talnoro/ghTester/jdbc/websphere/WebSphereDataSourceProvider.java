/*
 * Holds one JDBC provider's implementation class name and the user data sources that use it,
 * filled in by WebSphereDataSourceFactory through its providerMap.
 */
package com.talnoro.ghTester.jdbc.websphere;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class WebSphereDataSourceProvider
{
  private final String className;
  private final Collection<UserDataSource> dataSources = new ArrayList<UserDataSource>();

  WebSphereDataSourceProvider(final String className)
  {
    this.className = className;
  }

  Collection<UserDataSource> getDataSources()
  {
    // Read-only view backed by the live list, so it shows sources added later.
    return Collections.unmodifiableCollection(dataSources);
  }

  void addDataSource(final UserDataSource source)
  {
    dataSources.add(source);
  }

  public String getClassName()
  {
    return className;
  }
}

/*
 * Holds registry resources keyed by ID and lets callers fetch, replace or remove them, iterate
 * over them, their names or their descriptions, and look one up by description.
 */
package com.talnoro.ghTester.resources.registry;

import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;

public interface IRegistryResourceManager {

  IRegistryResource getRegistryResource(String id);
  
  void removeRegistryResource(String id);
  void setRegistryResource(String id, IRegistryResource resource);

  Iterator<IRegistryResource> getRegistryResources();
  Iterator<String> getRegistryResourceNames();
  Iterator<String> getRegistryResourceDescriptions();

  IRegistryResource getRegistryResourceFromDescription(String description);

  /**
   * Declared to throw GHException, so callers must handle a failed sync as well as the boolean
   * result.
   */
  boolean syncWSDLServiceInRegistry(IRegistryResource regResource, String registryLocation, String serviceName, String wsdlLocation) throws GHException;

  ISchemaSelectorExtension getSchemaSelectorExtension();

}

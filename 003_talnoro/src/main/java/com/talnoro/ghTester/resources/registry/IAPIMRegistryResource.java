package com.talnoro.ghTester.resources.registry;

/**
 * A registry resource that also reports an environment name and a provider organisation.
 */
public interface IAPIMRegistryResource extends IRegistryResource {

  /**
   * Gets the environment name.
   *
   * @return the environment name
   */
  public String getEnvName();

  /**
   * Gets the provider organisation
   *
   * @return the org name
   */
  public String getProviderOrg();

}

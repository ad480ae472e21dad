package com.talnoro.ghTester.resources.registry;

/**
 * A registry resource that creates its own governance manager and reports which fields it uses
 * when publishing.
 */
public interface IGovernanceRegistryResource extends IRegistryResource {

  /**
   * Factory method to create an instance of the
   * {@link IGovernanceRegistryResourceManager} for this
   * {@link IRegistryResource}.
   */
  public IGovernanceRegistryResourceManager createManager();

  /**
   * @return true if the resource is using the default fields, false otherwise.
   */
  public boolean isUsingDefaultFields();

  /**
   * @return the list of fields used when publishing
   */
  public String getPublishingFields();
}

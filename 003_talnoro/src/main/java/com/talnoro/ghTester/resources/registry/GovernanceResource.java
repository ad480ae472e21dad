package com.talnoro.ghTester.resources.registry;

/**
 * Provides information about a resource/asset with additional governance
 * information.
 */
public interface GovernanceResource {

  /**
   * @return the registry resource key
   */
  public String getRegistryResourceKey();

  /**
   * @return the asset key
   */
  public String getAssetKey();

  /**
   * Set the registry resource key
   * 
   * @param resourceKey
   */
  public void setRegistryResourceKey(String resourceKey);

  /**
   * Set the assetKey
   * 
   * @param assetKey
   */
  public void setAssetKey(String assetKey);

  /* Labels for the configuration keys */
  /** Reg key. */
  public static final String CONFIG_GOVERNANCE_REGKEY = "regKey";
  /** Asset key. */
  public static final String CONFIG_GOVERNANCE_ASSETKEY = "assetKey";
}

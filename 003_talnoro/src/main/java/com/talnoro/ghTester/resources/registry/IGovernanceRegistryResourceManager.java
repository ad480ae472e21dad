package com.talnoro.ghTester.resources.registry;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Provides management of a governance repository.
 */
public interface IGovernanceRegistryResourceManager {

  /**
   * Connect this manager to the governance repository.
   */
  void connect();

  /**
   * Disconnect the instance if the connection is held.
   */
  void disconnect();

  /**
   * Checks if the attributes exist or not under the root.
   * 
   * @param attributePath
   *          the attribute path, relative to root, to check.
   * @return true if the required attributes exist, false otherwise.
   */
  boolean attributesExist(String attributePath);

  /**
   * Creates the required attributes if not already present.
   * 
   * @param attributePath
   *          the attribute path, relative to root, to create.
   */
  void createAttributes(String attributePath);

  /**
   * Removes the attributes.
   * 
   * @param attributePath
   *          the attribute path, relative to root, to be removed.
   */
  void removeAttributes(String attributePath);

  /**
   * Takes each of the supplied fields data and publishes it against the
   * assetKey.
   * 
   * @param assetKey
   * @param date
   * @param testResult
   * @param description
   */
  void publishResultsData(String assetKey, Date date, boolean testResult, String description);

  /**
   * Sets the certification test suite for the specified governance asset
   * 
   * @param assetKey
   * @param testSuiteID
   */
  void setCertifcationTestSuite(String assetKey, String testSuiteID);

  /**
   * Gets the certified test suite ID for the specified asset
   * 
   * @param serviceKey
   * @return the certified test suite ID
   */
  String getCertificationTestSuiteID(String serviceKey);

  /**
   * Publishes the stub to the repository using the parameters as the search
   * 
   * @param testDescription
   * @param file
   *          - stub file
   */
  void publishStub(String testDescription, File file);

  /**
   * @return the list of organisations in the repository
   */
  List<GovernanceAsset> getOrganizations() throws Exception;

  /**
   * @return the collection of assets visible to the user.
   */
  List<GovernanceAsset> searchAssets(String orgsKey, String query, boolean strict, boolean hideDeprecated, GovernanceAsset filterByObjectType) throws Exception;

  /**
   * @return the collection of asset types visible to the user.
   */
  List<GovernanceAsset> getAssetTypes() throws Exception;

  /**
   * @param key
   * @return the assets associated with the key specified
   */
  GovernanceAsset getGovernanceAsset(String key) throws Exception;

}

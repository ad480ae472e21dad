/*
 * Holds five settings as strings and copies them to and from Config children. saveState writes one
 * child per setting, storing the three text values under "value" and the two store IDs under "id",
 * and restoreState reads them back by the same key names. All fields start as "", and the store-ID
 * setters map null to "", while the text setters store whatever they are given.
 */
package com.talnoro.ghTester.environment.tasks.tdm.optim;

import com.talnoro.config.Config;

public class OptimConfigurationProperties
{
  private static final String PROXY_URL = "proxyURL";
  private static final String SERVICE_REQUEST_FILE = "serviceRequestFile";
  private static final String OVERRIDE_FILE = "overrideFile";
  private static final String KEY_STORE = "keyStore";
  private static final String TRUST_STORE = "trustStore";

  /**
   * These defaults remain when restoreState finds no child for a setting.
   */
  private String proxyURL = "";
  private String serviceRequestFile = "";
  private String overrideFile = "";
  private String keyStoreId = "";
  private String trustStoreId = "";

  public String getProxyURL()
  {
    return proxyURL;
  }

  public void setProxyURL(String proxyURL)
  {
    this.proxyURL = proxyURL;
  }

  public String getServiceRequestFile()
  {
    return serviceRequestFile;
  }

  public void setServiceRequestFile(String serviceRequestFile)
  {
    this.serviceRequestFile = serviceRequestFile;
  }

  public String getOverrideFile()
  {
    return overrideFile;
  }

  public void setOverrideFile(String overrideFile)
  {
    this.overrideFile = overrideFile;
  }

  public String getKeyStoreId()
  {
    return keyStoreId;
  }

  public void setKeyStoreId(String id)
  {
    // An empty ID means no store. The editor's setSelection treats a blank ID as no selection, and
    // its applyChanges passes null for the none entry.
    if(id == null) id = "";
    keyStoreId = id;
  }

  public String getTrustStoreId()
  {
    return trustStoreId;
  }

  public void setTrustStoreId(String id)
  {
    if(id == null) id = "";
    this.trustStoreId = id;
  }

  public void saveState(Config config)
  {
    // Each setting becomes a new child created from config and then added to it. The child names
    // and attribute keys must match those read in restoreState.
    Config proxyURLConfig = config.createNew(PROXY_URL);
    proxyURLConfig.set("value", proxyURL);
    config.addChild(proxyURLConfig);
    Config serviceRequestFileConfig = config.createNew(SERVICE_REQUEST_FILE);
    serviceRequestFileConfig.set("value", serviceRequestFile);
    config.addChild(serviceRequestFileConfig);
    Config overrideFileConfig = config.createNew(OVERRIDE_FILE);
    overrideFileConfig.set("value", overrideFile);
    config.addChild(overrideFileConfig);

    Config keyStoreConfig = config.createNew(KEY_STORE);
    keyStoreConfig.set("id", keyStoreId);
    config.addChild(keyStoreConfig);

    Config trustStoreConfig = config.createNew(TRUST_STORE);
    trustStoreConfig.set("id", trustStoreId);
    config.addChild(trustStoreConfig);
  }

  public void restoreState(Config config)
  {
    // A missing child leaves the field's current value unchanged. A child that is present but
    // lacks its attribute resets the field to "", for example a keyStore child with no "id" gives
    // keyStoreId "".
    Config proxyURLConfig = config.getChild(PROXY_URL);
    if(proxyURLConfig != null)
    {
      proxyURL = proxyURLConfig.getString("value", "");
    }

    Config serviceRequestFileConfig = config.getChild(SERVICE_REQUEST_FILE);
    if(serviceRequestFileConfig != null)
    {
      serviceRequestFile = serviceRequestFileConfig.getString("value", "");
    }

    Config overrideFileConfig = config.getChild(OVERRIDE_FILE);
    if(overrideFileConfig != null)
    {
      overrideFile = overrideFileConfig.getString("value", "");
    }
    Config keyStoreConfig = config.getChild(KEY_STORE);
    if(keyStoreConfig != null)
    {
      keyStoreId = keyStoreConfig.getString("id", "");
    }

    Config trustStoreConfig = config.getChild(TRUST_STORE);
    if(trustStoreConfig != null)
    {
      trustStoreId = trustStoreConfig.getString("id", "");
    }
  }
}

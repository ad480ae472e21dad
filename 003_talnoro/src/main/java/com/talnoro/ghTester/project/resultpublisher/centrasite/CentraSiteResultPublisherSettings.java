/*
 * Stores the CentraSite target for a publisher: the registry resource, the asset (key, name and
 * type) and the certification suite id. Each of the six values maps to one string config key.
 * restore and save mirror each other, and copyValuesTo transfers all six to another instance of
 * this class. The display name joins the registry name, asset name and asset type, and getType
 * reports the CentraSite entry of ResultPublisherFactory's type enum.
 */
package com.talnoro.ghTester.project.resultpublisher.centrasite;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;

public class CentraSiteResultPublisherSettings extends ResultPublisherSettings
{
    private static final String REGISTRY_ID = "registryId";
    private static final String REGISTRY_NAME = "registryName";
    /**
     * Despite the constant's name, the stored key is "assetKey"; renaming the string would orphan
     * values already saved under it.
     */
    private static final String ASSEY_KEY = "assetKey";
    private static final String ASSET_NAME = "assetName";
    private static final String ASSET_TYPE = "assetType";
    private static final String CERTIFICATION_SUITE_ID = "certificationSuiteId";

    private String registryResourceId;
    private String registryResourceName;
    private String assetKey;
    private String assetName;
    private String assetTypeName;
    private String suiteId;

    @Override
    protected void restore(Config config)
    {
        // Each key missing from the config restores as null, so an older config without a suite id
        // yields a null suite id rather than an error.
        registryResourceId = config.getString(REGISTRY_ID, null);
        registryResourceName = config.getString(REGISTRY_NAME, null);
        assetKey = config.getString(ASSEY_KEY, null);
        assetName = config.getString(ASSET_NAME, null);
        assetTypeName = config.getString(ASSET_TYPE, null);

        suiteId = config.getString(CERTIFICATION_SUITE_ID, null);
    }

    @Override
    protected void save(Config config)
    {
        // Must write the same keys that restore reads; a key changed in only one place would
        // silently lose that value on reload.
        config.set(REGISTRY_ID, registryResourceId);
        config.set(REGISTRY_NAME, registryResourceName);
        config.set(ASSEY_KEY, assetKey);
        config.set(ASSET_NAME, assetName);
        config.set(ASSET_TYPE, assetTypeName);

        config.set(CERTIFICATION_SUITE_ID, suiteId);
    }

    @Override
    public ResultPublisherFactory.ResultPublisherType getType()
    {
        return ResultPublisherFactory.ResultPublisherType.CentraSite;
    }

    @Override
    protected void copyValuesTo( ResultPublisherSettings pubSettings )
    {
        // The cast requires the target to be a CentraSiteResultPublisherSettings; any other
        // settings type throws ClassCastException.
        CentraSiteResultPublisherSettings settings = (CentraSiteResultPublisherSettings)pubSettings;
        settings.setAssetKey(getAssetKey());
        settings.setAssetName(getAssetName());
        settings.setAssetTypeName(getAssetTypeName());
        settings.setRegistryResourceId(getRegistryResourceId());
        settings.setRegistryResourceName(getRegistryResourceName());
        settings.setCertificationSuiteId(getCertificationSuiteId());
    }

    @Override
    protected String getNameToDisplay()
    {
        // For registry "Prod", asset "Orders" and type "Service" this gives
        // "Prod:Orders(Service)"; a null part is printed as "null".
        return String.format("%s:%s(%s)", getRegistryResourceName(), getAssetName(), getAssetTypeName());
    }

    public String getRegistryResourceId() {
        return registryResourceId;
    }

    public void setRegistryResourceId(String registryResourceId) {
        this.registryResourceId = registryResourceId;
    }

    public String getAssetKey() {
        return assetKey;
    }

    public void setAssetKey(String assetKey) {
        this.assetKey = assetKey;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getAssetTypeName() {
        return assetTypeName;
    }

    public void setAssetTypeName(String assetTypeName) {
        this.assetTypeName = assetTypeName;
    }

    public String getRegistryResourceName() {
        return registryResourceName;
    }

    public void setRegistryResourceName(String registryResourceName) {
        this.registryResourceName = registryResourceName;
    }

    public void setCertificationSuiteId(String suiteId) {
        this.suiteId = suiteId;
    }

    public String getCertificationSuiteId() {
        return suiteId;
    }
}

/*
 * Maps an AmazonModel to and from a Config element with keyId, secretKey and an optional
 * idleTTLMinutes attribute. The caller names the element and sets its type.
 */
package com.talnoro.ghTester.cloud.amazon;

import com.talnoro.config.Config;
import com.talnoro.ghTester.cloud.api.CloudSerializer;

/**
 * A serializer for AmazonModels
 */
public class AmazonSerializer implements CloudSerializer<AmazonModel> {
    private static final String ATTRIBUTE_SECRET_KEY = "secretKey";
    private static final String ATTRIBUTE_KEY_ID = "keyId";
    private static final String ATTRIBUTE_IDLE_TTL_MINUTES = "idleTTLMinutes";

    @Override
    public AmazonModel load(Config config) {
        return new AmazonModel(
                config.getString(ATTRIBUTE_KEY_ID),
                config.getString(ATTRIBUTE_SECRET_KEY),
                config.getInt(ATTRIBUTE_IDLE_TTL_MINUTES, 0));
    }

    @Override
    public Config save(AmazonModel cloud, Config factory) {
        // The element is created without a name. CloudsModel.save names it, tags its type and adds
        // it to the parent.
        Config config = factory.createNew();
        config.set(ATTRIBUTE_KEY_ID, cloud.getKeyId());
        config.set(ATTRIBUTE_SECRET_KEY, cloud.getEncryptedSecretKey());
        
        /*
         * NOTE: The field is optional. We only set it when it has a non-zero value.
         */
        if (cloud.getIdleTTLMinutes() != 0) {
        	config.set(ATTRIBUTE_IDLE_TTL_MINUTES, cloud.getIdleTTLMinutes());
        }
        
        return config;
    }
}

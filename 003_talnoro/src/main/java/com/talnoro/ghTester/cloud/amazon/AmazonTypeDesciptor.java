/*
 * Provides one shared Amazon EC2 descriptor. Its id "amazon" keys the extension in CloudRegistry
 * and is written as the type attribute of saved settings, so changing it would stop saved Amazon
 * settings from loading.
 */
package com.talnoro.ghTester.cloud.amazon;

import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

/**
 * Type descriptor information for Amazon EC2.
 */
public class AmazonTypeDesciptor implements CloudTypeDescriptor {
    private static final AmazonTypeDesciptor INSTANCE = new AmazonTypeDesciptor();

    public static AmazonTypeDesciptor getInstance() {
       return INSTANCE;
    }

    @Override
    public String getDisplayName() {
        return "Amazon EC2";
    }

    @Override
    public String getId() {
        return "amazon";
    }
}

/*
 * Reports the same fixed id "amazon" and display name as AmazonTypeDesciptor, but has no shared
 * instance.
 */
package com.talnoro.ghTester.cloud.amazon;

import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;

/**
 * Type descriptor information for Amazon EC2.
 */
public class AmazonDesciptor implements CloudTypeDescriptor {
    @Override
    public String getDisplayName() {
        return "Amazon EC2";
    }

    @Override
    public String getId() {
        return "amazon";
    }
}

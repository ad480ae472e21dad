/*
 * Bundles what the registry needs for Amazon EC2. It returns a new editor and a new serializer on
 * each call, plus the shared type descriptor whose id "amazon" becomes the registry key.
 */
package com.talnoro.ghTester.cloud.amazon;

import com.talnoro.ghTester.cloud.amazon.ui.AmazonEditor;
import com.talnoro.ghTester.cloud.api.CloudExtension;
import com.talnoro.ghTester.cloud.api.CloudSerializer;
import com.talnoro.ghTester.cloud.api.CloudTypeDescriptor;
import com.talnoro.ghTester.cloud.api.ui.CloudEditor;

/**
 * A container for all Amazon types
 */
public class AmazonExtension implements CloudExtension<AmazonModel> {
    @Override
    public CloudEditor<AmazonModel> createEditor() {
        return new AmazonEditor();
    }

    @Override
    public CloudSerializer<AmazonModel> getSerializer() {
        // A new serializer per call holds no state of its own, because AmazonSerializer has only
        // constant fields.
        return new AmazonSerializer();
    }

    @Override
    public CloudTypeDescriptor getTypeDescriptor() {
        return AmazonTypeDesciptor.getInstance();
    }
}

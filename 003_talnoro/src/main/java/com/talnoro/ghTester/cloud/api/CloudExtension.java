package com.talnoro.ghTester.cloud.api;

import com.talnoro.ghTester.cloud.api.ui.CloudEditor;

/** A CloudExtension represents a handler for a specific CloudType.
 */
public interface CloudExtension<T extends CloudModel> {

    /** @return a new {@link CloudEditor} that can edit and persist clouds of this type */
    CloudEditor<T> createEditor();

    /** @return a serializer for this {@link CloudModel} type */
    CloudSerializer<T> getSerializer();

    /** @return a metadata object describing this extension/cloud type */
    CloudTypeDescriptor getTypeDescriptor();
}

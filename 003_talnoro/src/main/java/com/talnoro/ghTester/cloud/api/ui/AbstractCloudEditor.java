/*
 * Base cloud editor whose name is the display name of its type descriptor.
 */
package com.talnoro.ghTester.cloud.api.ui;

import com.talnoro.ghTester.cloud.api.CloudModel;

public abstract class AbstractCloudEditor<T extends CloudModel> implements CloudEditor<T> {

    @Override
    public String getName() {
        return getTypeDescriptor().getDisplayName();
    }

}

package com.talnoro.ghTester.cloud.api;

/**
 * getId is the lookup key for editors and the stored host type. getDisplayName is shown in tabs
 * and combos.
 */
public interface CloudTypeDescriptor {

    /** @return the identifier of the cloud type. */
    String getId();

    String getDisplayName();
}

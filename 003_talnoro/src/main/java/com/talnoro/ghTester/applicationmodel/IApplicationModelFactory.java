/*
 * Creates a new application model from a supplied time provider.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

public interface IApplicationModelFactory {
    IApplicationModel newInstance(TimeProvider timeProvider);
}

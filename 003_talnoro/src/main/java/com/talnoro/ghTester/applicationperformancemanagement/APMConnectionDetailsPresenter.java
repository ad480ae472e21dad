package com.talnoro.ghTester.applicationperformancemanagement;

/**
 * Represents an abstract holder of the details of a particular
 * {@link APMConnection} instance.
 */
public interface APMConnectionDetailsPresenter
{
    // marker interface
    // no methods at present
}

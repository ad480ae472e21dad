package com.talnoro.ghTester.ant.vie.stubs;

/**
 * How a stub spreads its response times between the minimum and the maximum; the names are the
 * server's "distribution" attribute values.
 */
public enum ResponseTimeDistribution {
    FIXED,
    UNIFORM,
    GAUSSIAN
}

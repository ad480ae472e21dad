/*
 * Supplies sample string values; column nodes return their pattern's samples.
 */
package com.talnoro.ghTester.datamodel.wizard.model;

public interface SamplesProvider {
    Iterable<String> samples();
}

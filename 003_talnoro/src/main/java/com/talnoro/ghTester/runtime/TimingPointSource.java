package com.talnoro.ghTester.runtime;

/**
 * Sources of timing points must have names. These names act as keys in
 * hashmaps so the name for each source should be unique.
 *
 */
public interface TimingPointSource {

    /**
     * TimingPoint equals and hashCode call this, so returning null throws there.
     */
    public String getName();
}

package com.talnoro.ghTester.expressions;

/**
 * Interface to provide write access to the tag store.
 *
 */
public interface TagStorer {
    /**
     * Writes value to the tag at tagPath and reports the outcome.
     */
    boolean setTagValue(String tagPath, Object value);
}

package com.talnoro.ghTester.expressions;

/**
 * Interface to provide read access to the tag store.
 *
 */
public interface TagInspector {
    /**
     * Names of all tags. Values are read by tag path.
     */
    Iterable<String> getTagNames();
    Object getTagValue(String tagPath);
}

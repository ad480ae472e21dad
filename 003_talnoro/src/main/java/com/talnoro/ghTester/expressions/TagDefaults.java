package com.talnoro.ghTester.expressions;

import com.talnoro.tags.TagNotFoundException;

/**
 * Interface providing access to default tag values.
 *
 */
public interface TagDefaults {
    /**
     * Resets the tag at tagPath to its default value.
     */
    void resetValue(String tagPath) throws TagNotFoundException;
}

package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

/**
 * Allows applying tags to tag data store.
 * @see TargetIterationAction
 */
public interface TagApplicator {

    /**
     * Validate that the iterator can run given the tags defined in the tag data store.
     * e.g. using this TagApplicator might result in an error at runtime.
     * @param tagDataStore - the tag data store to validate against.
     * @throws TagNotFoundException
     */
    void validate(TagDataStore tagDataStore) throws TagNotFoundException;

    /**
     * Applies this TagApplicator to the given tag data store.
     *
     * @param tagDataStore The <code>TagDataStore</code> to which to apply the next values.
     */
    void applyNextValues(TagDataStore tagDataStore);

    /**
     * This is allow cleanup when the iterator is closed/removed.
     */
    void close();
}

/*
 * Decides whether an item has a counterpart in the earlier synchronised collection and, on a
 * match, removes that entry from the collection. Items left in the collection after every current
 * item has been tested are the ones with no current match. Matching first uses source paths when
 * the source requires internal path matching, then falls back to plain equals.
 */
package com.talnoro.ghTester.synchronisation.model;

import java.util.Collection;
import java.util.function.Predicate;

final class PreviouslySyncItemsPredicateWithSideEffect implements Predicate<SyncSourceItem> {

    private final Collection<SyncSourceItem> previouslySynced;
    private final SyncSource syncSource;

    public PreviouslySyncItemsPredicateWithSideEffect(Collection<SyncSourceItem> previouslySynced, SyncSource syncSource) {
        this.previouslySynced = previouslySynced;
        this.syncSource = syncSource;
    }

    @Override
    public boolean test(SyncSourceItem current) {
        // The caller's collection is changed in place, so it must be mutable; a second test of an
        // equal item returns false unless another equal entry is still present.
        SyncSourceItem previously = getItemFromList(syncSource, previouslySynced, current);

        if (previously != null ) {
            previouslySynced.remove(previously);
        }
 
        return (null != previously) ? true : false;
    }

    private SyncSourceItem getItemFromList(SyncSource syncSource, Collection<SyncSourceItem> previouslySynced,
            SyncSourceItem parent) {
        // A miss on path matching is not final: the search is repeated with equals, so a
        // path-matched source can still match on identity.
        if ( syncSource.requiresInternalPathMatching()) {
            SyncSourceItem item =  getItemFromListPathMatching(previouslySynced, parent);
            if(item !=null) {
                return item;
            }
        }

        return getItemFromList(previouslySynced, parent);
    }

    private SyncSourceItem getItemFromListPathMatching( Collection<SyncSourceItem> items, SyncSourceItem item )
    {
        // Linear scan that returns the first entry in the collection's iteration order, so with
        // duplicates the choice depends on the collection type.
        for( SyncSourceItem i : items )
        {
            if(i.equalsUsingSourcePaths(item)) {
                return i;
            }
        }
        return null;
    }

    private SyncSourceItem getItemFromList( Collection<SyncSourceItem> items, SyncSourceItem item)
    {
        for( SyncSourceItem i : items )
        {
            if( i.equals( item ) )
            {
                return i;
            }
        }
        return null;
    }

}

/*
 * Tallies merged nodes by state. count adds one to each of the modified, added, removed and
 * ignored counters that the node's state reports, so one node can raise more than one counter.
 * getChangedTotal sums added, removed and modified but leaves ignored out. resetCounterValues
 * zeroes all four before a fresh pass.
 */
package com.talnoro.ghTester.gui.messagecomparison;

class StatCounterSource {

    private int modified;

    private int added;

    private int removed;

    private int ignored;

    void count(final MergedMessageNode messageNode) {
        final MergedMessageNodeState state = messageNode.getState();

        if (state.isModified()) {
            this.modified++;
        }
        if (state.isAdded()) {
            this.added++;
        }
        if (state.isRemoved()) {
            this.removed++;
        }
        if (state.isIgnored()) {
            this.ignored++;
        }
    }

    int getModifiedTotal() {
        return this.modified;
    }

    int getAddedTotal() {
        return this.added;
    }

    int getRemovedTotal() {
        return this.removed;
    }

    int getChangedTotal() {
        return this.added + this.removed + this.modified;
    }

    int getIgnoredTotal() {
        return this.ignored;
    }

    void resetCounterValues() {
        this.modified = 0;
        this.added = 0;
        this.removed = 0;
        this.ignored = 0;
    }
}

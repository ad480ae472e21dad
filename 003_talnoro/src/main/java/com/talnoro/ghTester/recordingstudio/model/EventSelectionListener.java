package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.ghTester.component.model.Recordable;

/**
 * Callback for changes in which recording studio events are selected, with a resolver for the
 * recordable.
 */
public interface EventSelectionListener {
    /**
     * Fired every time a selection changes
     *
     * @param selectedSelection true if the msg selection is selected
     * @param selectedEvents the selected events
     * @param recordableResolver the resolver for the recordable
     */
    void selectionChanged(final boolean selectedSelection, final RecordingStudioEvent[] selectedEvents, Resolver<Recordable> recordableResolver);
}

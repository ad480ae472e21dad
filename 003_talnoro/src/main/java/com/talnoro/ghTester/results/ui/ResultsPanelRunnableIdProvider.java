package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;

import java.util.List;

/**
 * Service to retrieve runnable IDs for elements in the results panel part.
 */
public final class ResultsPanelRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {

    private final ResultsGalleryController panel;

    /**
     * @param panel - identifies the currently selected resources.
     */
    public ResultsPanelRunnableIdProvider(ResultsGalleryController panel) {
        this.panel = panel;
    }

    @Override
    public List<String> getRunnableIDs() {
        // Read on each call, so the IDs follow the current selection; the single selected ID is
        // passed through notNullValue.
        return notNullValue(panel.getResourceID());
    }
}

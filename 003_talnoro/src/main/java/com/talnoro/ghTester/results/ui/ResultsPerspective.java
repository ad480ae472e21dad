/*
 * Sets the results perspective's starting page layout by placing the results view and the guide
 * view.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

public class ResultsPerspective implements IPerspectiveFactory {

    public static final String ID = "_com.talnoro.ghTester.results"; //$NON-NLS-1$

    /** The perspective's name, as permissions show it. */
    public static final String LABEL = "Results Gallery"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {
        // Each call places one view by its id; the results view is added before the guide view.
        layout.addView("com.talnoro.ghTester.results.resultsview", 8, 1, false, 0.7f, -1.0f, true);  //$NON-NLS-1$
        layout.addView("guide_view", 4, 2, true, 0.3f, -1.0f, false); //$NON-NLS-1$
    }
}

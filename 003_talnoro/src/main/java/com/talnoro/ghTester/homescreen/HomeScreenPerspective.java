/*
 * Builds the home perspective's initial layout by adding two views, home_view and guide_view.
 */
package com.talnoro.ghTester.homescreen;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

/**
 * Home Screen perspective
 */
public class HomeScreenPerspective implements IPerspectiveFactory {
    /**
     * Perspective id
     */
    public static final String ID = "home.perspective"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.addView("home_view", 8, 0, false, 1.0F, -1.0F, true);
        // GuideContent looks this view up by the same id, so renaming it here breaks guide
        // activation.
        layout.addView("guide_view", 4, 1, true, 0.3F, -1.0F, false);
    }

}

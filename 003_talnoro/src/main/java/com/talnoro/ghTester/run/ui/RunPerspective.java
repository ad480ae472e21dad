/*
 * Lays out the run perspective: it turns on workspace mode and places four views, identified by
 * string ids, with fixed numeric placement arguments.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

public class RunPerspective implements IPerspectiveFactory {
    /**
     * This identifier is the value exposed for referring to this perspective. The display label is
     * kept separately in LABEL.
     */
    public static final String ID = "_com.talnoro.ghTester.run";
    /** The perspective's display name, as the permission types show it. */
    public static final String LABEL = "Test Lab"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.enableViewWorkspaceMode();
        layout.addView("com.talnoro.ghTester.testexecutionview", 8, 1, false, 0.3f, -1f, true);
        layout.addView("com.talnoro.ghtester.gui.tasksmonitor", 16, 1, false, 0.7f, 0.6f, false);
        layout.addView("com.talnoro.ghtester.gui.console", 16, 2, false, 0.7f, 0.4f, false);
        layout.addView("guide_view", 4, 1, true, 0.3f, -1, false);
    }
}

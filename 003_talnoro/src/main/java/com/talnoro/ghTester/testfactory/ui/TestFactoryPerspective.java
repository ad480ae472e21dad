/*
 * Builds the starting layout of the Test Factory perspective. It turns on editor workspace mode,
 * then adds the component view and the guide view, each with its own placement arguments.
 */
package com.talnoro.ghTester.testfactory.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

public class TestFactoryPerspective implements IPerspectiveFactory {

    public static final String ID = "design.perspective";
    public static final String LABEL = "Test Factory"; //$NON-NLS-1$

    @Override
    public void createInitialLayout(IPageLayout layout) {

        layout.enableEditorWorkspaceMode();

        {
            String viewId = "com.talnoro.ghTester.design.componentview";
            layout.addView(viewId, 8, 1, false, 0.3f, -1, true);
        }
        {
        	String viewId = "guide_view";
        	layout.addView(viewId, 4, 1, true, 0.3f, -1, false);
        }
	}
}

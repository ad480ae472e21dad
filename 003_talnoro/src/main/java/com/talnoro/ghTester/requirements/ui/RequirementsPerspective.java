/*
 * Perspective factory for the requirements library. Its initial layout adds the message palette
 * view and shows the workspace area, and its ID, label, icon path and description are public
 * constants.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.ui.IPageLayout;
import com.talnoro.eclipse.ui.IPerspectiveFactory;
import com.talnoro.ghTester.nls.GHMessages;

public class RequirementsPerspective implements IPerspectiveFactory {
    public static final String ID = "requirements.perspective";
    public static final String LABEL = GHMessages.RequirementsPerspective_requirementLibrary;
    public static final String PATH = "com/talnoro/ghTester/images/book.gif";
    public static final String DESCRIPTION = GHMessages.RequirementsPerspective_specifyYourMessageRequirement;

    @Override
    public void createInitialLayout(IPageLayout layout) {
        // layout is the container for the screen, so the message palette view is put into it
        layout.addView("_com.talnoro.ghTester.requirements.messagepalette", 8, 1, false, 0.3F, -1.0F, true);
        layout.setShowWorkspaceArea(true);
    }
}

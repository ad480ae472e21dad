/*
 * Sets up the main window around its opening: before it opens it turns on the menu, tool and
 * perspective bars and the status line and sets the window icon, and after it opens it tells the
 * test cycle manager that the project is open. It also builds the action bar advisor for the
 * workspace and publishes it through a static field.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.application.ActionBarAdvisor;
import com.talnoro.eclipse.ui.application.IActionBarConfigurer;
import com.talnoro.eclipse.ui.application.IWorkbenchWindowConfigurer;
import com.talnoro.eclipse.ui.application.WorkbenchWindowAdvisor;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * Configures the application window before and after it opens.
 * <p>
 * Turns on the menu bar, tool bar, perspective bar and status line, sets the window icon and creates the
 * action bar advisor for the window.
 * </p>
 */
public class GHTesterWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    private final GHTesterWorkspace m_workspace;

    public GHTesterWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer, GHTesterWorkspace workspace) {
        super(configurer);
        m_workspace = workspace;
    }

    @Override
    public void preWindowOpen() {
        super.preWindowOpen();
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // The bars and the icon are set only when a configurer is present.
        if( configurer != null ) {
            configurer.setShowMenuBar(true);
            configurer.setShowToolBar(true);
            configurer.setShowPerspectiveBar(true);
            configurer.setShowStatusLine(true);
            configurer.setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(
                    "com/talnoro/ghTester/images/RIT_16.png").getImage()));
        }
    }

    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
        // Runs after the superclass step, passing the frame of the window that has just opened.
        TestCycleManager.getInstance().projectOpened(getWindowConfigurer().getWindow().getFrame());
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer configurer) {
        final GHTesterActionBarAdvisor testerActionBarAdvisor = new GHTesterActionBarAdvisor(configurer, m_workspace);
        // The static field is overwritten on each call, so it always holds the most recently
        // created advisor.
        GHTesterActionBarAdvisor.s_refactoringActionBarAdvisor = testerActionBarAdvisor;
        return testerActionBarAdvisor;
    }
}

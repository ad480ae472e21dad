/*
 * Opens the project properties for the workspace's current project from a push-button action. run
 * and runWithEvent both end in perform with no guide context. perform resolves a context through
 * GuideComponent from this action and its guide name, "project_settings". It then passes the
 * workbench window, the project and that context to ProjectPropertiesAction.openProjectProperties,
 * with null as the second argument.
 */
package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class ProjectSettingsAction extends Action {

    private final GHTesterWorkspace m_workspace;

    private final IWorkbenchWindow m_workbenchWindow;

    /**
     * Constructor
     */
    public ProjectSettingsAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow) {
        m_workspace = workspace;
        m_workbenchWindow = workbenchWindow;
        // The label and the tooltip use two different messages.
        setText(GHMessages.ProjectSettingsAction_projectStatus);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/reset.gif").getImage())); //$NON-NLS-1$
        setToolTipText( GHMessages.ProjectSettingsAction_editSettings);
        setStyle(AS_PUSH_BUTTON);
        setEnabled(true);
        setGuideAccessibleName("project_settings"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        perform(null);

    }

    @Override
    public void perform(GuideContext guideContext) {
        // The resolved value replaces the parameter, so the caller's context, null from
        // runWithEvent, only serves as input to the resolution.
        guideContext = GuideComponent.resolveGuideContext(guideContext, this, getGuideAccessibleName());
        ProjectPropertiesAction.openProjectProperties(m_workbenchWindow, null, m_workspace.getProject(), guideContext);
    }
}

/*
 * Swing action that opens one data model in the tools application. It stores the project and the
 * model's project-relative path when constructed. When triggered, it makes that project current on
 * the shared ToolsApplication and asks for the model to be opened, which starts the tools app
 * first if it is not running.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.core.resources.IFile;

/**
 * Opens a data model in the tools application.
 */
public class ViewDataModelAction extends AbstractAction {

    private static final String LABEL = GHMessages.ViewDataModelAction_viewDataModel;
    private static final String ICON_PATH = "com/talnoro/ghTester/images/text_tree.png"; //$NON-NLS-1$

    private final Project ghTesterProject;
    private final String projectRelativePathToDataModel;

    public ViewDataModelAction(Project ghTesterProject, String dataModelProjectRelativePath) {
        super(LABEL, GeneralGUIUtils.getIcon(ICON_PATH));
        this.ghTesterProject = ghTesterProject;
        this.projectRelativePathToDataModel = dataModelProjectRelativePath;
    }


    /**
     * Converts the workspace file to its path relative to its own project, e.g. "models/a.dm",
     * before calling the main constructor.
     */
    public ViewDataModelAction(Project ghTesterProject, IFile dataModel) {
        this(ghTesterProject, dataModel.getProjectRelativePath().toString());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ToolsApplication toolsApplication = ToolsApplication.getInstance();
        // Must come before openDataModel, which builds its message from the current project; this
        // also replaces the project for every other user of the shared instance.
        toolsApplication.setProject(ghTesterProject);

        toolsApplication.openDataModel(projectRelativePathToDataModel);
    }
}

/*
 * Push-button action that opens the tools application for one project and workbench page, after
 * first letting the logical diagram view save its state. run delegates to runWithEvent, which
 * hands the project and page to the ToolsApplication singleton and then calls open with a
 * preprocessing runnable built here. Any exception from those steps is logged and reported in an
 * error dialog instead of propagating.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.tools.ToolsApplication;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;

public class SynchroniseProjectAction extends Action {
    
    private static final Logger LOGGER = Logger.getLogger( SynchroniseProjectAction.class.getName() );
    
    private final Project project;
    private final IWorkbenchPage workbenchPage;
    public SynchroniseProjectAction( IWorkbenchPage workbenchPage, Project project) {
        this.workbenchPage = workbenchPage;
        this.project = project;
        setText( GHMessages.SynchroniseProjectAction_sourceControl );
        setId( "com.talnoro.sourceControlAction");
        setEnabled(true);
        setImageDescriptor( ImageDescriptor.createFromImage( ImageRegistry.getImage(SharedImages.SOURCE_CONTROL).getImage()));
        setStyle(AS_PUSH_BUTTON);
    }

    public void run() {
        // The event argument is never read, so a plain run passes null.
        runWithEvent( null );
    }

    public void runWithEvent(ActionEvent e) {
        try {
            // The runnable is only built here; running it is left to ToolsApplication.open, which
            // receives it below.
            Runnable preprocessRunnable = X_getPreprocessingRunnable();
            // Each call overwrites the project and page held by the shared ToolsApplication
            // instance before open is called.
            ToolsApplication.getInstance().setProject(project);
            ToolsApplication.getInstance().setWorkBenchPage( workbenchPage );
            ToolsApplication.getInstance().open( preprocessRunnable );
        } catch (Exception exception) {
            LOGGER.log( Level.SEVERE, exception.getMessage(), exception );
            // The error dialog is parented on the frame of the currently active workbench window.
            GeneralGUIUtils.showError(GHMessages.SynchroniseProjectAction_couldNotSync, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
        }
    }

    /**
     * The returned runnable wraps the save in executeInDispatchThreadAndWait, so whoever runs it
     * waits for the diagram view's state to be saved on the dispatch thread.
     */
    private Runnable X_getPreprocessingRunnable() {
        return new Runnable() {
            @Override
            public void run() {
            	GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable(){

					@Override
					public void run() {
						// This gives us an opportunity to save any changes in the diagram before analysing the project for changes.
						LogicalViewPart part = (LogicalViewPart)workbenchPage.findView("architectureschool_logical_diagram_view");
		            	try {
							part.saveState();
		            	} catch (CoreException e) {
							// A CoreException from saving is printed and swallowed, so the
							// preprocessing runnable returns normally.
							e.printStackTrace();
		            	}
						
					}
            	});
            }
        };
    }
}

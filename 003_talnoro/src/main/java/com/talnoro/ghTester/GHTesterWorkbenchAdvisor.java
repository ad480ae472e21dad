/*
 * Handles application-wide workbench events: it chooses the first perspective, sets up where
 * layouts are stored, supplies the workspace adaptor as the default page input, and creates the
 * window advisor. When the window advisor is created, two listeners are registered to keep the
 * window title up to date, and postShutdown removes both. preShutdown runs its steps in order: the
 * running-task check, then the writable check, then saving the tree state, and finally, only when
 * started from a container, a git change count. createWorkbenchWindowAdvisor must run before
 * preShutdown, because it sets the window that shutdown reads.
 */
package com.talnoro.ghTester;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.application.FileSystemWorkbenchPersistanceManager;
import com.talnoro.eclipse.ui.application.IWorkbenchConfigurer;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.eclipse.ui.application.IWorkbenchWindowConfigurer;
import com.talnoro.eclipse.ui.application.LayoutRootDirectoryStrategy;
import com.talnoro.eclipse.ui.application.WorkbenchAdvisor;
import com.talnoro.eclipse.ui.application.WorkbenchWindowAdvisor;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.scm.GITDialog;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitUtil;
import com.talnoro.licence.Product;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;

public class GHTesterWorkbenchAdvisor extends WorkbenchAdvisor {

    /**
     * Wraps the workspace; it is returned as the default page input and is given the workbench in
     * initialize.
     */
    private final GHTesterWorkBenchAdaptor m_adaptor;

    /**
     * Both listeners are kept in fields so that postShutdown can remove the same instances that
     * were registered.
     */
    private WorkspaceEnvironmentListener   m_projectListener;
    private WorkspacePreferencesListener   m_showTitleChangeListener;
    /**
     * Set in createWorkbenchWindowAdvisor; preShutdown and X_saveTreeStateModel read it, so they
     * depend on that call having happened first.
     */
    private IWorkbenchWindow window;

    public GHTesterWorkbenchAdvisor(final GHTesterWorkspace workspace) {
        m_adaptor = new GHTesterWorkBenchAdaptor(workspace);
    }

    @Override
    public String getInitialWindowPerspectiveId() {
    	Product product = Product.getProduct();
    	// A container start opens a different perspective from the normal home perspective.
    	if (product.startedFromContainer()) {
    			return "architectureschool.perspective";
    	}
    	
        return "home.perspective";
    }

    @Override
    public IWorkbenchPersistanceManager createPersistanceManager() {
        final FileSystemWorkbenchPersistanceManager persistanceManager = new FileSystemWorkbenchPersistanceManager(
                IWorkbenchPersistanceManager.DEFAULT_ROOT_DIRECTORY);
        // Layout files are stored under a root directory derived from the user's profile path, not
        // only under the default root.
        persistanceManager.registerRootDirectoryStrategy(new LayoutRootDirectoryStrategy(GeneralUtils.getProfilePath()));
        return persistanceManager;
    }

    @Override
    public IAdaptable getDefaultPageInput() {
        return m_adaptor;
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
        window = configurer.getWindow();
        // The title is set once here; after that, the two listeners below recompute it whenever
        // its inputs change.
        configurer.setTitle(GHTesterWorkbenchUtils.getMainFrameTitle(m_adaptor.getWorkspace()));
        
        // listen for environment changes so we can update the title!
        m_projectListener = new WorkspaceEnvironmentListener(m_adaptor.getWorkspace(), configurer);
        m_adaptor.getWorkspace().getProject().addProjectListener(m_projectListener);
        
        m_showTitleChangeListener = new WorkspacePreferencesListener() {
            @Override
            public void preferencesChanged(final WorkspacePreferencesEvent event) {
                // Only this preference key triggers a title rebuild; it is the same key that
                // GHTesterWorkbenchUtils.getMainFrameTitle reads, and any other preference change
                // is ignored.
                if( "Workspace.showProjectNameInTitleBar".equals(event.getPreferenceName()) ) {
                    configurer.setTitle(GHTesterWorkbenchUtils.getMainFrameTitle(m_adaptor.getWorkspace()));
                }
            }
        };
        
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(m_showTitleChangeListener);
        
        return new GHTesterWorkbenchWindowAdvisor(configurer, m_adaptor.getWorkspace());
    }

    @Override
    public void initialize(final IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // The adaptor must be given the workbench after the superclass initialisation, because the
        // configurer supplies it.
        m_adaptor.setWorkbench(configurer.getWorkbench());
    }

    @Override
    public boolean preShutdown() {
        // If either check returns false, shutdown is vetoed and none of the later steps, including
        // saving the tree state, run.
        if( !X_shouldCloseIfTasksRunning() ) {
            return false;
        }

        if( !X_shouldCloseIfNotWritable() ) {
            return false;
        }

        X_saveTreeStateModel();
        
        // Outside a container, shutdown proceeds without checking git.
        if (!Product.getProduct().startedFromContainer()) {
        	return true;
        }
        
        Project project = m_adaptor.getWorkspace().getProject();
        
        Git git = JGitUtil.createGitInstance(
				JGitProjectStatusUtil.getRepository(project),
				JGitProjectStatusUtil.getJGitDir(project));
        // If no git instance can be created, the block is skipped and shutdown goes ahead.
        if(git != null){
        	
        	try {
        		// Builds the parent resource's name plus a slash, for example "demo/", which
        		// getResources uses with each status set.
        		String parent = new StringBuilder(String.valueOf(project.getProjectResource().getParent().getName())).append('/').toString();
				Status status = git.status().call();
				// The counts from seven status sets are added together; for example, 2 modified
				// and 1 untracked give 3, so the dialog is shown.
				int modifications = 0;
				modifications += JGitProjectStatusUtil.getResources(status.getAdded(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getChanged(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getRemoved(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getModified(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getUntracked(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getMissing(), parent).size();
				modifications += JGitProjectStatusUtil.getResources(status.getConflicting(), parent).size();
				
				// With no counted changes, the application closes without prompting.
				if (modifications <= 0 ){
					return true;
				}
				
				// The dialog's result is negated, so a true result keeps the application open and
				// false lets it close.
				return !GITDialog.showDialog(window.getFrame(), m_adaptor.getWorkspace().getProject(), null, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return true;
    }

    private boolean X_shouldCloseIfNotWritable() {
        Project project = m_adaptor.getWorkspace().getProject();
        // The user is asked only when the project definition has unsaved changes and checkWritable
        // returns false.
        if( project.getProjectDefinition().hasChanged() && !ResourceEditorPart.checkWritable(getWorkbenchConfigurer()
                .getWorkbench().getActiveWorkbenchWindow().getFrame(), m_adaptor.getWorkspace().getProject(),
                m_adaptor.getWorkspace().getProject().getProjectResource())) {

            final int option = GeneralGUIUtils.showConfirmYesNo(GHMessages.GHTesterWorkbenchAdvisor_eitherYouChoseToExit,
                    GHMessages.GHTesterWorkbenchAdvisor_comfirmExit, getWorkbenchConfigurer().getWorkbench()
                            .getActiveWorkbenchWindow().getFrame());

            // Only an explicit yes lets shutdown continue; any other answer vetoes it.
            return option == GeneralGUIUtils.YES_OPTION;
        }
        return true;
    }

    private boolean X_shouldCloseIfTasksRunning() {

        // With no running jobs, this check passes without any dialog.
        if( m_adaptor.getWorkspace().getJobModel().jobsAreRunning()) {
            final String message = GHMessages.GHTesterWorkbenchAdvisor_tasksAreStillExecuting;

            final int option = GeneralGUIUtils.showConfirmDialog(
                    MessageFormat.format(GHMessages.GHTesterWorkbenchAdvisor_doYouWantToClose, message),
                    GHMessages.GHTesterWorkbenchAdvisor_closeApp, getWorkbenchConfigurer().getWorkbench()
                            .getActiveWorkbenchWindow().getFrame());

            if( option != GeneralGUIUtils.YES_OPTION ) {
                return false;
            }

            // Running tasks are ended before this method returns true, using a ShutdownJob built
            // from the job model's current jobs.
            shutdownTasks(new ShutdownJob(m_adaptor.getWorkspace().getJobModel().getJobs()));
        }
        return true;
    }

    private void X_saveTreeStateModel() {
        // Reads the persistence manager through the stored window, so createWorkbenchWindowAdvisor
        // must already have run.
        final IWorkbenchPersistanceManager manager = window.getWorkbench().getPersistanceManager();
        // no tree state to save until a view has asked for it
        if( manager != null && m_adaptor.getApplicationModelUIStateModel() != null ) {
            final ApplicationModelUIStateModel stateModel = m_adaptor.getApplicationModelUIStateModel();
            // The state model writes itself into an XML config, which is then written to the
            // stream named "sharedTreeState".
            final SimpleXMLConfig config = new SimpleXMLConfig();
            stateModel.saveState(config);
            OutputStream os = null;
            try {
                os = manager.getOutputStream("sharedTreeState");
                config.saveToStream(os);
            } catch( final IOException e ) {
            } finally {
                // The stream is closed whether or not the save succeeded.
                StreamUtils.closeQuietly(os);
            }
        }
    }

    @Override
    public void postShutdown() {
        super.postShutdown();
        // Removes the listeners that createWorkbenchWindowAdvisor registered, so that neither one
        // updates the title after shutdown.
        m_adaptor.getWorkspace().getProject().removeProjectListener(m_projectListener);
        WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(m_showTitleChangeListener);
    }
    
    
	/**
	 * end all running tasks
	 * @param shutdownJob clean up job to shutdown all running jobs
	 */
	private void shutdownTasks(final Job shutdownJob) {
		// The active window's frame is the parent of the progress dialog.
		final Component parent = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow().getFrame();
    	
    	ProgressDialog progress = new ProgressDialogBuilder(new JobInfo(GHMessages.GHTesterWorkbenchAdvisor_endingTasks, GHMessages.GHTesterWorkbenchAdvisor_pleaseWaitWhilst,  
    			GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")))
    	.parent(parent)
    	.delays(500, 2000)
    	.build();

    	// Hands the shutdown job to the progress dialog, using the dialog's invokeAndWait, before
    	// the caller lets the close continue.
    	progress.invokeAndWait(shutdownJob);
	}
}

/*
 * Keeps the GUI-wide state of one open project: the job UI model, run history, system output
 * console, core, and a task context built around this workspace. doOpen reads the working logical
 * root ID and the run history from the user profile, then fires the workspace-opened event.
 * doClose runs the project's close job to completion, clears the job model, writes those two
 * values back, saves preferences and profile, and fires the workspace-closed event. Compile
 * contexts made here write to the project's database result writer, except from a factory created
 * with level NONE.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.systemconsole.WorkspaceSystemConsole;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.jobs.JobUiModel;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.preferences.WorkspacePreferences;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Storage class for global objects for ghTester GUI
 *
 */
public class GHTesterWorkspace extends ProjectWorkspace {
	
    private final JobUiModel m_jobs = new JobUiModel();    
    private final ExecuteResourceHistory m_runHistory = new ExecuteResourceHistory();    
    private final SysOutputConsole m_sysOutputConsole;    
    private final GHTesterCore m_core;
    
    /**
     * Not final because getApplicationConsole creates it on its first call and returns the same
     * instance afterwards.
     */
    private WorkspaceSystemConsole m_systemConsole;
    
    /**
     * Field initializers run after super(...) but before the constructor body, so at this point
     * m_core and m_sysOutputConsole are still unassigned.
     */
    private final WorkspaceTaskContext m_workspaceTaskContext = new WorkspaceTaskContext(this);

    /**
     * Responsible for instantiating the constants
     *
     * @param _core
     * @param _project
     * @param sysConsole
     */
    public GHTesterWorkspace( GHTesterCore _core, Project _project, SysOutputConsole sysConsole) {
        super(_project, true);
        m_core = _core;
        m_sysOutputConsole = sysConsole;
    }

    @Override
    protected void doClose() {
        // Passing false makes the shutdown end with the workspace-closed event rather than the
        // close-application event.
        X_shutdown(false);

    }

    @Override
    protected void doOpen() throws ProjectException {
        UserProfile profile = UserProfile.getInstance();

        // restore the working logical root from the user profile
        Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Loading logical root..."); //$NON-NLS-1$//$NON-NLS-2$
        // The same profile key is written back in X_shutdown, so the working logical root carries
        // over from one session to the next.
        this.getWorkspaceTaskContext().setWorkingLogicalRootID( profile.getConfigurationValue("workspaceLogicalRootID")); //$NON-NLS-1$

        // restore the run history
        m_runHistory.setApplicationItemIDs( profile.getRunHistory() );

        Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Firing workspace opened..."); //$NON-NLS-1$ //$NON-NLS-2$
        // Fired last so that listeners already see the restored logical root and run history.
        fireWorkspaceOpened();
    }

    /**
     * Shutdown, should fire an event
     * @param quitApplication true if application should be finished, false otherwise
     */
    private void X_shutdown(boolean quitApplication) {
        final Job close = getProject().close();
        close.schedule();
        // Blocks until the project close job finishes; if interrupted, the flag is restored and
        // the save steps below still run.
        try { close.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }


        m_jobs.removeAll();
        UserProfile profile = UserProfile.getInstance();

        // Saves the run history and logical root after the project has closed, mirroring what
        // doOpen restores.
        profile.setRunHistory( this.getRunHistory().getApplicationItemIDs() );

        profile.setConfigurationValue("workspaceLogicalRootID", getWorkspaceTaskContext().getWorkingLogicalRootID()); //$NON-NLS-1$

        WorkspacePreferences.getInstance().save();

        // Detaches the profile from the transport manager before the profile is saved and the
        // closed event goes out.
        X_clearListeners();

        profile.save();

        if(quitApplication) {
            fireCloseApplication();
        } else {
            fireWorkspaceClosed();
        }
    }

    private void X_clearListeners() {
        getProject().getTransportManager().removeTransportListener( UserProfile.getInstance() );
    }

    @Override
    public Console getApplicationConsole() {
        // The console is created lazily here, so a workspace that never asks for it never builds
        // one.
        if(m_systemConsole == null){
            m_systemConsole = new WorkspaceSystemConsole();
        }

        return m_systemConsole;
    }

    /**
     * @return the core
     */
    public GHTesterCore getCore() {
        return m_core;
    }

    /**
     * @return the console
     */
    public SysOutputConsole getSysOutputConsole() {
        return m_sysOutputConsole;
    }

    /**
     * Returns the jobs UI model for updating.
     *
     * @return the jobs
     */
    @Override
    public JobUiModel getJobModel() {
        return m_jobs;
    }

    /**
     * @return the runHistory
     */
    public ExecuteResourceHistory getRunHistory() {
        return m_runHistory;
    }

    /**
     * Creates and returns a new compile context.
     *
     * @return a CompileContext
     */
    @Override
    public CompileContext createCompileContext() {
        return new CompileContext( this.getProject().getDatabaseResultWriter(), isWorkbench());
    }

    /**
     * The factory keeps the given level; each call builds a new context. NONE gives a
     * NullResultsWriter, and any other level delegates to createCompileContext with the database
     * result writer.
     */
    public final CompileContextFactory createCompileContextFactory(final ConsoleWriter.Level level){
        return new CompileContextFactory() {
            @Override
            public CompileContext createCompileContext(){
                final CompileContext ccontext;
                if ( level == ConsoleWriter.Level.NONE ){
                    ccontext = new CompileContext( new NullResultsWriter(), GHTesterWorkspace.this.isWorkbench());
                } else {
                    ccontext = GHTesterWorkspace.this.createCompileContext();
                }
                return ccontext;
            }
        };
    }

    /**
     * Get the workspace task context for the workspace.
     */
    public WorkspaceTaskContext getWorkspaceTaskContext() {
		return m_workspaceTaskContext;
	}

    @Override
    public boolean isWorkbench() {
        // Always true, so every CompileContext built by this class is created with the workbench
        // flag set.
        return true;
    }
}

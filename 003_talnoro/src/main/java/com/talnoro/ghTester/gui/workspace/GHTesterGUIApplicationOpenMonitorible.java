package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;

import javax.swing.JDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runnable which executes a project and a workspace job in succession
 * waiting for both to complete and checking whether the project opened
 * without any errors before running any workspace job
 */
public class GHTesterGUIApplicationOpenMonitorible extends Job{
    
    private final Job m_projectJob;
    private final Job m_workspaceJob;
    private final GHTesterGUIApplication m_app;
    private final ProblemsModel m_problems;
    
    public GHTesterGUIApplicationOpenMonitorible(GHTesterGUIApplication app,
    		ProblemsModel projectProblemsModel,Job projectJob,Job workspaceJob){
    	super(GHMessages.GHTesterGUIApplicationOpenMonitorible_startApp);
    	m_app = app;
    	m_projectJob = projectJob;
    	m_problems = projectProblemsModel;
    	m_workspaceJob = workspaceJob;
    }
    	    

	/**
	 * The 105 work units are split: 100 for the project job and 5 for the workspace job.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			
			monitor.beginTask(GHMessages.GHTesterGUIApplicationOpenMonitorible_openApp, 105);
            // The progress group has to be set before schedule() for the job to report into this
            // monitor.
            m_projectJob.setProgressGroup(monitor, 100);
			m_projectJob.schedule();
			m_projectJob.join();
			
			// If the project job fails, its status is returned and the workspace job is never
			// scheduled.
			if(!m_projectJob.getResult().isOK()){
				return m_projectJob.getResult();
			}
			if(X_projectLoaded(m_problems)){
	            m_workspaceJob.setProgressGroup(monitor, 5);				
				m_workspaceJob.schedule();
				m_workspaceJob.join();
			}
			return m_workspaceJob.getResult();
			
		} catch (InterruptedException e) {
            // restore interrupted state
            Thread.currentThread().interrupt();
            throw new OperationCanceledException();
		} finally {
			monitor.done();
		}
		
	}
	
	/**
	 * Reports if any unexpected problems occurred while loading the project
	 * @param problem the problem model for the loading project
	 * @return true if no problem occurred else returns false
	 */
	private boolean X_projectLoaded(ProblemsModel problem){
		
    	//display any problems found whilst loading
        if(problem.getAllProblems().isEmpty()){
        	return true;
        }else{
            final DefaultProblemsDialog problemDisplayer = new DefaultProblemsDialog( new JDialog(),
            		GHMessages.GHTesterGUIApplicationOpenMonitorible_err, 
            		GHMessages.GHTesterGUIApplicationOpenMonitorible_failedToLoad, 
            		problem, null );
            problemDisplayer.setVisible( true );
        	
        }
        
        if(m_app!=null) {
            m_app.initiateReturn( 23 );
        }
        
        return false;
		
	}
}

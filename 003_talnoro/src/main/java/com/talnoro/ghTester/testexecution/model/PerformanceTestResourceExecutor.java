/*
 * Starts a performance test resource after checking that it compiles. It builds a
 * PerformanceTestExecutor from the context's job executor, project indirection, HTTP services and
 * environment ID, with a factory that creates a new TestConsole whenever one is needed. If
 * compilation reported problems, it shows a problems dialog and returns false without starting
 * anything. Otherwise it registers a listener that fires a project execution event and publishes
 * results once the job reaches COMPLETED. It then adds the executor to the job model and runs it
 * on its own thread. A GHException from these steps is shown in an error dialog and gives false.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.PerformanceTestExecutor;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.lang.Factory;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Executes a {@link PerformanceTestResource}.
 */
public class PerformanceTestResourceExecutor implements ResourceExecutor {

    @Override
	public boolean execute(final ExecutorContext context, final IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor) {

        try {
            PerformanceTestExecutor pte = new PerformanceTestExecutor( context.getWorkspace().getJobExecutor(),
                                                                       context.getProjectIndirection(), 
                                                                       context.getHttpServices(),
                                                                       new Factory<Console>() {
            															@Override
                public Console newInstance() { return new TestConsole(); }
            }, item, context.getEnvironmentID(), context.getProject());

            ProblemsModel pm = pte.getCompileProblems();
            // Any nonzero problem count stops the run. For example, two problems show a dialog
            // reporting "2" and return false.
            if (pm.getCount() != 0) {
                // The bolded, quoted display path and the bolded count become arguments 0 and 1 of
                // the message pattern.
                Object[] params = new String[] {
                    ( "<b>'" + ApplicationModelPathUtils.getDisplayPathForItem( item ) + "'</b>" ), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    "<b>"+pm.getCount()+"</b>" };  //$NON-NLS-1$ //$NON-NLS-2$
                StringBuilder sb = new StringBuilder();
                // The message is wrapped in html tags so that the dialog renders the bold markup.
                sb.append( "<html>" );
                sb.append(MessageFormat.format(GHMessages.PerformanceTestResourceExecutor_performanceTestErrors, params));
                sb.append( "<html>" );
                // The go-to factory uses the same window and project and is handed to the dialog
                // together with the problems model.
                GoToProblemActionFactory factory = new ResourceGotoFactory(context.getWorkbenchWindow(), context.getProject());
                DefaultProblemsDialog dialog = new DefaultProblemsDialog(context.getWorkbenchWindow().getFrame(),
                		GHMessages.PerformanceTestResourceExecutor_compilationErrors, 
                		sb.toString(), pm, factory);                
                GeneralGUIUtils.centreOnScreen(dialog);
                dialog.setVisible( true );
                // Returning false here means nothing was queued or started.
                return false;
            }
            
            // The resource is looked up once, before the listener is added, and the listener
            // publishes against it. The cast assumes the item's ID maps to a
            // PerformanceTestResource.
            final PerformanceTestResource resource = ( PerformanceTestResource ) context.getProject().getApplicationModel().getEditableResource(item.getID());
            pte.addJobStatusListener(new JobStatusListener() {
				@Override
				public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
					// Only a change into the COMPLETED phase triggers the event and publishing;
					// every other phase change is ignored.
					if (currentPhase == JobPhase.COMPLETED) {
						context.getProject().fireExecutionEvent(item);
						ResultPublisherRunner runner = new ResultPublisherRunner();
		                // The workspace's isWorkbench flag is passed on to the publisher.
		                runner.publishResults( context.getProject(), resource, job, currentState, context.getWorkspace().isWorkbench(), null);
					}
				}
			});

            // The job is added to the job model before it is started on its own thread.
            context.getWorkspace().getJobModel().addInfo(pte);
            context.getWorkspace().getJobExecutor().executeInOwnThread(pte);
            // True means the job was started, not that the test passed; results arrive later
            // through the listener.
            return true;
        }
        catch (GHException ex) {
            GHExceptionDialog.showDialog( new GHExceptionDialog.Builder(ex).parent(context.getWorkbenchWindow().getFrame()) );
            return false;
        }
	}
}

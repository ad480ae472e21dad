package com.talnoro.ghTester.testexecution.model;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.workspace.ExecuteResourceHistory;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.WorkspaceContext;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.TaskJobFactory;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

/**
 * Provides a context by which implementations of {@link ExecutionCommand} may
 * make use of the GHTester platform - the ExecutionContext provides access to
 * the current workbench window, the test execution environment, the current GHTester workspace
 * and the current project.
 */
public class ExecutorContext implements JobFactory {

    private final IWorkbenchWindow m_workbenchWindow;
    private final GHTesterWorkspace m_workspace;
	private final String m_environmentID;
	private final Project m_project;
	private final ExecuteResourceHistory m_runHistory;
	private final EditableResourceFetcher m_resourceFetcher;
    private final ContainerServices m_httpServices;

	/**
	 * @param workbenchWindow The current workbench window
	 * @param workspace The workspace in which all execution is to occur
	 * @param environmentID The ID of the environment used for execution
	 */
	public ExecutorContext(IWorkbenchWindow workbenchWindow, GHTesterWorkspace workspace, String environmentID) {
        m_workspace = workspace;
        // The project and run history are read once, so changes to the workspace after this point
        // are not seen.
        m_project = m_workspace.getProject();
        m_runHistory = m_workspace.getRunHistory();
        // The workspace itself also provides the HTTP container services.
        m_httpServices = workspace;
       
        m_workbenchWindow = workbenchWindow;
		m_environmentID = environmentID;
		// The fetcher is bound to the application model of the project read above.
		m_resourceFetcher = new ProjectEditableResourceFetcher(m_project.getApplicationModel());
	}

	/**
	 * @return The underlying GHTester workspace
	 */
	public GHTesterWorkspace getWorkspace() {
		return m_workspace;
	}

	/**
	 * @return The current GHTester project
	 */
	public Project getProject() {
		return m_project;
	}

	/**
	 * @return The history of resource execution
	 */
	public ExecuteResourceHistory getRunHistory() {
		return m_runHistory;
	}

	/**
	 * @return The various services related to the HTTPServer
	 */
	public ContainerServices getHttpServices() {
		return m_httpServices;
	}

    /**
     * @return the id of the environment against which the commands will be executed
     */
	public String getEnvironmentID() {
		return m_environmentID;
	}

	/**
	 * @return An implementation of the resource fetcher
	 */
	public EditableResourceFetcher getResourceFetcher() {
		return m_resourceFetcher;
	}

	/**
	 * @return The executions workbench window
	 */
	public IWorkbenchWindow getWorkbenchWindow() {
		return m_workbenchWindow;
	}

	/**
     * @return The execution environment to use for compilation
     */
    public Environment getExecutionEnvironment() {
    	// Builds a new fixed environment on every call; the result is not cached.
    	HierarchicalEnvironment testerEnvironment = HierarchicalEnvironment.createFixed(m_project, m_environmentID);
        return testerEnvironment;
    }
    
    /**
     * Returns a {@link Provider}{@code <}{@link Project}{@code >} for
     * providing the HTTP services with an indirection to the current project.
     */
    public Provider<Project> getProjectIndirection() {
        // The provider always returns the project captured in the constructor.
        return Providers.of(m_project);
    }


	@Override
	public ILaunch createTaskJob(CompileContext context, EditableResource item, Context execution) {
		// Task jobs created through the JobFactory interface have no modifiers.
		return createTestTask(context, item, execution, null);
	}

	@Override
	public ILaunch createFailureJob(CompileContext context, EditableResource item, Context execution) {
		// Failure jobs are also built without modifiers.
		UiJobFactory creator = new UiJobFactory(null, item, context, execution);
		return creator.createFailureJob();
	}

	/**
	 * Creates a {@link ILaunch} with the given parameters.
	 *
	 * @return the newly created {@code ILaunch}.
	 */
    public ILaunch createTestTask(CompileContext context, EditableResource item, Context execution, ExecuteResourceModifiers modifiers) {
		UiJobFactory creator = new UiJobFactory(modifiers, item, context, execution);
		// Always logs as LogType.Test.
		return creator.createTaskJob(LogType.Test, item.getItem());
	}

    /**
     * Creates and initialised the {@link JobData} objects used for logging.
     *
     * @param item
     *            the application item of the resource we wish to log data
     *            about.
     * @return the {@code JobData} created to describe the {@code item}, never
     *         {@code null}.
     */
    @Override
    public JobData createJobData(final IApplicationItem item) {
        // Each call gets its own new TestConsole.
        final JobData.JobDataConsoleProvider consoleProvider = JobData.createReferenceConsoleProvider(new TestConsole());
        return new JobData(item, consoleProvider);
    }

	/*
	 * A job creator that uses the UI dependent JobData. The UI dependent
	 * JobData is created in createJobData();
	 */
	private class UiJobFactory extends TaskJobFactory {

		private final ActionNodeProvider m_provider;
    	private final CompileContext m_compileContext;
		private final Context m_execution;
		private final WorkspaceContext m_workspaceContext;
		private final String m_resourceID;

		public UiJobFactory(ExecuteResourceModifiers mods, EditableResource resource,
				CompileContext compileContext, Context execution) {
			super(mods);
			// Only a TestDefinition is accepted. The check runs before compileContext is changed,
			// so a rejected resource leaves it untouched.
			if(!(resource instanceof TestDefinition)) {
				throw new IllegalArgumentException("Cannot create a TaskJobCreator with a resource that is not an instance of TestDefinition.");
			}
			
			this.m_provider = (ActionNodeProvider) resource;
			this.m_compileContext = compileContext;
			this.m_execution = execution;
			this.m_resourceID = resource.getID();
			
			// Set before the contributor is added and before the WorkspaceContext is built, which
			// both rely on this compile context.
			compileContext.setTestDefinition((TestDefinition) resource);
			

            // With message clearance on, a tear-down action is added that clears the run once the
            // test passes.
            if (((TestDefinition) resource).getTestProperties().isMessageClearance()){
    			compileContext.addInitialisationContributor(new CompileContext.InitialisationContributor(){

    				@Override
    				public boolean appendInitialiseActions(
    						Node<Action> initialiseNode, CompileContext cxt) {
    					// Nothing happens to initialise nodes.
    					return true;
    				}

    				@Override
    				public boolean appendTearDownActions(
    						Node<Action> tearDownNode, CompileContext cxt) {
    					tearDownNode.addNode(new GHTesterAction() {
    						@Override
    						public TaskControl execute(TestTask task, Node<Action> subActions) {
    							
    							// Only a passing test is cleared; after a failure the console and
    							// the action tree are kept.
    							if (task.hasPassed()) {
    							
    								task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.OpenActionAction_msgReleased));
    								
    								// Clear the current console and root node and terminate
    								WorkspaceContext ctx = (WorkspaceContext) task.getContext();
    								ctx.getTestConsole().clear(false);
    								subActions.getRoot().getChildren().clear();
									task.getTerminateRoot().getChildren().clear();
									task.getContext().close();
									task.clearTaskListeners();
									
    							}
    							
    							// Always goes on to the next action, whether or not anything was
    							// cleared.
    							return TaskControl.NEXT_ACTION;
    						}
    					});
    					return true;
    				}
    			});
            }
            
            // Uses the outer context's project and workbench window.
            m_workspaceContext = new WorkspaceContext(m_execution, m_compileContext, m_project, m_workbenchWindow);

            // Takes the environment from the compile context this constructor was given.
            m_workspaceContext.setEnvironment(compileContext.getEnvironment());
		}

		@Override
		public ActionNodeProvider getActionNodeProvider() {
			return m_provider;
		}

		@Override
		public IApplicationModel getApplicationModel() {
			return m_project.getApplicationModel();
		}

		@Override
		public CompileContext getCompileContext() {
			return m_compileContext;
		}

		@Override
		public JobData.JobDataConsoleProvider getConsoleProvider() {
			// The same WorkspaceContext is both the console provider and the test context.
			return m_workspaceContext;
		}

		@Override
		public String getResourceID() {
			return m_resourceID;
		}

		@Override
		public TestContext getTestContext() {
			return m_workspaceContext;
		}

	}
	
}

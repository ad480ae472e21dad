/*
 * A single instance of ToolsApplication links this program to a separate tools application over a
 * local server socket. Building the instance registers the commands for incoming messages, then
 * starts the server. Public methods send messages about the current project, which setProject must
 * supply first. Before sending, they launch the tools app through a progress dialog if no client
 * is connected. Replies come back as commands, and wizard results are matched to callbacks by a
 * random ID that is removed once used. Editor dirty-state changes are sent on to the client while
 * it is connected.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.eclipse.ui.DirtyStateListener;
import com.talnoro.eclipse.ui.EditorPartListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.tools.Command;
import com.talnoro.tools.Message;
import com.talnoro.tools.MessageFactory;
import com.talnoro.tools.MessageType;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ToolsApplication implements DirtyStateListener  {

	/**
	 * Turns the wizard reply into one of two calls: "true" in any case means cancelled, and any
	 * other value means success with the second entry as the new file's path. For example,
	 * ["false", "tests/a.xml"] leads to completedOk("tests/a.xml").
	 */
	public static abstract class NewWizardFinishedCallback implements ToolsAppCallback {
		@Override
		public final void callback(String[] arguments) {
			boolean cancelled = Boolean.parseBoolean(arguments[0]);
			if (cancelled) {
				cancelled();
			} else {
				completedOk(arguments[1]);
			}
		}

		public abstract void completedOk(String newComponentProjectRelativeFilePath);

		public abstract void cancelled();
	}

	public interface ToolsAppCallback {
		void callback(String[] arguments);
	}
    /**
     * Launch and open requests are logged at FINEST, so they appear only when that level is
     * enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(ToolsApplication.class.getName());

    /**
     * Created eagerly, so loading the class builds the command map and starts the server socket.
     */
    private static final ToolsApplication INSTANCE = new ToolsApplication();

    /**
     * Computed once when the class loads; used as the target folder when launching the tools app
     * to fetch a project.
     */
    private static final String DEFAULT_PROJECT_PARENT_DIRECTORY_AS_PATH = Projects.getDefaultProjectParentDirectory().getPath();
    /**
     * Passed as the preprocessing step for launches that need no work before the tools app starts.
     */
    private static final Runnable NO_OP_RUNNABLE = new Runnable() {
        @Override
        public void run() {

        }
    };

    private final ApplicationServerSocket server;
    /**
     * Maps a message command string to its handler; the same map is passed to the server at
     * construction.
     */
    private final Map<String, Command> commands = Collections.synchronizedMap(new HashMap<String, Command>());

    /**
     * Every message builder reads this through getProjectName and getProjectPath, so calls that
     * use them fail until a project is set.
     */
    private volatile Project project;
    /**
     * Holds the most recent launch job so that toolsAppStarted can stop it once the client reports
     * in.
     */
    private volatile LaunchToolsAppMonitorable launchToolsAppMonitorable;


    private volatile IWorkbenchPage page;

    private volatile EditorPartListener editorPartListener;

	/**
	 * Keyed by the UUID returned from startNewWizard; an entry is removed when its reply arrives
	 * or when removeCallback is called.
	 */
	private final Map<String, ToolsAppCallback> callbacks = Collections.synchronizedMap(new HashMap<String, ToolsAppCallback>());

    /**
     * Default constructor
     */
    private ToolsApplication() {
        // Commands are registered before the server is built, so the server receives an already
        // filled map.
        initCommands();
        this.server = new ApplicationServerSocket(commands);
        this.server.start();
    }

    /**
     * @return The current instance of {@link ToolsApplication}
     */
    public static synchronized ToolsApplication getInstance() {
        //Singleton
        return INSTANCE;
    }

    /**
     * @param preprocessRunnable
     * @throws Exception
     */
    public void open(final Runnable preprocessRunnable) throws Exception {
        StringBuilder msg = new StringBuilder();
        msg.append("\"");
        msg.append(getProjectName());
        msg.append("\" \"");
        msg.append(getProjectPath());
        msg.append("\" ");
        msg.append(server.getServerPort());
        LOGGER.finest(msg.toString());

        // A running client gets a sync request; otherwise the tools app is launched with the
        // project, and preprocessRunnable runs as part of that launch job.
        if (server.isClientRunning()) {
            synchroniseProject(preprocessRunnable);
        } else {
            launchAppWithProject(preprocessRunnable);
        }
    }

    public void openFile(String projectRelativePathToModelFile, String editorID, Component parent) {
        logDetails(projectRelativePathToModelFile);

        // The launch goes through a progress dialog before the send below, so the open request
        // follows the launch attempt.
        if (!server.isClientRunning()) {
            launchToolsApp(parent);
        }

        server.send(new Message(new String[] { MessageType.OPEN_FILE.getCommand(), getProjectName(), getProjectPath(), projectRelativePathToModelFile, editorID }));
    }

    /**
     * Starts a new wizard in the tools app.
     *
     * @param ghProjectRelativePath project path (optional)
     * @param wizardId the component id of the wizard.
     * @param parent parent component (optional)
     * @param callback callback for handling the result of the wizard (optional)
     * @return the callback ID. Can be used for removing the callback at a later point in time if required.
     */
    public String startNewWizard(String ghProjectRelativePath, String wizardId, Component parent, NewWizardFinishedCallback callback) {
        logDetails(ghProjectRelativePath);

        if (!server.isClientRunning()) {
            launchToolsApp(parent);
        }

        // A null path becomes "", and with no callback the ID stays "", so the message always has
        // six entries in this order: type, name, path, relative path, wizard ID, callback ID.
        if (ghProjectRelativePath == null) {
        	ghProjectRelativePath = "";
		}
        String callbackId = "";
		if (callback != null) {
			callbackId = UUID.randomUUID().toString();
		}
        String[] arguments = new String[] { MessageType.START_NEW_WIZARD.getCommand(), getProjectName(), getProjectPath(), ghProjectRelativePath, wizardId, callbackId};

		// Registered before sending so the reply can find it; with no callback nothing is stored
		// and "" is returned.
		if (StringUtils.isNotBlank(callbackId)) {
			callbacks.put(callbackId, callback);
		}
        server.send(new Message(arguments));

        return callbackId;
    }

	private void launchToolsApp(Component parent) {
        // "__NO_SYNC__" is sent in place of the project name, and the preprocessing step does
        // nothing.
        launchToolsAppMonitorable = new LaunchToolsAppMonitorable(NO_OP_RUNNABLE, "__NO_SYNC__", getProjectPath(), server.getServerPort());

        JobInfo j = new JobInfo(GHMessages.ToolsApplication_launchingEditor, GHMessages.ToolsApplication_launchingTheEditApplication, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/text_tree.png")); //$NON-NLS-1$

        ProgressDialogBuilder builder = new ProgressDialogBuilder(j);
        // With no parent given, the dialog is attached to the active workbench window's frame.
        if (parent == null) {
        	parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
        }

        builder.parent(parent);
        builder.disableButton();
        ProgressDialog progressDialog = builder.build();

        progressDialog.invokeAndWait( launchToolsAppMonitorable);
	}

	private void logDetails(String projectRelativePath) {
		StringBuilder msg = new StringBuilder();
		msg.append("\"");
		msg.append(getProjectName());
		msg.append("\" \"");
		msg.append(getProjectPath());
		msg.append("\" ");
		msg.append(server.getServerPort());
		msg.append("\" \"");
		msg.append(projectRelativePath);
		msg.append("\"");
		LOGGER.finest(msg.toString());
	}


    /**
     * @param dataModelPath
     */
    public void openDataModel(String dataModelPath) {
        logDetails(dataModelPath);

        // With no client connected, the tools app is launched first and the open request is sent
        // afterwards.
        if (server.isClientRunning()) {
            X_openDataModel(dataModelPath);
        } else {
            launchAppWithProjectThenOpenDataModel(dataModelPath);
        }

    }

    private void launchAppWithProjectThenOpenDataModel(String dataModelPath) {
        launchToolsAppMonitorable = new LaunchToolsAppMonitorable(NO_OP_RUNNABLE, "__NO_SYNC__", getProjectPath(), server.getServerPort());

        ProgressDialog progressDialog = new ProgressDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), new JobInfo(GHMessages.ToolsApplication_launchingDataModel, GHMessages.ToolsApplication_launchingDataModelApplication, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/text_tree.png"))); //$NON-NLS-1$
        progressDialog.disableCancel();
        progressDialog.invokeAndWait( launchToolsAppMonitorable);

        X_openDataModel(dataModelPath);

    }

    /**
     * Uses the fetch marker and the default parent directory instead of the current project, so
     * this works even before setProject is called.
     */
    public void openForProjectRetrivalFromSourceControl(Component parentComponent) throws Exception {
        StringBuilder msg = new StringBuilder();
        msg.append("\"");
        msg.append("__FETCH_PROJECT__");
        msg.append("\" \"");
        msg.append(DEFAULT_PROJECT_PARENT_DIRECTORY_AS_PATH);
        msg.append("\" ");
        msg.append(server.getServerPort());
        LOGGER.finest(msg.toString());

        launchAppToRetrieveProjectFromSCM(parentComponent);
    }

    /**
     * Called when the client reports it has started; it stops the pending launch job and sends the
     * current editor dirty state so the client starts in step.
     */
    public void toolsAppStarted() {
        if (launchToolsAppMonitorable != null) {
            launchToolsAppMonitorable.stopProcessing();
        }

        if (editorPartListener != null) {
        	isDirty(editorPartListener.hasDirtyEditors());
        }
    }

    public void addCommand(String commandKey, Command command) {
        server.addCommand(commandKey, command);
    }

    public void removeCommand(String commandKey) {
        server.removeCommand(commandKey);
    }

    private void X_openDataModel(String dataModelPath) {
        server.send(MessageFactory.createOpenModelMessage(getProjectName(), getProjectPath(), dataModelPath));
    }

    /**
     * The preprocessing step runs on the calling thread before the sync message is sent.
     */
    private void synchroniseProject(final Runnable preprocessRunnable) {
        preprocessRunnable.run();
        server.send(MessageFactory.createSyncProjectMessage(getProjectName(), getProjectPath()));
    }

    /**
     * Closes the socket to the client and terminates the server
     */
    public void shutdown() {
        //Disconnect the client from the server
        server.shutdown();
    }

    public void closeApp() {
        server.closeApp();
    }

    public void toolsAppClosing() {
        server.closeClient();
    }

    public void setProject(Project project) {
        this.project = project;
        // Also passes the project to each RefreshCommand in the command map, so refresh requests
        // act on the new project.
        setProjectOnRelevantCommands();
    }

    public void setWorkBenchPage(IWorkbenchPage newWorkBenchPage) {
        this.page = newWorkBenchPage;
        // A new listener is made for each page, and this object is registered with it to receive
        // isDirty calls.
        this.editorPartListener = new EditorPartListener(page);
        editorPartListener.addListeners(this);
    }

    private void initCommands() {
        commands.put(MessageType.REFRESH.getCommand(), new RefreshCommand());

        commands.put(MessageType.SAVE_ALL.getCommand(), new SaveAllResourcesCommand());
        commands.put(MessageType.CLOSING.getCommand(), new ToolsAppClosingCommand());
        commands.put(MessageType.APP_STARTED.getCommand(), new AppStartedCommand());
        commands.put(MessageType.WIZARD_FINISHED.getCommand(), new NewWizardFinishedCommand());
    }

    /**
     * preprocessRunnable is handed to the launch job instead of being run here.
     */
    private void launchAppWithProject(final Runnable preprocessRunnable) throws IOException {
        launchToolsAppMonitorable = new LaunchToolsAppMonitorable(preprocessRunnable, getProjectName(), getProjectPath(), server.getServerPort());

        ProgressDialog progressDialog = new ProgressDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), new JobInfo(GHMessages.ToolsApplication_launchingSourceControl, GHMessages.ToolsApplication_launchingSourceControlApplication, ImageRegistry.getImage(SharedImages.SOURCE_CONTROL)));
        progressDialog.disableCancel();
        progressDialog.invokeAndWait( launchToolsAppMonitorable);

    }

    /**
     * Replaces the APP_STARTED entry with a version that also restores the workbench frame and
     * brings it to the front on the event thread. It then schedules the launch job without a
     * progress dialog.
     */
    public void silentlyLaunchAppWithProject() {
        commands.put(MessageType.APP_STARTED.getCommand(), new AppStartedCommand(){
             @Override
             public void execute(String command, String[] arguments) throws Exception {
                 super.execute(command, arguments);

                 if (PlatformUI.getWorkbench() != null) {
                     SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Frame f = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
                                f.setExtendedState(Frame.NORMAL);
                                f.toFront();
                            } catch (Throwable t) {
                            }
                        }
                     });
                 }
             }
        });

        launchToolsAppMonitorable = new LaunchToolsAppMonitorable(NO_OP_RUNNABLE, getProjectName(), getProjectPath(), server.getServerPort());
        launchToolsAppMonitorable.schedule();
    }

    private void launchAppToRetrieveProjectFromSCM(Component parent) throws IOException {
        launchToolsAppMonitorable = new LaunchToolsAppMonitorable(NO_OP_RUNNABLE, "__FETCH_PROJECT__", DEFAULT_PROJECT_PARENT_DIRECTORY_AS_PATH, server.getServerPort());

        ProgressDialog progressDialog = new ProgressDialog(parent, new JobInfo(GHMessages.ToolsApplication_launchingSourceControl, GHMessages.ToolsApplication_launchingSourceControlApplicaiton, ImageRegistry.getImage(SharedImages.SOURCE_CONTROL)));
        progressDialog.disableCancel();
        progressDialog.invokeAndWait( launchToolsAppMonitorable);


    }

    /**
     * Only RefreshCommand entries take a project; all other commands are left as they are.
     */
    private void setProjectOnRelevantCommands() {
        for(Command nextCommand : commands.values()) {
            if (nextCommand instanceof RefreshCommand) {
                RefreshCommand modificationCommand = (RefreshCommand)nextCommand;
                modificationCommand.setProject(project);
            }
        }
    }

    private String getProjectPath() {
        return project.getProjectRootPath();
    }

    private String getProjectName() {
        return project.getProjectDefinition().getName();
    }

	@Override
	public void isDirty(boolean isDirty) {
		// With no client connected the change is dropped; toolsAppStarted later sends the current
		// state.
		if (server.isClientRunning()) {
			if (isDirty) {
				server.send(MessageFactory.createDirtyMessage());
			} else {
				server.send(MessageFactory.createCleanMessage());
			}
		}
	}

	/**
	 * arguments[0] is the callback ID and the rest are passed on. For example, ["id", "false",
	 * "a.xml"] gives the callback ["false", "a.xml"]. The entry is removed first, so each callback
	 * fires at most once and an unknown ID is ignored.
	 */
	public void fireCallbackCommandReceived(String command, String[] arguments) {
		ToolsAppCallback callback = removeCallback(arguments[0]);
		if (callback != null) {
			callback.callback(Arrays.copyOfRange(arguments, 1, arguments.length));
		}
	}

	public ToolsAppCallback removeCallback(String callbackId) {
		return callbacks.remove(callbackId);
	}
}

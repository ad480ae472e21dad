/*
 * Starts the Swing-based workbench application as an Equinox IApplication. start reads the launch
 * arguments and sets up AWT, preferences, the console and key bindings. It then follows a single
 * deep link, opens the project named on the command line, or shows the workspace chooser. Every
 * route to a workspace ends in openProjectWorkspace, which logs on, builds a GHTesterWorkspace and
 * runs a combined project-and-workbench job under a progress dialog. The launch thread then waits
 * on m_returnLatch until initiateReturn releases it, while processArgs replays the same choices on
 * the event dispatch thread for argument sets that arrive with a Socket.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.common.Version;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbench;
import com.talnoro.eclipse.ui.IWorkbenchListener;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.LifeCycleEventListener;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.application.WorkbenchAdvisor;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.GHTesterWorkbenchAdvisor;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.auth.AuthWorkspaceListener;
import com.talnoro.ghTester.auth.CachedCredentials;
import com.talnoro.ghTester.gui.SysOutputConsole;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.mercury.DelegatedQCExecutionHandler;
import com.talnoro.ghTester.mercury.QCExecutionArgs;
import com.talnoro.ghTester.mercury.resourceselection.DelegatedQCArgumentHandler;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.results.ui.ResultsViewPart;
import com.talnoro.ghTester.runtime.ResourceRestartListener;
import com.talnoro.ghTester.socket.SimpleServer;
import com.talnoro.licence.ApplicationLicence;
import com.talnoro.licence.Product;
import com.talnoro.permission.api.GrantState;
import com.talnoro.permission.api.Identity;
import com.talnoro.permission.api.Permission;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.SecurityObjectMetaData;
import com.talnoro.permission.api.impl.PermissionUtils;
import com.talnoro.permission.ldap.LdapPermissions;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressMonitorProvider;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.DefaultStyledDocument;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class controls all aspects of the application's execution.
 *
 */
@SuppressWarnings("restriction")
public class GHTesterGUIApplication implements IApplication, WorkspacePreferencesListener{

	/**
	 * Path of the image loaded through GeneralGUIUtils.getIcon, both for the icon owner frame and,
	 * through OPENING_ICON, for the project-loading progress dialog.
	 */
	private static final String GH_TESTER_ICON_PATH= "com/talnoro/ghTester/images/RIT_48.png";
	private static final ImageIcon OPENING_ICON = GeneralGUIUtils.getIcon(GH_TESTER_ICON_PATH);
    private static final String OPENING_STATIC_TEXT = GHMessages.GHTesterGUIApplication_ritCurrentLoading;
    /**
     * System property key under which start stores the launch arguments, one per line, with the
     * container-only options removed.
     */
    private static final String ORIG_ARGS = "ghtester.original.arguments";

    /**
     * Created once in start and passed to every GHTesterWorkspace that openProjectWorkspace
     * builds.
     */
    private GHTesterCore m_core;
    /**
     * Console shared by every workspace and shown by the Ctrl+Shift+J dispatcher; it is created
     * before any workspace opens, so all of them use the same instance.
     */
    private SysOutputConsole m_console;
    /**
     * Frame created on the EDT during start that carries the application icon. It is never made
     * visible here, but it serves as a dialog parent, is raised by restore and is disposed once
     * the chooser wait in openWorkspaceChooser ends.
     */
    private JFrame m_iconOwner;
    private GHTesterWorkspace m_workspace;
    /**
     * Volatile because the EDT creates and assigns the chooser while start and other code read it.
     * It is null until the EDT task in openWorkspaceChooser assigns it, and null again after
     * closeWorkspaceChooser.
     */
    private volatile WorkspaceChooser m_chooser;
    /**
     * Has a count of one: start blocks on it and initiateReturn releases it. Later countDown calls
     * have no effect, so only the first release ends the wait.
     */
    private final CountDownLatch m_returnLatch = new CountDownLatch(1);
    /**
     * Exit code returned from start. initiateReturn writes it under the lock before releasing the
     * latch, and the latch's happens-before edge makes that write visible to the waiting start
     * thread.
     */
    private int m_returnValue = IApplication.EXIT_OK;
	/**
	 * Set for each opened project in openProjectWorkspace; stop closes whichever listener was
	 * registered last.
	 */
	private ResourceRestartListener m_resourceRestartListener;

    /**
     * Runs on the launch thread and returns only after initiateReturn releases m_returnLatch. The
     * preference store, icon owner and console are set up before any workspace or chooser is
     * opened, because those later steps use them.
     */
    @Override
	public Object start(IApplicationContext context) throws Exception {

		String [] args = Platform.getApplicationArgs();
		CommandLineArguments cla = getCLA(args);

		// The container flag is true only for the exact string "true"; any other value, or a
		// missing option (default "false"), leaves it false.
		Product.getProduct().setStartedFromContainer(cla.getOption("container", "false").equals("true"));

		String fsRoot = cla.getOption("fsRoot");
		// A non-blank fsRoot becomes the container.fs.root system property, which
		// openWorkspaceChooser later reads to rebuild connection profiles.
		if (!StringUtils.isBlankOrNull(fsRoot)) {
			System.setProperty("container.fs.root", fsRoot);
		}

		// Record the arguments that were given to the application...
        final StringBuilder sb = new StringBuilder();
        // In container mode, "-container" and "-fsRoot" are dropped together with the value that
        // follows each. For example, -container true -fsRoot /data a.file records only "a.file"
        // and a newline. Outside a container every argument is kept.
        for(int i = 0; i < args.length; i++) {
            if(Product.getProduct().startedFromContainer() && ("-container".equals(args[i]) || "-fsRoot".equals(args[i]))) {
                i++; // step over this parameter and it's assignment (space separated)
                continue;
            } else {
                sb.append(args[i]);
                sb.append("\n");
            }

        }
		System.setProperty(ORIG_ARGS, sb.toString());

		// Attaches the progress-monitor provider to the Eclipse job manager before any job, such
		// as the open-project job, is created.
		ProgressMonitorProvider.getInstance().install(Job.getJobManager());

        // Set up the connection to the preference store early on
        WorkspacePreferences.getInstance().setStorage(new GHTesterWorkspacePreferencesStorageStrategy());

		//Start the UI on using an EDT
		try {
            // On the X11 toolkit the private awtAppClassName field is set by reflection, which
            // changes the application class name the window manager sees for AWT windows. Other
            // toolkits are left untouched.
            final Toolkit toolkit= Toolkit.getDefaultToolkit();
            final Class<?> toolkitClass= toolkit.getClass();
            if( toolkitClass.getName().equals( "sun.awt.X11.XToolkit" ) ) { //$NON-NLS-1$
                final Field awtAppClassNameField= toolkitClass.getDeclaredField( "awtAppClassName" ); //$NON-NLS-1$
                awtAppClassNameField.setAccessible( true );
                awtAppClassNameField.set( toolkit, GHMessages.RestartDialog_1 );
            }

			// invokeAndWait makes sure the look and feel is installed and m_iconOwner is assigned
			// before start continues, so later dialogs can use the frame as a parent.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
                public void run() {
					PlatformUI.initialiseLookAndFeel();

					final JFrame frame = new JFrame();
					frame.setIconImage(GeneralGUIUtils.getIcon(GH_TESTER_ICON_PATH).getImage());
					m_iconOwner = frame;
				}
			});
		} catch (InterruptedException e) {
			// An interrupt during the wait is recorded on the thread again and startup continues;
			// m_iconOwner may then still be null, and its users in this class check for that.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			//Should not really get any errors here.
			throw GeneralUtils.rethrow(e);
		}

		// The preferences listener is registered after the first setToolTipDismissDelay call, so
		// later preference changes reapply the tooltip setting through preferencesChanged.
		m_core = new GHTesterCore(true);
        m_console = createConsole();
		installKeyEventDispatcher();
		setToolTipDismissDelay();
		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);

		// remove a workbench.xmi without any window definition
		fixBrokenE4WorkbenchXmi();

		// Deep-link launch, chosen only when there is exactly one argument and it looks like a
		// deep link. The splash is hidden first so that warnings can be seen. If the runnable does
		// not end with a workspace open on the link's project, the chooser is shown instead.
		if (isDeepLinkOnly(args)) {
	        // An AtomicBoolean, because the runnable may set it on the EDT and this thread reads
	        // it afterwards.
	        final AtomicBoolean openedResource = new AtomicBoolean(false);
			splashHide();

            final Runnable runnable = new Runnable() {
				@Override
                public void run() {
					final String ghTesterURLString= args[0];
					final DeepLink link;
					try {
						link= DeepLink.valueOf(ghTesterURLString);
					} catch (final ParseException parseException) {
						showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_suppliedRITLinkURL, parseException.getMessage()), null);
						return;
					}
					try {
						// m_chooser is normally still null here, because no chooser has been
						// opened yet, so the licence check gets a null parent.
						if (ApplicationLicence.check(m_chooser)) {
							// The profile is looked up by project id first and then by name; a
							// null result means no saved profile matches, and only a warning is
							// shown.
							final ConnectionProfile connectionProfile= findConnectionProfileFor(link);
							if (connectionProfile != null) {
								try {
									m_workspace= openProjectWorkspace(null, connectionProfile);
									if (m_workspace != null) {
										// This runnable is already on the EDT, so open(link) runs
										// directly. The flag is set as soon as the workspace
										// exists, whether or not the linked item is found.
										open(link);
										openedResource.set(true);
									}
								} catch (final ProjectException e) {
                                    e.printStackTrace();
                                    Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE, null, e);
								} catch (final OperationCanceledException e) {
									//Ignore
								}
							} else {
								showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_unableToLocateProject,
										link.getProjectName(), link.getProjectId()), m_chooser);
							}
						}
					}
					catch (final RuntimeException e) {
						Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE, null, e);
					}
				}
			};
			// start may already be on the EDT, and invokeAndWait throws an Error when called from
			// there, so in that case the runnable is run directly.
			if(SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
            if(!openedResource.get()) {
                openWorkspaceChooser();
            }
		}
		else {
            // Either resource option may be null; both are captured now and used only after the
            // workspace has opened.
            final String resourceIdentifier = cla.getOption("openResource");
            final String resourceName = cla.getOption("resourceDisplayName");

			String projectPath = getProjectLocation(args, cla);

			// The history option is matched case-insensitively against two values and copied in
			// lower case into the history system property. Any other value, or none, leaves the
			// property untouched.
			if ("jaeger".equalsIgnoreCase(cla.getOption("history", ""))) {
				System.setProperty("history", "jaeger");
			} else if ("cisterna".equalsIgnoreCase(cla.getOption("history", ""))) {
				System.setProperty("history", "cisterna");
			}

			// With no project given, openWorkspaceChooser blocks this thread until the chooser's
			// latch is released.
			if(projectPath == null) {
				openWorkspaceChooser();

			} else {
                // openWorkspace returns null on licence failure, cancellation or error. By then it
                // has already reopened the chooser or called stop.
                m_workspace = openWorkspace(projectPath);

                // With the qc flag the resource options are ignored and execution is delegated;
                // handleQCExecution also handles a null workspace.
                if(cla.hasFlag("qc")){
                    handleQCExecution(cla, projectPath);
                }
                else if(m_workspace != null){
                    // Open resource by ID (GUID) or name onto workspace
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The returned 0 or 203 code is discarded on this path; a failure
                            // shows only as the error dialog inside openResource.
                            openResource(resourceIdentifier, resourceName);
                        }
                    });
                }
			}
		}
		// Parks the launch thread until initiateReturn is called from stop, from the workbench's
		// exit listener or from a cancelled chooser. The code stored there becomes the
		// IApplication result.
		m_returnLatch.await();
		return Integer.valueOf(m_returnValue);
	}

    /**
     * Shows a warning dialog titled with Version.APP_NAME; callers here also pass a null parent.
     */
    protected static void showWarning(final Object message, final Component parent) {
		GeneralGUIUtils.showWarningWithTitle(message, Version.APP_NAME, parent);
	}

    protected static void showError(final Object message, final Component parent) {
		GeneralGUIUtils.showErrorWithTitle(message, Version.APP_NAME, parent);
	}

    /**
     * Runs a QC execution in the project that start opened. A ParseException from the arguments is
     * logged and written to the status output file. When no workspace opened, code 4 and a message
     * naming the project path are written to the file given by the output option.
     */
    private void handleQCExecution(CommandLineArguments cla, String projectPath){
        if(m_workspace != null){
            try{
                QCExecutionArgs qcArgs = new QCExecutionArgs(cla);
                DelegatedQCExecutionHandler handler = new DelegatedQCExecutionHandler(m_workspace);
                handler.executeInCurrentProject(qcArgs);
            }
            catch(QCExecutionArgs.ParseException e){
                Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE, "Error parsing Quality Center execution arguments.", e);
                DelegatedQCExecutionHandler.writeErrorStatusToOutputFile(e);
            }
        }
        else{
            String errorMessage = new StringBuilder("The specified project was invalid or does not exist: ").append(projectPath).toString();
            DelegatedQCExecutionHandler.writeErrorStatusToOutputFile(cla.getOption("output"),
                    4,
                    errorMessage);
        }
    }

	/**
	 * Removes the Eclipse workbench.xmi if it appears to be corrupt, as a corrupt file
	 * may prevent the application from starting up.
	 *
	 * @throws IOException
	 */
    private static void fixBrokenE4WorkbenchXmi() throws IOException {
		// Fixed location under the user profile directory where the E4 workbench keeps its model;
		// no other location is checked.
		final File workbenchXMI= new File(GeneralUtils.getProfilePath(),
				".eclipse/GHTools/workspace/.metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi");
		if (workbenchXMI.exists()) {
			if (isE4WorkbenchXmiBroken(workbenchXMI)) {
				// A failed delete is logged, and startup goes on regardless.
				if (!workbenchXMI.delete()) {
					Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE,
							"Unable to remove potentially corrupt workbench.xmi file: " + workbenchXMI.getCanonicalPath()
									+ " - this may prevent the Tools application from starting up and should be removed manually if needed.");
				}
			}
		}
	}

    /**
     * Resolution order: a non-empty project option wins; otherwise the last argument is used if
     * ProjectDefinition accepts it as a project file; otherwise the result is null. For example,
     * with no project option and a last argument that isProjectFile rejects, start falls back to
     * the chooser.
     */
    private static String getProjectLocation(String[] args, CommandLineArguments cla) {
        String project = cla.getOption("project");
        if(project != null && !project.isEmpty()){
            return project;
        }
        else if(args.length > 0){
            String arg = args[args.length - 1];
            if(ProjectDefinition.isProjectFile(arg)){
                return arg;
            }
        }

        return null;
    }

    /**
	 * Looks for the <children xsi:type="basic:TrimmedWindow" container within the XML of the workbench.xmi
	 * to ensure that there is at least one window available to the application - if there isn't we should
	 * just start anew by removing the file.
	 *
	 * @param pathName The path to the workbench.xmi file.
	 * @return true if no window definition was found or the file could not be parsed
	 */
	private static boolean isE4WorkbenchXmiBroken(final File pathName) {
	    // The quick pass reads line by line and accepts the file as soon as a line starts with a
	    // two-space-indented children element of type TrimmedWindow or Window.
	    BufferedReader br= null;
        try {

            final FileInputStream fin= new FileInputStream(pathName);
            br= new BufferedReader(new InputStreamReader(fin, "UTF-8")); //$NON-NLS-1$
            String line= br.readLine();
            while (line != null) {
            	// Returning here still runs the finally block, which closes the reader.
            	if (line.startsWith("  <children xsi:type=\"basic:TrimmedWindow")
						|| line.startsWith("  <children xsi:type=\"basic:Window")) {
                	//The workbench as a window defined.
                	return false;
                }

                //In case we have a corrupt file with a binary char containing a "<".
                final int startTag= line.indexOf( "<" );
                // The scan stops at the first line that has no "<" or whose first "<" is at an odd
                // index. For example, "  <children" (index 2) continues, while "   <x" (index 3)
                // ends the quick pass and sends the file to the slower check.
                if( startTag < 0 || startTag % 2 == 1 ) {
                    break;
                }
            	line= br.readLine();
            }
        } catch( final Exception e ) {
        } finally {
            try {
                if( br != null ) { br.close(); }
            } catch( final Exception e ) {}
        }

        // Reached whenever the quick pass found no window: at end of file, after an early break or
        // after any read error. The file is then loaded as an EMF resource.
        Logger.getLogger(GHTesterGUIApplication.class.getName()).warning("Unable to process workbench.xmi using quick check. Attempt EMF processing.");
        // line checking didn't work - lets do this the slow way...

        try {
            ResourceSet resSet = new ResourceSetImpl();
            Resource resource = resSet.getResource(URI.createFileURI(pathName.getAbsolutePath()), true);

            // Only the direct children of the first root object are checked, and a child whose
            // EClass name contains "Window" counts as a window definition. An empty resource makes
            // get(0) throw, and the catch turns that into a broken result.
            EObject root = resource.getContents().get(0);
            EList<EObject> children = root.eContents();
            for(EObject child : children) {
                if(child.eClass().getName().contains("Window")) {
                    return false;
                }
            }
        } catch (Exception e) {
            // it didn't parse!?
        }

        // Every path that reaches this point, including a load failure, reports the file as
        // broken, and the caller then deletes it.
        Logger.getLogger(GHTesterGUIApplication.class.getName()).severe("workbench.xmi missing window definition or failed to parse. File will be deleted.");
        return true;
    }

    /**
     * Registers a global dispatcher that sees key events before the focused component does, so
     * Ctrl+Shift+J opens the console frame from any window.
     */
    private void installKeyEventDispatcher() {
        final KeyboardFocusManager kfm= KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventDispatcher(new KeyEventDispatcher() {
            private final KeyStroke keyStroke= KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

            @Override
            public boolean dispatchKeyEvent(final KeyEvent e) {
                // A keystroke built from a key code describes the key press, so only the pressed
                // event matches. Returning true consumes that event so the focused component never
                // receives it, and the frame opens in a later EDT task.
                if (keyStroke.equals(KeyStroke.getKeyStrokeForEvent(e))) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JavaConsoleFrame.showFrame(m_console);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Matching by project id takes priority over matching by name across all profiles, and in each
     * pass the first profile in list order wins. A link with a null project id goes straight to
     * the name pass; the result is null when neither pass matches.
     */
    private static ConnectionProfile findConnectionProfileFor(final DeepLink link) {
        final List<ConnectionProfile> connectionProfiles = UserProfile.getInstance().getConnectionProfiles();
        if( link.getProjectId() != null ) {
            for (final ConnectionProfile connectionProfile : connectionProfiles) {
                if (link.getProjectId().equals(connectionProfile.getProjectId())) {
                    return connectionProfile;
                }
            }
        }

        for (final ConnectionProfile connectionProfile : connectionProfiles) {
            if (connectionProfile.getName().equals(link.getProjectName())) {
                return connectionProfile;
            }

        }
        return null;
    }

    /**
     * Can be reached several times, through BootWorkspaceListener, a cancelled chooser or a failed
     * licence check. The field is read into a local so the null check and close act on the same
     * listener.
     */
    @Override
	public void stop() {
        final ResourceRestartListener listener= m_resourceRestartListener;
        if( listener != null ) {
            listener.close();
        }
        initiateReturn(IApplication.EXIT_OK);
    }

 	/**
 	 * Signals the RCP Workbench's main thread to gracefully
 	 * exit the application. If the GUI EDT is ready to do so it will
 	 * call this through the {@link LifeCycleEventListener#onExit(Object, int)}
 	 * method.
 	 *
 	 * @param exitCode The exit code to signal for the main RCP returning.
 	 */
 	synchronized void initiateReturn(final int exitCode){
 		// The code is stored before countDown, so the released start thread returns exactly this
 		// value.
 		m_returnValue = exitCode;
 		m_returnLatch.countDown();
 	}

 	/**
     * @return true if the project was already open or we were able to open it.
 	 */
    private boolean handleProjectArgument( final String filePath) {
        // Only project files are handled here; any other path gives a warning and false.
        if (ProjectDefinition.isProjectFile(filePath)) {
            // When a workspace is already open, only the same project, compared by canonical path,
            // is accepted. The window is raised in either case, and an IOException during
            // canonicalisation counts as a mismatch.
            if (m_workspace != null) {
                restore();

                // Ensure that the project being opened is the same as the one that was already opened and is requested again.
                final String cfile = m_workspace.getProject().getProjectFilePath();
                try {
                    if (new File(cfile).getCanonicalFile().compareTo(new File(filePath).getCanonicalFile()) == 0) {
                        // All is good
                        return true;
                    }
                    // ... otherwise error dialog is displayed below
                } catch (final IOException e) {
                	// ... and, again, error dialog is displayed below
                }
                showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_unableToOpenTheProject, filePath), m_iconOwner);
                return false;
            }

            // Any chooser is disposed before opening; if openWorkspace then fails, it opens a new
            // chooser itself.
            closeWorkspaceChooser();

            m_workspace = openWorkspace(filePath);
            if( m_workspace != null ) {
            	return true;
            }
            else {
	        	return false;
	        }
        } else {
        	showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_aProjectCouldNot, filePath), m_iconOwner);
            return false;
        }
    }

    private void closeWorkspaceChooser() {
        // Reads the volatile field once and clears it before disposing, so a second call, or a
        // reader on another thread, sees null rather than a disposed chooser.
        final WorkspaceChooser chooser= m_chooser;
        if (chooser != null) {
            m_chooser= null;
            chooser.dispose();
        }
    }

    private void restore() {
        if( m_iconOwner != null ) {
	        m_iconOwner.setExtendedState(JFrame.NORMAL);
	        m_iconOwner.toFront();
        }

        //Need to check to see if the workbench has started
        //and if so restore it from minimized.
        try {
	        // Every Throwable thrown by these calls is swallowed, so restore never fails its
	        // caller.
	        if (PlatformUI.getWorkbench() != null) {
		        final Frame f = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
		        f.setExtendedState(JFrame.NORMAL);
		        f.toFront();
	        }
        }
        catch (final Throwable e) {
        }
    }

    /**
     * sends the application to the back... called after project open argument
     */
    private static void hide() {
        // Uses the same guarded pattern as restore; processArgs calls it after passing QC path
        // arguments on, pushing the workbench window behind other windows.
        try {
            if (PlatformUI.getWorkbench() != null) {
                final Frame f = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();

                f.toBack();
            }
        }
        catch (final Throwable e) {
        }
    }

	/**
	 * Returns the opened workspace or null. A licence failure calls stop, which ends start.
	 * Otherwise the splash is hidden before any logon dialog appears, and any open that throws a
	 * ProjectException or OperationCanceledException reopens the chooser through the finally
	 * block.
	 */
	private GHTesterWorkspace openWorkspace(final String filePath) {
	    if (ApplicationLicence.check(null)) {
		    boolean relaunchChooser= true;
    		try {
        		splashHide();
    			final GHTesterWorkspace workspace= openProjectWorkspace(filePath);
	            // Cleared only after a successful open, so ProjectException and
	            // OperationCanceledException both leave it true.
	            relaunchChooser= false;
				return workspace;
    		} catch (final ProjectException pe) {
    			handleException(pe);
    		} catch (final OperationCanceledException e) {
    		} finally {
    			if (relaunchChooser) {
    			    // Reopen the workspace chooser as nothing was opened
                    openWorkspaceChooser();
                }
		    }
	    }
	    else {
	        // A failed licence check stops the whole application instead of reopening the chooser.
	        stop();
	    }
	    return null;
	}

    private void openWorkspaceChooser() {
		// Blocks the caller until the chooser signals disposed. The chooser is only built by a
		// later EDT task, so a caller on the EDT returns without waiting.
		final CountDownLatch disposed= new CountDownLatch(1);

        // container check to rebuild profile from container
        if (Product.getProduct().startedFromContainer()) {
            // In container mode the connection profiles are rebuilt from the container.fs.root
            // property set in start, before the chooser reads them; an empty or missing root skips
            // the rebuild.
            final String rootPath = System.getProperty("container.fs.root");

            if (!org.apache.commons.lang.StringUtils.isEmpty(rootPath)) {
                UserProfile.getInstance().rebuildProfilesFromRoot(rootPath);
            }
        }

		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
            	// Each call builds a new chooser tied to this call's latch; its
            	// ProfileChoiceListener turns the user's choice into an opened workspace or a
            	// shutdown.
            	final WorkspaceChooser chooser= new WorkspaceChooser(disposed);
            	chooser.addChoiceListener(new ProfileChoiceListener());
            	chooser.setLocationRelativeTo(null);
            	chooser.setVisible(true); 

                // Written to the volatile field only after the chooser is shown, so code on other
                // threads may briefly still see null.
                m_chooser= chooser;
            }
		});

		//Close the splash screen to allow the user to interact with the chooser.
		splashHide();
		if (SwingUtilities.isEventDispatchThread()) {
			return;
		}
		try {
			// An interrupt is logged, and the frame cleanup below still runs.
			disposed.await();
		} catch (final InterruptedException exception) {
		    Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE, null, exception);
		}
		// Once the wait ends, the icon owner frame is disposed in a later EDT task.
		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
			@Override
            public void run() {
				final JFrame f = m_iconOwner;
				if (f != null) {
	                f.dispose();
				}
			}
    	});
    }

    /**
     * Tells the registered StartupMonitor service, if there is one, that the application is
     * running, which hides the splash screen. It is called from several places, and each call gets
     * and releases the service reference as a pair.
     */
    private static void splashHide() {
		// Hide the splash screen
	    final Bundle bundle = Activator.getDefault().getBundle();
	    final BundleContext bundleContext = bundle.getBundleContext();
	    final ServiceReference reference = bundleContext.getServiceReference(StartupMonitor.class.getName());
	    if (reference != null) {
	        try {
				// getService can give null, and calling applicationRunning on it then throws a
				// NullPointerException, which is caught; ungetService runs in every case.
				final StartupMonitor monitor = (StartupMonitor) bundleContext.getService(reference);
				monitor.applicationRunning();
	        }
	        catch (NullPointerException _e) {
	            // the monitor may be null
	        }
	        finally {
				bundleContext.ungetService(reference);
	        }
	    }
	}

    /**
     * Builds a ConnectionProfile for the file and opens it with no parent frame. A path that
     * ProjectDefinition does not accept as a project file gives a ProjectException.
     */
    private GHTesterWorkspace openProjectWorkspace(final String filePath) throws ProjectException {
        if(ProjectDefinition.isProjectFile(filePath)) {
    	    final ConnectionProfile connection= ConnectionProfile.forPath(new File(filePath));
    	    return openProjectWorkspace(null, connection);
        }
        else {
        	throw new ProjectException(GHMessages.GHTesterGUIApplication_SpecifiedFileType);
        }
    }

    /**
     * Shows only the exception message, with no parent component.
     */
    private static void handleException(final Exception e) {
        GeneralGUIUtils.showError(e.getMessage(), null);
    }

    private static SysOutputConsole createConsole() {
        return new SysOutputConsole(new DefaultStyledDocument());
    }

    /**
     * Cached credentials skip the logon dialog and, unlike doProjectLogon, do not go through
     * setDefaultPermissions.
     */
    private static void doProjectLogonWithCachedCredentials(
            final Project project,
            final CachedCredentials cachedCredentials) {

        project.setProjectLogon(new ProjectLogon(cachedCredentials.getLogonParameters()));
        project.getProjectDefinition().setAccessToken(cachedCredentials.getAccessToken());
    }

    /**
     * Asks for logon details through dialog-backed parameters. An unreachable server only informs
     * the user and continues with an empty ProjectLogon, while any other logon failure becomes a
     * ProjectException. The dialog factory is disposed in every case.
     */
    private static void doProjectLogon(Frame parent, Project project) throws ProjectException {
        DialogLogonParameterFactory lpf = new DialogLogonParameterFactory(parent);

        try {
            ProjectDefinition projectDefinition = project.getProjectDefinition();
            ProjectLogon projectLogon =
                ProjectLogon.performLogon(projectDefinition,
                        projectDefinition.getPermissionsSettings(), lpf, project);
            project.setProjectLogon(projectLogon);
        }
        catch (ProjectLogon.ProjectLogonUnavailableException e) {
            String msg = MessageFormat.format(GHMessages.ProjectLogon_serverNotAvailableWarning,
                    project.getProjectDefinition().getGHServerURL());
            GeneralGUIUtils.showInfoWithTitle(msg,
                    GHMessages.ProjectLogon_informationalTitle, parent);
            project.setProjectLogon(new ProjectLogon());
        }
        catch( ProjectLogon.ProjectLogonException ple ) {
            throw new ProjectException(ple.getMessage());
        }
        finally {
            lpf.dispose();
        }

        // Reached only after a successful logon or the fallback one, because a ProjectException
        // leaves the method before this line.
        setDefaultPermissions(project);
    }

    /**
     * Seeds an empty permission model, for a permissioned logon that is not an admin logon. The
     * first membership id receives the permission set that createPermissionSet builds for the
     * project, with ALLOW. This relies on getMembershipIds holding at least one entry.
     */
    private static void setDefaultPermissions(Project project) {
        ProjectLogon projectLogon = project.getProjectLogon();
        if (projectLogon.isPermissioned() && !projectLogon.isAdminLogon()) {
            PermissionModel permissionModel = project.getPermissionModel();
            Set<Identity> identities = permissionModel.getIdentities();
            if (identities.isEmpty()) {
                LdapPermissions permissions = projectLogon.getPermissions();
                String id = permissions.getMembershipIds().get(0);
                SecurityObjectMetaData.SecurityObjectType type = permissions.getMetaData(id).getType();
                String displayName = permissions.getMetaData(id).getShortName();
                Set<Permission> defaultPermissions = PermissionUtils.createPermissionSet(project, GrantState.ALLOW);
                permissionModel.setPermissions(new Identity(type, displayName, id), defaultPermissions);
            }
        }
    }

	/**
	 * Central open path used by the chooser, by deep links and by the command-line launch; parent
	 * may be null. The steps run in order: format prompt, logon, workspace and restart listener,
	 * the blocking open job, then the format rewrite and saving the project id. The project file
	 * is therefore rewritten only after a successful load.
	 */
	private GHTesterWorkspace openProjectWorkspace(final Frame parent, final ConnectionProfile profile) throws ProjectException {

	    final Project project= new GHTesterProject(profile);

        final ProjectDefinition projectDef = project.getProjectDefinition();

        // Prompt specifically for SE project format upgrade.  The user will arrive here either by opening a new
        // workspace or opening a project from within a currently open workspace.
        final boolean isSEProject = projectDef.hasStarterEditionProjectMarker();
        if( isSEProject ) {
            final String message = MessageFormat.format(GHMessages.GHTesterGUIApplication_createdUsingSE, projectDef.getName());
            // Only a YES_OPTION return continues. Cancel, closing the dialog or any other answer
            // throws OperationCanceledException, which every caller shown here catches and
            // ignores.
            final int i = GeneralGUIUtils.showOptionDialog(message,
                    GHMessages.GHTesterGUIApplication_projectCompatibility,
                    JOptionPane.OK_CANCEL_OPTION, new Object[]{ GHMessages.GHTesterGUIApplication_updateProjectFormat, GHMessages.GHTesterGUIApplication_Cancel }, parent, GHMessages.GHTesterGUIApplication_Cancel);
            if( i != JOptionPane.YES_OPTION ) {
                throw new OperationCanceledException();
            }
        }

        // Perform the actual logon
        if (profile.getCachedCredentials() != null) {
            doProjectLogonWithCachedCredentials(project, profile.getCachedCredentials());
        }
        else {
            doProjectLogon(parent, project);
        }

        // From now on the file chooser starts in the project root.
        GHFileChooser.setLastUsedDir(new File(project.getProjectRootPath()));
	    final GHTesterWorkspace workspace= new GHTesterWorkspace(m_core, project, m_console);
		// The listener is a shared instance that is set up again for each opened project and kept
		// in a field so stop can close it.
		m_resourceRestartListener= ResourceRestartListener.getInstance();
		m_resourceRestartListener.init(workspace, project);

		// The combined job wraps the project-open job and the workspace/workbench job; the
		// non-cancellable progress dialog runs it before its status is checked.
		final Job job= createOpenProjectWorksapceJob(project, workspace);
	    createProgressDialog(parent).invokeAndWait(job);
		final IStatus jobResult= job.getResult();
		// A status that is not OK becomes a ProjectException, with the job's exception as its
		// cause.
		if (!jobResult.isOK()) {
			throw new ProjectException(GHMessages.GHTesterGUIApplication_couldNotLoadTheProject, jobResult.getException());
		}

        if( isSEProject ) {
            // Update the project definition file with the project format
            final SimpleXMLConfig config = new SimpleXMLConfig();
            // The marker is removed from the in-memory definition, and the saved XML is then
            // written over the project file through the workspace resource, with force set and no
            // local history. Write failures are only printed.
            projectDef.removeStarterEditionProjectMarker();
            projectDef.save( config );
            final IFile projectResource = project.getProjectResource();
            if( projectResource != null ) {
                try {
                    projectResource.setContents(new ByteArrayInputStream( config.saveToBytes() ), true, false, null);

                    Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.WARNING, MessageFormat.format(GHMessages.GHTesterGUIApplication_seOpenedInFull, projectDef.getName()));
                } catch( final Exception e ) {
                    System.err.println( "Failed to update project file due to exception: " + e ); //$NON-NLS-1$
                }
            } else {
                System.err.println( "Failed to update project file. Project resource was null." ); //$NON-NLS-1$
            }
        }

        // ProjectId will only be null if this connection profile has never opened the project associated with it before
        if (profile.getProjectId() == null){
            // Storing the id lets findConnectionProfileFor match this profile by id on later deep
            // links.
            profile.setProjectId(workspace.getProject().getId());
        }
		return workspace;
	}

    /**
     * Attached to each workspace by the open job. It removes itself when the workspace closes and,
     * on an EXIT_APPLICATION event, also stops the application, which releases start. Other event
     * types are ignored.
     */
    private class BootWorkspaceListener implements ProjectWorkspaceListener {
		@Override
		public void workspaceEvent(final ProjectWorkspaceEvent event) {
			switch(event.getType()) {
				case WORKSPACE_CLOSED:
					event.getSource().removeProjectWorkspaceListener(this);
					break;
				case EXIT_APPLICATION:
					event.getSource().removeProjectWorkspaceListener(this);
		            GHTesterGUIApplication.this.stop();
					break;
			}
		}
	}

	/**
	 * Opens a deep link's target on the EDT, directly if already on it. The results view gets the
	 * selection only when the link has an execution id, a results reader is obtained and the link
	 * has a suite id. Every other case opens the item by id and name, and the window is restored
	 * afterwards.
	 */
	private void open(final DeepLink link) {
		final Runnable openDeepLinkRunnable = new Runnable() {
			@Override
            public void run() {
			    ResultsReader resultsReader = null;
			    // if we have an execution, we need the result reader.
			    if (link.getApplicationItemExecutionId() != null) {
			        try {
			            // Any exception while getting the reader leaves it null, which leads to
			            // the informational dialog.
			            resultsReader = m_workspace.getProject().getResultReader();
			        } catch (final Exception e) {
			        }
			        if (resultsReader == null) {
			            GeneralGUIUtils.showInfoWithTitle(GHMessages.GHTesterGUIApplication_asThereDoesNotSeem,
			                    GHMessages.GHTesterGUIApplication_reminder,
			                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
			        }
			    }

				if ((resultsReader == null) || (link.getSuiteId() == null)) {
					// it's an execution or
					// it's a deep link to a resource

					openResource(link.getApplicationItemId(), link.getApplicationItemName());

        		}
				else {
					// the deep link is a path into a collection of test results
					final IWorkbenchPage activePage= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

					// The active view is read after the perspective switch; the link is applied
					// only when that view is a ResultsViewPart, otherwise nothing is selected.
					PerspectiveSwitcher.doSwitch(activePage, "_com.talnoro.ghTester.results"); //$NON-NLS-1$

					final IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveView();
					if (viewPart != null) {
						if (viewPart instanceof ResultsViewPart) {
							final ResultsViewPart resultsViewPart = (ResultsViewPart) viewPart;
							resultsViewPart.setSelection(link);
						}
					}
				}
				restore();
			}
		};

 		if(SwingUtilities.isEventDispatchThread()) {
 			openDeepLinkRunnable.run();
 		} else {
 		    SwingUtilities.invokeLater(openDeepLinkRunnable);
 		}
	}

	/**
	 * Attempts to open a resource from its name or GUID on the current workspace
	 *
	 * @param resourceIdentifier the ID (GUID) of the resource.  This can also be the name of the resource, but is checked first.
     * @param resourceName the name of the resource - used in case no item was found for resourceIdentifier
     * @return 0 if resource is opened (not necessarily displayed, but opened is good enough) <br/>
	 *         203 application error code if resource was not found
	 */
 	private int openResource(String resourceIdentifier, String resourceName) {
 		// The target resource may be specified by the resource's GUID or by its path.
 		// Attempt to use the resource identifier to open the test.
        if (resourceIdentifier != null &&
            m_workspace != null) {
            // A blank identifier means the name is resolved as a path in the application model. A
            // null identifier, or no workspace, skips everything and returns 203 with no dialog.
            if (org.apache.commons.lang.StringUtils.isBlank(resourceIdentifier)) {
                resourceIdentifier =
                        ApplicationModelPathUtils.getIDForPath(resourceName,
                                m_workspace.getProject()
                                        .getApplicationModel());
            }
            else if (!isGUID(resourceIdentifier)) {
                // Given identifier is not a GUID, use it to open by path
                resourceName = resourceIdentifier;
                // An identifier containing a slash or backslash is a path. It becomes the display
                // name and is resolved to an id; for example, "Tests/Login" gives resourceName
                // "Tests/Login" and the id found for that path.
                resourceIdentifier =
                        ApplicationModelPathUtils.getIDForPath(resourceIdentifier,
                                                               m_workspace.getProject()
                                                                   .getApplicationModel());
            }

            // The lookup uses the id resolved above; a null item leads to the not-found error
            // below.
            IApplicationItem item = m_workspace.getProject().getApplicationModel().getItem(resourceIdentifier);
            if(item != null){
                final IApplicationItem finalItem = item;

                // The editor opens in a later EDT task, after the window is restored and with a
                // forced perspective change, so 0 is returned before the editor appears.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        restore();
                        ResourceViewerUtils.getEditor(finalItem, ResourceViewerUtils.ChangePerspective.FORCE);
                    }
                });

                return 0;
            } else {
                final String identifier;
                // The message names the quoted display name when one is known, and the id
                // otherwise.
                if (org.apache.commons.lang.StringUtils.isNotBlank(resourceName)) {
                    identifier = "'" + resourceName + "'";
                } else {
                    identifier = MessageFormat.format(GHMessages.GHTesterGUIApplication_withId, resourceIdentifier); 
                }
                showError(MessageFormat.format(GHMessages.GHTesterGUIApplication_resourceNotFound, identifier),
                        m_iconOwner );
            }
        }
        // 203 is returned both after the error dialog and when nothing was attempted.
        return 203;
    }

    /**
     * Anything without a slash or backslash counts as a GUID, so a plain name such as "Login" is
     * looked up directly as an id rather than as a path.
     */
    private static boolean isGUID(String resourceIdentifier) {
        if (resourceIdentifier.contains("\\") || resourceIdentifier.contains("/")) {
            return false;
        }
        return true;
    }

 	/**
 	 * Handles an argument set received with a socket. The work is queued on the EDT and this
 	 * method returns true at once; the result code, 0 unless a branch sets it, is sent and the
 	 * socket closed at the end of that task. Branches are tried in order: deep link, recognised QC
 	 * execution arguments, a path option for QC argument handling, then a project file with an
 	 * optional resource.
 	 */
 	@SuppressWarnings("hiding")
	public boolean processArgs(final String[] args, final Socket sck) {

 		final CommandLineArguments cla = getCLA(args);

	    SwingUtilities.invokeLater(new Runnable() {
	        @Override
            public void run() {
	            int retVal = 0;

	            if(isDeepLinkOnly(args)){
	                retVal = handleDeepLink(args);
	            }
	            else if (QCExecutionArgs.recognized(args)) {
                    try{
                        QCExecutionArgs qcArgs = new QCExecutionArgs(args);
                        DelegatedQCExecutionHandler handler = new DelegatedQCExecutionHandler(m_workspace);
                        handler.process(qcArgs);
                    }
                    catch(QCExecutionArgs.ParseException e){
                        Logger.getLogger(GHTesterGUIApplication.class.getName()).log(Level.SEVERE, "Error parsing Quality Center execution arguments.", e);
                        DelegatedQCExecutionHandler.writeErrorStatusToOutputFile(e);
                    }
    	        }
	            else {
	            	final String qcPropsPath = cla.getOption("path");
	                // This is a Quality Center run, so process the given arguments.
	                if (org.apache.commons.lang.StringUtils.isNotBlank(qcPropsPath)) {
	                    final DelegatedQCArgumentHandler handler= new DelegatedQCArgumentHandler(m_workspace);
	                    retVal = handler.process(cla);
	                    hide();
	                }
	                else {
	                	final String projectFile = getProjectLocation(args, cla);
		                if(projectFile == null){

		                	// The arguments are joined without separators in the error message.
		                	final StringBuilder builder = new StringBuilder();
		                	for (final String s : args) {
								builder.append(s);
							}
		                    showError(MessageFormat.format(GHMessages.GHTesterGUIApplication_unableToDetermineProject, builder.toString()), m_iconOwner);
		                } else if (handleProjectArgument(projectFile)) {
		                    final String resource = cla.getOption("openResource");
		                    final String resourceName= cla.getOption("resourceDisplayName");
		                    if ((resource != null) || (resourceName != null)) {
		                        retVal = openResource(resource, resourceName);
		                    }
	                    }
	                }
	            }
	            SimpleServer.sendThenClose(sck, retVal);
	        }
	    });

	    return true;
	}

 	/**
 	 * Defines the parser's vocabulary: two boolean flags and twelve valued options. The same
 	 * parser setup is used at launch and for arguments received with a socket.
 	 */
 	@SuppressWarnings( "boxing" )
	private static CommandLineArguments getCLA( final String[] args ) {
		return new CommandLineArguments(args,
		                                Arrays.asList("showHistory", "qc"),
		                                Arrays.asList("project", "fsRoot", "container", "openResource", "resourceDisplayName", "path", "run", "environment", "output", "qcts", "qctest","history"));
	}

	/**
	 * True only for exactly one non-null argument that DeepLink recognises; a link passed together
	 * with other arguments is handled as ordinary arguments.
	 */
	private static boolean isDeepLinkOnly(final String[] args) {
		boolean result=false;
	    if (args.length == 1 && args[0] != null) {
	    	final String ghTesterURLString= args[0];
	        if (DeepLink.looksLikeGHTesterDeepLink(ghTesterURLString)) {
                result = true;
	        }
	    }
        return result;
	}

	/**
	 * With no workspace, the link goes through the chooser listener as a LINK_OPEN action. If the
	 * linked project is already open, the link is opened in place; otherwise the user may confirm
	 * restarting the workbench window with the link string. The return value stays 0 on every
	 * path.
	 */
	private int handleDeepLink(final String[] args) {
		int retVal = 0;
		final String ghTesterURLString= args[0];
		try {
			final DeepLink link= DeepLink.valueOf(ghTesterURLString);
			if (m_workspace == null) {
				new ProfileChoiceListener().action(WorkspaceChooser.WorkspaceAction.LINK_OPEN, link);
			}
			else if (isOpenProjectReferencedBy(link)) {
				open(link);
			}
			else {
				final String message;
				if (link.getProjectName() == null) {
					message = GHMessages.GHTesterGUIApplication_theLinkYouwish2;
				}
				else {
					message = MessageFormat.format(GHMessages.GHTesterGUIApplication_theLinkYouwish, link.getProjectName());
				}
				final int choice= GeneralGUIUtils.showConfirm(message,
						GHMessages.GHTesterGUIApplication_closeCurrentProject,
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
				switch (choice) {
				case JOptionPane.YES_OPTION:
                    // Restarting passes the link string to the workbench window; declining leaves
                    // the current project open and does nothing.
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().restart(ghTesterURLString);
					break;
				default:
				    //no-op
				}
			}
		} catch (final ParseException parseException) {
			showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_suppliedRITLink, parseException.getMessage()), null);
		}
		return retVal;
	}

	private boolean isOpenProjectReferencedBy(final DeepLink link) {
		// Projects are compared only by id, so a link without a project id never matches and leads
		// to the close-current-project prompt.
		return m_workspace.getProject().getId().equals(link.getProjectId());
	}


	/**
	 * Every preference change reapplies the tooltip delay, whichever key changed.
	 */
	@Override
	public void preferencesChanged(final WorkspacePreferencesEvent event) {
		setToolTipDismissDelay();
	}


	/**
	 * The delay is in seconds, with a default of 4, and an unparsable preference keeps 4. A value
	 * above zero is converted to milliseconds and enables tooltips, so "10" gives 10000. Zero or a
	 * negative value disables tooltips altogether.
	 */
	private static void setToolTipDismissDelay() {
		int delay= Integer.parseInt("4");
		try {
			delay= Integer.parseInt(WorkspacePreferences.getInstance().getPreference(
					"Workspace.tooltip.dismiss.delay", "4"));
		} catch (final NumberFormatException e) {
			//ignore
		}
		if( delay>0 ) {
			ToolTipManager.sharedInstance().setDismissDelay(delay*1000);
			ToolTipManager.sharedInstance().setEnabled(true);
		}
		else {
			ToolTipManager.sharedInstance().setEnabled(false);
		}
	}


	/**
	 * Job body run under the progress dialog: it opens the workspace, attaches listeners, creates
	 * the workbench and runs it on the EDT, then hides the splash.
	 */
	private Job createWorkspaceJob(final GHTesterWorkspace workspace) throws ProjectException {
		final Job job= new Job(GHMessages.GHTesterGUIApplication_openingWorkbench1) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask(GHMessages.GHTesterGUIApplication_openingWorkbench2, IProgressMonitor.UNKNOWN);

			    try {
					monitor.subTask(GHMessages.GHTesterGUIApplication_initialisingUI1);
					Logger.getLogger("com.talnoro.stats").log(Level.INFO, GHMessages.GHTesterGUIApplication_initialisingUI2); //$NON-NLS-1$
					try {
						// The ProjectException is wrapped in an unchecked exception because
						// Job.run cannot throw checked exceptions.
						workspace.open();
					} catch ( final ProjectException e ) {
						throw new RuntimeException(e);
					}
					// BootWorkspaceListener ties the workspace's exit event to stop;
					// AuthWorkspaceListener is added alongside it.
					workspace.addProjectWorkspaceListener(new BootWorkspaceListener());
					workspace.addProjectWorkspaceListener(new AuthWorkspaceListener());

                    WorkbenchAdvisor advisor = new GHTesterWorkbenchAdvisor(workspace);

                    //Run the real workbench on the EDT.
                    Logger.getLogger("com.talnoro.stats").log(Level.INFO,"Creating Workbench");
                    final IWorkbench createWorkbench = PlatformUI.createWorkbench( advisor );

					//Have to shutdown the workspace when the workbench shuts down.
                	createWorkbench.addWorkbenchListener(new IWorkbenchListener() {
                		// The workspace is closed only after the workbench has shut down, and
                		// preShutdown never vetoes the shutdown.
                		@Override
                        public void postShutdown(final IWorkbench workbench) {
                			workspace.close();
                		}
					@Override
                    public boolean preShutdown(final IWorkbench workbench) {
						return true;
					}

                	});

                	// The workbench's exit code goes to initiateReturn, so it becomes the value
                	// that start returns.
                	createWorkbench.addLifeCycleEventListener(new LifeCycleEventListener() {
						@Override
                        public void onExit(final Object eventSource, final int exitCode) {
							initiateReturn(exitCode);
						}

                	});

                	Logger.getLogger("com.talnoro.stats").log(Level.INFO,"Starting Workbench");
               		// invokeAndWait keeps the job thread, and with it the progress dialog, waiting
               		// until the workbench run call returns on the EDT.
               		SwingUtilities.invokeAndWait(new Runnable() {
						@Override
                        public void run() {
							createWorkbench.run();
						}
                	});

               		Logger.getLogger("com.talnoro.stats").log(Level.INFO,"All done, hiding splash");
               		splashHide();
			    } catch ( final InterruptedException e) {
			    	// An interrupt while waiting for the workbench run is reported as an
			    	// OperationCanceledException.
			    	throw new OperationCanceledException();
			    } catch ( final InvocationTargetException e) {
			    	throw GeneralUtils.rethrow(e);
			    } finally {
			    	// monitor.done runs on every exit, including exceptions.
			    	monitor.done();
			    }
			    return Status.OK_STATUS;
			}
		};

		return job;
	}

	/**
	 * Cancel is disabled, so the user cannot abort the load once it has begun.
	 */
	private ProgressDialog createProgressDialog(final Frame parent) throws ProjectException {
		final ProgressDialog ret= new ProgressDialog(parent,
				new JobInfo(GHMessages.GHTesterGUIApplication_loadingProj, OPENING_STATIC_TEXT , OPENING_ICON));
		ret.disableCancel();
		return ret;
	}


	/**
	 * Gets the project's open job from project.open with a fresh ProblemsModel and builds the
	 * workspace job. It then wraps both, together with this application and the model, in one
	 * GHTesterGUIApplicationOpenMonitorible.
	 */
	private GHTesterGUIApplicationOpenMonitorible createOpenProjectWorksapceJob(final Project project, final GHTesterWorkspace workspace) throws ProjectException {
		final ProblemsModel model = new ProblemsModel();
		final Job projectMon= project.open(model);
		final Job workspaceMon= createWorkspaceJob(workspace);

		return new GHTesterGUIApplicationOpenMonitorible(this, model, projectMon, workspaceMon);
	}

	/**
	 * Listens for interactions of the user with the welcome screen.
	 *
	 */
    private final class ProfileChoiceListener implements WorkspaceChooserListener {
        /**
         * CANCELLED saves the user profile and stops the application. Every other action needs a
         * licence, hides the chooser while it works and shows it again unless a workspace opened.
         * In the finally block, disposeChooser decides whether the chooser is closed.
         */
        @Override
        public void action(final WorkspaceChooser.WorkspaceAction type,
                           final Object target) {

            boolean disposeChooser = false;

            try {
                if (type == WorkspaceChooser.WorkspaceAction.CANCELLED) {
                    // Mark the chooser for disposal
                    disposeChooser = true;
                    processCancelled();
                } else {
                    // When the licence check fails nothing else happens, and the chooser stays as
                    // it was.
                    if (ApplicationLicence.check(m_chooser)) {
                        m_chooser.setVisible(false);
                        ConnectionProfile profile = null;
                        DeepLink link = null;

                        switch (type) {
                            case PROJECT_CREATE:
                                // A null profile from either wizard falls through to showing the
                                // chooser again.
                                profile = WizardLibrary.newProject(m_chooser);
                                break;
                            case PROJECT_OPEN:
                                profile = (ConnectionProfile) target;
                                break;
                            case PROJECT_CLONE:
                                profile = WizardLibrary.cloneProject(m_chooser, (ConnectionProfile) target);
                                break;
                            case LINK_OPEN:
                                link = (DeepLink) target;
                                if (link != null) {
                                    profile = findConnectionProfileFor(link);
                                }
                                break;
                            default:
                                // Purposely blank: the workspace chooser only handles the actions
                                // which have a case statement.
                                break;
                        }

                        if (profile != null) {
                            try {
                                // Mark the chooser for disposal automatically once we've successfully opened a Workspace
                                m_workspace = openProjectWorkspace(m_chooser, profile);
                                disposeChooser = true;

                                if (m_workspace != null && link != null) {
                                    open(link);
                                }
                            } catch (final ProjectException e) {
                                // The error is shown and the chooser is displayed again, because
                                // disposeChooser is still false.
                                handleException(e);
                            } catch (final OperationCanceledException e) {
                                //Ignore
                            }
                        } else if (link != null) {
                            showWarning(MessageFormat.format(GHMessages.GHTesterGUIApplication_unableToLocateProject,
                                    link.getProjectName(), link.getProjectId()), m_chooser);
                        }

                        // If no Workspace was opened
                        if (!disposeChooser) {
                            m_chooser.setVisible(true); // Reopen workspace chooser such that the user may perform other actions
                        }

                    }
                }
            } catch (RuntimeException e) {
                // Force closure in the event of a non-handled exception such that the chooser is disposed of
                Logger.getLogger(ProfileChoiceListener.class.getName()).log(Level.SEVERE, null, e);
                disposeChooser = true;
            } finally {
                if (disposeChooser) {
                    closeWorkspaceChooser();
                }
            }
        }

        /**
         * Saves the user profile before stop releases start with EXIT_OK.
         */
        private void processCancelled() {
            UserProfile.getInstance().save();
            stop();
        }
    }

}

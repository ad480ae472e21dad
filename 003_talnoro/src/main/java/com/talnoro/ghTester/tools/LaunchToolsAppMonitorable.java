/*
 * Eclipse Job that starts the external tools application as a child process and then waits until
 * stopProcessing is called or the user cancels. The preprocessing runnable runs first. The process
 * is then launched from the install launcher directory with an OS-specific command, followed by
 * the project name, the project path and a server port. Merged output is logged line by line with
 * a "[TOOLS APP]" prefix, and a separate thread logs the exit code when the process ends.
 */
package com.talnoro.ghTester.tools;

import com.talnoro.utils.StreamGobbler;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class LaunchToolsAppMonitorable extends Job  {

	private final static Logger LOGGER = Logger.getLogger(LaunchToolsAppMonitorable.class.getName());

	private final String projectName;
	private final String projectPath;
	private final int serverPort;

	/**
	 * Single-use gate: stopProcessing counts it down and run stops waiting; later counts have no
	 * effect.
	 */
	private final CountDownLatch launchAppLatch = new CountDownLatch(1);

	private final Runnable m_preprocessRunnable;

	public LaunchToolsAppMonitorable(Runnable preprocessRunnable, String projectName, String projectPath, int serverPort){
		super("Launch Tools App");
		m_preprocessRunnable = preprocessRunnable;
		this.projectName = projectName;
		this.projectPath = projectPath;
		this.serverPort = serverPort;
	}

    protected IStatus run(IProgressMonitor monitor) {

		monitor.beginTask(null, IProgressMonitor.UNKNOWN);

		StringBuilder sb = new StringBuilder();
		sb.append("Launching tools app - ");

		//Pre-processing here, before we set up the process...
		m_preprocessRunnable.run();

		ProcessBuilder toolsApp = new ProcessBuilder();
		toolsApp.directory(InstallLocation.getLauncherDirectory());
		sb.append("Dir: " + InstallLocation.getLauncherDirectory());

		// Cross platform command name
		String[] toolsAppExecutable = determineExeNameBasedOnOS();
		List<String> arguments = new ArrayList<String>();

		arguments.addAll(Arrays.asList(toolsAppExecutable));
		arguments.add(projectName);
		arguments.add(projectPath);
		// For example, on Linux with project "P", path "/w/P" and port 4000, the command is
		// ["./eclipse", "P", "/w/P", "4000"].
		arguments.add(Integer.toString(serverPort));

		toolsApp.command(arguments);
		sb.append(", Args: " + arguments );
		// Merging stderr into stdout lets the single stream follower below log both, and stops the
		// child from blocking on an unread error pipe.
		toolsApp.redirectErrorStream( true );
		try {
			Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.INFO, sb.toString());
			Process process = toolsApp.start();
			// Started before the output is followed, so the exit code is logged on its own thread
			// whatever happens to the output reader.
			logCompletion lg = new logCompletion(process);
			lg.start();

			StreamGobbler.follow(process.getInputStream(), new StreamGobbler.Callback() {

				public void onLine(String line, boolean discardedEOL) {
					LOGGER.info("[TOOLS APP] " + line);
				}
			});
		} catch (Throwable exception) {
			Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.WARNING, "Failed to launch " + StringUtils.join(arguments.iterator(), (" ")), exception);
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", exception.getMessage(), exception);
		}

		// Wait for the started callback from the tools app, or until cancelled
		try {

			Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.INFO, "Awaiting started command callback from Tools App");
			// Polls in one-second slices so a cancel on the progress monitor is noticed within
			// about a second; the loop ends when the latch opens or the monitor is cancelled.
			while(!launchAppLatch.await(1, TimeUnit.SECONDS) && !monitor.isCanceled()) {}
		} catch (InterruptedException e1) {
			Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.INFO, "Cancelled whilst awaiting start of Tools App");
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
    }

	private String[] determineExeNameBasedOnOS() {
		String executableName = "eclipse";
		String[] toolsAppExecutable;
		if(Platform.getOS().equals("win32")) { //$NON-NLS-1$
			toolsAppExecutable = new String[] {executableName + ".exe"}; //$NON-NLS-1$
		} else if(Platform.getOS().equals("macosx")) { //$NON-NLS-1$
    		// On macOS the app bundle is started through "open", and "--args" passes the project
    		// arguments that follow to the app rather than to open.
    		toolsAppExecutable = new String[]{"open", executableName + ".app", "--args"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		} else {
			toolsAppExecutable = new String[] {"./" + executableName}; //$NON-NLS-1$
		}
		return toolsAppExecutable;
	}

    public void stopProcessing() {
    	launchAppLatch.countDown();
	}

    class logCompletion extends Thread {
	        private final Process child;

	        public logCompletion(Process child) {
	            this.child = child;
	        }

	        @Override
	        public void run() {

	            try {
	                // Blocks this thread until the child exits.
	                int exit = child.waitFor();
	                Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.INFO, "Tools app exited with code " + exit);
	            } catch (InterruptedException e) {
	                Logger.getLogger(LaunchToolsAppMonitorable.class.getName()).log(Level.WARNING, e.getMessage());
	            }
	        }
	    }

}

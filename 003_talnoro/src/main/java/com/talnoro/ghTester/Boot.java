/*
 * Starts the application so that only one instance runs per user profile, using an OS file lock on
 * a lock file in the profile directory. The process that gets the lock opens a local server over
 * the port file, starts the GUI, and hands argument arrays sent by later launches to the
 * application. A launch that cannot get the lock either shows an error when it has no arguments,
 * or forwards them through a client over the same port file and returns the reply. Each setup
 * failure shows a dialog and calls System.exit with its own status code. Nested finally blocks
 * undo startup in reverse order.
 */
package com.talnoro.ghTester;

import com.talnoro.common.Version;
import com.talnoro.ghTester.gui.ILogBoot;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.workspace.GHTesterGUIApplication;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.socket.ArgumentsProcessor;
import com.talnoro.ghTester.socket.Client;
import com.talnoro.ghTester.socket.Server;
import com.talnoro.ghTester.socket.SimpleClient;
import com.talnoro.ghTester.socket.SimpleServer;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.licence.Product;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;

public class Boot {
	private static final Logger LOGGER = Logger.getLogger(Boot.class.getName());

	/**
	 * Distinct exit statuses; each failing path passes one to System.exit and also returns it.
	 */
	private static final int GHTESTER_ALREADY_RUNNING = 1;
	private static final int GHTESTER_COULD_NOT_LAUNCH = 2;
	private static final int GHTESTER_PORTS_IN_USE = 3;
	private static final int GHTESTER_COULD_NOT_DELEGATE = 4;
	private static final int GHTESTER_UNABLE_TO_CREATE_LOCK_FILE = 5;

	/**
	 * Both the server in the lock-holding process and the client in later launches are built over
	 * this file, which lives in the profile directory.
	 */
	public static final String PORT_FILE_NAME = ".ghTesterPort";
	private static final String LOCK_FILE_NAME = ".ghTesterLock";

	public Object run(IApplicationContext context) {
		// Every thread without its own handler has uncaught exceptions logged at SEVERE under the
		// thread's name instead of printed by the default handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LOGGER.log(Level.SEVERE, t.getName(), e);
			}
		});

		// Touches the message bundle on a background thread so it is loaded early.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String progressStarting = GHMessages.GHTesterGUIApplication_ritCurrentLoading;
			}
		}).start();

		// Initialise the user profile.
		UserProfile.getInstance();

		// Forces the SSL registry to initialise.
		SSLRegistry.INSTANCE.getClass();

		// Only used when this launch does not get the lock, to decide between reporting an error
		// and forwarding.
		String[] args = Platform.getApplicationArgs();

		try {
			if (!Product.getProduct().isHCL()) {
				ILogBoot.initialise();
			}

			// Both files share one profile path, so launches with the same profile compete for the
			// same lock and reach the same port.
			File delegatePortFile = new File(GeneralUtils.getProfilePath(), PORT_FILE_NAME);
			File lockFile = new File(GeneralUtils.getProfilePath(), LOCK_FILE_NAME);
			FileLock lock;
			try {
				// The boolean result is ignored: an existing file is fine, since only the lock
				// decides which instance runs. An IOException here or from locking ends the launch
				// with status 5.
				lockFile.createNewFile();
				lock = X_getFileLock(lockFile);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception attempting to create lock", e);
				return exitShowingError("Unable to start because the lock file '" + lockFile.getPath() + "' could not be created.", GHTESTER_UNABLE_TO_CREATE_LOCK_FILE);
			}
			// A non-null lock makes this process the primary instance.
			if (lock != null) {
				try {
					final Server delegateServer = new SimpleServer(delegatePortFile);
					try {
						// A false result means no port could be opened, so startup stops with
						// status 3.
						if (!delegateServer.create()) {
							return exitShowingError(GHMessages.Boot_noPortAvailableOfRIT, GHTESTER_PORTS_IN_USE);
						}
						// The port is published before the GUI starts.
						GHTester.setPort(delegateServer.getPort());

						final GHTesterGUIApplication application = new GHTesterGUIApplication();
						try {
						    // Registered before start so that arguments forwarded by later
						    // launches are routed to processArgs while the application runs. The
						    // boolean from processArgs is handed back to the server.
						    delegateServer.addReceiveCallback(new ArgumentsProcessor() {

		                        @Override
		                        public boolean processArguments(String[] arguments, Socket socket) {
		                            return application.processArgs(arguments, socket);
		                        }
		                    });
							// Whatever start returns becomes the result of run. The finally still
							// calls stop if start throws.
							return application.start(context);
						} finally {
							application.stop();
						}
					} finally {
						delegateServer.close();
					}
				} finally {
					// The lock is released last, after the application has stopped and the server
					// has closed. A new launch can therefore become primary only once this one no
					// longer serves the port.
					try {
						lock.release();
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Failed to release file lock", e);
					}
				}
			} else {
				// With no arguments there is nothing to forward, so the second launch reports that
				// an instance is running and exits with status 1.
				if (args.length == 0) {
					return exitShowingError(GHMessages.Boot_anInstanceOfRIT, GHTESTER_ALREADY_RUNNING);
				}
				// The result is the primary's response, or status 4 if delegation failed.
				return X_sendCommandArgs(delegatePortFile, args);
			}
		} catch (Exception startupFailure) {
			// Any other startup failure prints the trace and exits with status 2.
			startupFailure.printStackTrace();
			System.exit(GHTESTER_COULD_NOT_LAUNCH);
			return GHTESTER_COULD_NOT_LAUNCH; // not reached
		} finally {
			// Reached only on paths that return without calling System.exit, for example after
			// start returns or after forwarding arguments.
			X_disposeAllWindows();
		}
	}

	private static void X_disposeAllWindows() {
		// Runs on the event dispatch thread and waits for it to finish. Each window is disposed in
		// its own try, so one failing window does not stop the rest.
		GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					try {
						LOGGER.log(Level.INFO, "Disposing: " + window);
						window.dispose();
					} catch (Throwable t) {
						LOGGER.log(Level.SEVERE, null, t);
					}
				}
			}
		});
	}


	/**
	 * tryLock returns null when another process holds the lock. An OverlappingFileLockException,
	 * raised when this JVM already holds an overlapping lock, is also mapped to null. Either way
	 * the caller treats the launch as a second instance.
	 */
	private static FileLock X_getFileLock(File lockFile) throws IOException {
		RandomAccessFile fileHandle = new RandomAccessFile(lockFile, "rw");
		FileChannel fileChannel = fileHandle.getChannel();
		try {
			return fileChannel.tryLock();
		} catch (OverlappingFileLockException e) {
			return null;
		}
	}

	/**
	 * If connect returns false, or any exception is thrown, the method falls through to status 4.
	 * close runs whenever the client was constructed.
	 */
	private static int X_sendCommandArgs(File delegatePortFile, String[] args) {
		try {
			Client client = new SimpleClient(delegatePortFile);
			try {
				if (client.connect()) {
					client.send(args);
					return client.getResponse();
				}
			} finally {
				client.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return GHTESTER_COULD_NOT_DELEGATE;
	}

	/**
	 * Shows a modal dialog on the event dispatch thread and blocks until it is dismissed, then
	 * exits. The return is only reached if System.exit does not end the process.
	 */
	private static int exitShowingError(final String message, int exitStatus) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					Icon i = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png");
					JOptionPane.showMessageDialog(null, message, Version.APP_NAME, JOptionPane.INFORMATION_MESSAGE, i);
				}
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, null, e);
		}
		System.exit(exitStatus);
		return exitStatus;
	}
}

package com.talnoro.common.gui;

import java.awt.EventQueue;
import java.awt.Window;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * An application whose work, {@link #startPortable(IApplicationContext)}, runs on the main thread
 * (the application is declared with thread="main"). The launcher ends the JVM as soon as start
 * returns, so while startPortable has left Swing windows showing, the main thread stays in start
 * and only returns, with startPortable's result as the exit code, once the Swing event pump has
 * no visible window left. An application that opens no window returns at once.
 */
public abstract class MainThreadEventPumpApplication implements IApplication {

	private static final long POLL_MILLIS = 250L;

	/**
	 * The application's own work, the same on every platform.
	 * @return the exit code (an Integer) or another application result
	 */
	public abstract Object startPortable(IApplicationContext context) throws Exception;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Object result = startPortable(context);
		while (isWindowShowing()) {
			Thread.sleep(POLL_MILLIS);
		}
		return result;
	}

	@Override
	public void stop() {
		// the work ends with startPortable or with its last window
	}

	/**
	 * True while a Swing window is visible. Without an event dispatch thread Swing was never
	 * started, and AWT is then left untouched.
	 */
	private static boolean isWindowShowing() throws Exception {
		boolean pumping = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			pumping |= thread.isAlive() && thread.getName().startsWith("AWT-EventQueue");
		}
		if (!pumping) {
			return false;
		}
		final boolean[] showing = new boolean[1];
		EventQueue.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					showing[0] |= window.isVisible();
				}
			}
		});
		return showing[0];
	}
}

package com.talnoro.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

/**
 * The Gogo shell (the OSGi console) reads standard input and prints its prompt to standard
 * output. A program that owns the console stops it first.
 */
public final class GogoUtils {

	private static final Logger LOGGER = Logger.getLogger(GogoUtils.class.getName());

	private GogoUtils() {
	}

	/**
	 * Stops, for this run only, every active Gogo and Equinox console bundle, then waits at most
	 * timeoutMillis for the shell's threads to end. Outside a framework, or with no shell
	 * installed, it does nothing.
	 */
	public static void stopGogo(long timeoutMillis) {
		Bundle self = FrameworkUtil.getBundle(GogoUtils.class);
		if (self == null || self.getBundleContext() == null) {
			return;
		}
		boolean stopped = false;
		for (Bundle bundle : self.getBundleContext().getBundles()) {
			String name = bundle.getSymbolicName();
			if (name != null && bundle.getState() == Bundle.ACTIVE
					&& (name.startsWith("org.apache.felix.gogo.") || name.equals("org.eclipse.equinox.console"))) {
				try {
					bundle.stop(Bundle.STOP_TRANSIENT);
					stopped = true;
				} catch (BundleException e) {
					LOGGER.log(Level.WARNING, "Could not stop " + name, e);
				}
			}
		}
		long end = System.currentTimeMillis() + timeoutMillis;
		while (stopped && isShellRunning() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static boolean isShellRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && thread.getName().toLowerCase().contains("gogo")) {
				return true;
			}
		}
		return false;
	}
}

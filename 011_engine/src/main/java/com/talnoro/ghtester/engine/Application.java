/*
 * Runs as an Eclipse Equinox application: it hands the platform's command-line arguments to
 * Slave.invoke, logs anything thrown at SEVERE level, and reports a normal exit.
 */
package com.talnoro.ghtester.engine;

import com.talnoro.ghTester.performance.Slave;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {
	private static final Logger LOGGER = Logger.getLogger(Application.class.getName());

	public Object start(IApplicationContext context) throws Exception {
		try {
			Slave.invoke(Platform.getApplicationArgs());
		} catch (Throwable exception) {
			LOGGER.log(Level.SEVERE, exception.toString(), exception);
		}
	    return EXIT_OK;
    }

	public void stop() {
	}

}

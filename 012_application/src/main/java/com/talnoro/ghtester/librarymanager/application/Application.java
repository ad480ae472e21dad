/*
 * Equinox application that passes the platform's application arguments to
 * GHTesterConfigurator.main and reports a normal exit once that call returns.
 */
package com.talnoro.ghtester.librarymanager.application;

import com.talnoro.common.gui.MainThreadEventPumpApplication;
import com.talnoro.ghTester.GHTesterConfigurator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application extends MainThreadEventPumpApplication {
	@Override
	public Object startPortable(IApplicationContext context) throws Exception {
		GHTesterConfigurator.main(Platform.getApplicationArgs());
		// Reached only if main returns normally; any exception it throws propagates out of
		// startPortable instead.
		return IApplication.EXIT_OK;
	}
}

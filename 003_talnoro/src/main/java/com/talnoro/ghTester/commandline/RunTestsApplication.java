package com.talnoro.ghTester.commandline;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The RunTests application (id com.talnoro.ghTester.RunTests): runs {@link CmdLine} with the
 * application arguments and returns its code.
 */
public class RunTestsApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) {
		return CmdLine.invoke(Platform.getApplicationArgs());
	}

	@Override
	public void stop() {
		// the run ends with CmdLine.invoke
	}
}

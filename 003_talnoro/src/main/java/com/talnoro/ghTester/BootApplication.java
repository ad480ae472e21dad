package com.talnoro.ghTester;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The GUI application (id com.talnoro.ghTester.gui): starts the workbench through {@link Boot}.
 */
public class BootApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		return new Boot().run(context);
	}

	@Override
	public void stop() {
		// the workbench ends when its last window closes
	}
}

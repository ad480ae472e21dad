package com.talnoro.ghTester.mercury;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The Quality Center starts (ids com.talnoro.ghTester.ExecTest and
 * com.talnoro.ghTester.ResourceSelector): runs the static main(String[]) of the class that the
 * parameter "main" of plugin.xml names with the application arguments.
 */
public class MainApplication implements IApplication, IExecutableExtension {

	private String main;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		main = (String) ((Map<?, ?>) data).get("main");
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Class.forName(main).getMethod("main", String[].class).invoke(null, (Object) Platform.getApplicationArgs());
		return EXIT_OK;
	}

	@Override
	public void stop() {
		// the run ends with main
	}
}

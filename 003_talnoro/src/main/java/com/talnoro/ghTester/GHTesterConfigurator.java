/*
 * Command-line entry that picks one mode, checked in this order: a genLibSettings path, a
 * processLibSettings path, the silent flag, the installer flag, and otherwise the GUI. The first
 * three modes build a LibraryConfig and exit with status 0. The two GUI modes return without
 * calling exit. Any Throwable is logged, printed to stderr and ends the process with status -1.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.LibraryConfigWriter;
import com.talnoro.utils.CommandLineArguments;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GHTesterConfigurator {

	private static Logger LOGGER = Logger.getLogger(GHTesterConfigurator.class.getName());

	private static final String INSTALLER_FLAG = "installer";
	private static final String SILENT_FLAG = "silent";

	public static void main(String[] args) {

		// The two names listed here are the options read below. A null result from getOption moves
		// the check on to the next branch.
		CommandLineArguments cmdArgs = new CommandLineArguments(args, null, Arrays.asList("genLibSettings", "processLibSettings"));

		String genLibSettings = cmdArgs.getOption("genLibSettings", null);
		String doLibSettings = cmdArgs.getOption("processLibSettings", null);

		try {
			
			if (genLibSettings != null) {
				LibraryConfig config = new LibraryConfig(genLibSettings);
				// Default plugin path sets are forced only when generating. Processing mode saves
				// the config as loaded and then writes it out through LibraryConfigWriter.
				config.forceDefaultPluginPathSets();
				config.save();
				System.exit(0);
			} else if (doLibSettings != null) {
				LibraryConfig config = new LibraryConfig(doLibSettings);
				config.save();

				LibraryConfigWriter configWriter = new LibraryConfigWriter();
				configWriter.writeLibraryConfig(config);
				System.exit(0);
			} else if (cmdArgs.hasFlag(SILENT_FLAG)) {
				// Silent mode builds the config from null and writes it without calling save.
				LibraryConfig config = new LibraryConfig(null);
				LibraryConfigWriter configWriter = new LibraryConfigWriter();
				configWriter.writeLibraryConfig(config);
				System.exit(0);
			} else if (cmdArgs.hasFlag(INSTALLER_FLAG)) {
				// Neither GUI branch calls System.exit, so the GUI decides how long the JVM runs.
				GHTesterGUIConfigurator.launchInstallerMode();
			} else {
				GHTesterGUIConfigurator.launch();
			}
		} catch (Throwable t) {
			LOGGER.log(Level.SEVERE, "Error running LibraryManager: " + t.toString());
			System.err.println("Error running LibraryManager: " + t.toString());
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}
}

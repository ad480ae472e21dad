/*
 * Runs the library manager of the built product through run.sh in three modes. In the first,
 * settings are generated to a properties file, edited, and processed into
 * configuration/librarySettings.properties. In the second, silent mode applies the installed
 * settings to config.ini. In the third, installer mode must open a window on a private Xvfb
 * display. librarymanager builds each command with its own data folder and no DISPLAY, and run
 * waits for the process and returns its exit code. Two tests write into the product's
 * configuration folder and undo their changes in finally.
 */
package com.talnoro.ghtester.librarymanager.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library manager application of the built product (run.sh in the folder named by the system
 * property product.dir): settings generated to a file, then processed into the product's
 * configuration; the installed settings applied silently, without a display; and the installer's
 * window on a virtual X display (Xvfb, with xwininfo to look at its windows).
 */
class LibraryManagerIT {

	@TempDir
	Path temp;

	/**
	 * DISPLAY is removed so the non-installer modes must work without a display; the installer
	 * test sets its own afterwards.
	 */
	private ProcessBuilder librarymanager(final String... args) {
		final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "librarymanager");
		builder.command().addAll(Arrays.asList(args));
		builder.redirectErrorStream(true).environment().put("GHTESTER_DATA", temp.resolve("data").toString());
		builder.environment().remove("DISPLAY");
		return builder;
	}

	/**
	 * The output is read to its end before waitFor, so the process cannot block on a full pipe; it
	 * is printed so it shows in the test log even when the test passes.
	 */
	private int run(final String... args) throws Exception {
		final Process process = librarymanager(args).start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
		System.out.println(output);
		return process.exitValue();
	}

	@Test
	void settingsAreGeneratedAndProcessedIntoTheProduct() throws Exception {
		final File settings = temp.resolve("libs.properties").toFile();
		final File installed = new File(System.getProperty("product.dir"), "configuration/librarySettings.properties");
		try {
			// A freshly generated file has the drivers setting present but empty.
			assertEquals(0, run("-genLibSettings", settings.getPath()));
			final Properties generated = new Properties();
			try (InputStream in = new FileInputStream(settings)) {
				generated.load(in);
			}
			assertEquals("", generated.getProperty("library.jdbc.drivers"));

			final Path drivers = Files.createDirectories(temp.resolve("drivers"));
			// The edited file is written back over the generated one before processing, so the
			// product must take the drivers path from it.
			generated.setProperty("library.jdbc.drivers", drivers.toString());
			try (OutputStream out = new FileOutputStream(settings)) {
				generated.store(out, null);
			}
			assertEquals(0, run("-processLibSettings", settings.getPath()));
			final Properties product = new Properties();
			try (InputStream in = new FileInputStream(installed)) {
				product.load(in);
			}
			assertEquals(drivers.toString(), product.getProperty("library.jdbc.drivers"));
		} finally {
			// Removes the installed file so it cannot leak into the silent-mode test or into later
			// runs of the product.
			installed.delete();
		}
	}

	@Test
	void silentModeAppliesTheInstalledSettingsWithoutADisplay() throws Exception {
		final Path configuration = new File(System.getProperty("product.dir"), "configuration").toPath();
		final Path configIni = configuration.resolve("config.ini");
		// Keeps the exact bytes of config.ini, so finally can restore it however silent mode
		// rewrote it.
		final byte[] original = Files.readAllBytes(configIni);
		try {
			// The test expects the "property." prefix to be dropped: property.greenhat.qtp.path
			// becomes greenhat.qtp.path in config.ini.
			Files.writeString(configuration.resolve("librarySettings.properties"), "property.greenhat.qtp.path=/opt/qtp\n");
			assertEquals(0, run("-silent"));
			final Properties ini = new Properties();
			try (InputStream in = new FileInputStream(configIni.toFile())) {
				ini.load(in);
			}
			assertEquals("/opt/qtp", ini.getProperty("greenhat.qtp.path"));
			assertEquals("com.talnoro.ghTester.commandline", ini.getProperty("eclipse.application"));
		} finally {
			Files.write(configIni, original);
			Files.delete(configuration.resolve("librarySettings.properties"));
		}
	}

	@Test
	void installerModeOpensTheLibraryManagerWindow() throws Exception {
		// Display numbers run from :140 to :189 and follow the pid, e.g. pid 12345 gives 12345 %
		// 50 = 45 and ":185", so parallel runs on one host are likely to use different displays.
		final String display = ":" + (140 + (int) (ProcessHandle.current().pid() % 50));
		final Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x1024x24").redirectErrorStream(true)
				.redirectOutput(temp.resolve("xvfb.log").toFile()).start();
		Process manager = null;
		try {
			final ProcessBuilder builder = librarymanager("-installer").redirectOutput(temp.resolve("manager.log").toFile());
			builder.environment().put("DISPLAY", display);
			builder.environment().put("JAVA_OPTS", "-Duser.home=" + Files.createDirectories(temp.resolve("home")));
			manager = builder.start();
			boolean shown = false;
			// Checks once a second for up to 60 seconds, and stops early when the window appears
			// or the manager exits.
			for (int i = 0; i < 60 && !shown && manager.isAlive(); i++) {
				Thread.sleep(1000);
				final ProcessBuilder xwininfo = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true);
				xwininfo.environment().put("DISPLAY", display);
				final Process windows = xwininfo.start();
				// xwininfo prints window names in double quotes, so this matches a top-level name
				// that begins with "Library Manager ".
				shown = new String(windows.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"Library Manager ");
				windows.waitFor(30, TimeUnit.SECONDS);
			}
			final String log = Files.readString(temp.resolve("manager.log"));
			assertTrue(shown, log);
			assertTrue(manager.isAlive(), log);
		} finally {
			// manager stays null if its start failed; Xvfb is stopped in every case, after the
			// manager.
			if (manager != null) {
				manager.destroy();
				manager.waitFor(30, TimeUnit.SECONDS);
			}
			xvfb.destroy();
			xvfb.waitFor(30, TimeUnit.SECONDS);
		}
	}
}

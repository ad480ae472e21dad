package com.talnoro.ghTester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the GUI application of the built product (run.sh in the folder named by the system property
 * product.dir) on a virtual X display (Xvfb, with xwininfo to look at its windows): the workbench takes the
 * profile's lock and port file and opens its first window, the project chooser.
 */
class GuiIT {

	private static final Pattern WINDOW = Pattern.compile("\\((\"[^\"]*\" ?)+\\)\\s+(\\d+)x(\\d+)\\+");

	@TempDir
	Path temp;

	private static String run(final String display, final String... command) throws Exception {
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		final Process process = builder.start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor(30, TimeUnit.SECONDS);
		return output;
	}

	/** @return true when the display shows a window larger than the toolkit's own 1x1 and icon windows */
	private static boolean showsAWindow(final String display) throws Exception {
		final Matcher matcher = WINDOW.matcher(run(display, "xwininfo", "-root", "-tree"));
		while (matcher.find()) {
			if (Integer.parseInt(matcher.group(2)) > 100 && Integer.parseInt(matcher.group(3)) > 100) {
				return true;
			}
		}
		return false;
	}

	@Test
	void theWorkbenchStartsAndOpensItsFirstWindow() throws Exception {
		final String display = ":" + (90 + (int) (ProcessHandle.current().pid() % 50));
		final Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1280x1024x24").redirectErrorStream(true)
				.redirectOutput(temp.resolve("xvfb.log").toFile()).start();
		Process gui = null;
		try {
			final Path home = Files.createDirectories(temp.resolve("home"));
			final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "gui")
					.redirectErrorStream(true).redirectOutput(temp.resolve("gui.log").toFile());
			builder.environment().put("DISPLAY", display);
			builder.environment().put("GHTESTER_DATA", temp.resolve("data").toString());
			builder.environment().put("JAVA_OPTS", "-Duser.home=" + home);
			gui = builder.start();

			final File portFile = home.resolve(".ghTester").resolve(Boot.PORT_FILE_NAME).toFile();
			boolean shown = false;
			for (int i = 0; i < 120 && !shown && gui.isAlive(); i++) {
				Thread.sleep(1000);
				shown = portFile.isFile() && showsAWindow(display);
			}
			final String log = Files.readString(temp.resolve("gui.log"));
			assertTrue(gui.isAlive(), log);
			assertTrue(portFile.isFile(), log);
			assertTrue(shown, log);
		} finally {
			if (gui != null) {
				gui.destroy();
				gui.waitFor(30, TimeUnit.SECONDS);
			}
			xvfb.destroy();
			xvfb.waitFor(30, TimeUnit.SECONDS);
		}
	}
}

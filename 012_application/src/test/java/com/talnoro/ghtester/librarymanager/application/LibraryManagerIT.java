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
 * property product.dir), run silently: settings generated to a file, then processed into the
 * product's configuration.
 */
class LibraryManagerIT {

	@TempDir
	Path temp;

	private int run(final String... args) throws Exception {
		final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("product.dir"), "run.sh").getPath(), "librarymanager");
		builder.command().addAll(Arrays.asList(args));
		builder.redirectErrorStream(true).environment().put("GHTESTER_DATA", temp.resolve("data").toString());
		final Process process = builder.start();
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
			assertEquals(0, run("-genLibSettings", settings.getPath()));
			final Properties generated = new Properties();
			try (InputStream in = new FileInputStream(settings)) {
				generated.load(in);
			}
			assertEquals("", generated.getProperty("library.jdbc.drivers"));

			final Path drivers = Files.createDirectories(temp.resolve("drivers"));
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
			installed.delete();
		}
	}
}

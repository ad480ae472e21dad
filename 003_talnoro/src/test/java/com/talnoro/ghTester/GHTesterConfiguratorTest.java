/*
 * Drives the configurator's main with -genLibSettings and -processLibSettings against a temporary
 * installation, then checks config.ini and the library configuration. The configuration-area
 * system property points at the temp folder before each test and is restored after, so both main
 * and LibraryConfig read and write there. exitCodeOf traps System.exit with a security manager, so
 * main's exit code can be checked in-process.
 */
package com.talnoro.ghTester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Library Manager run silently, the way the library manager application runs it: library
 * settings generated to a file, edited, then processed back into the installation.
 */
class GHTesterConfiguratorTest {

	@TempDir
	Path dir;

	/**
	 * The property's value before the test, or null when it was unset, so restore knows whether to
	 * clear or reset it.
	 */
	private String configurationArea;

	@BeforeEach
	void useTemporaryInstallation() {
		configurationArea = System.getProperty("osgi.configuration.area");
		System.setProperty("osgi.configuration.area", dir.resolve("configuration").toUri().toString());
	}

	@AfterEach
	void restore() {
		// System.setProperty rejects a null value, so an originally unset property is cleared
		// instead.
		if (configurationArea == null) {
			System.clearProperty("osgi.configuration.area");
		} else {
			System.setProperty("osgi.configuration.area", configurationArea);
		}
	}

	@Test
	void generatedSettingsAreProcessedIntoTheInstallation() throws Exception {
		final Path configIni = dir.resolve("configuration/config.ini");
		Files.createDirectories(configIni.getParent());
		// A bundle list that must survive processing, and a setting the edited file will not
		// mention.
		Files.write(configIni, Arrays.asList("osgi.bundles=a.jar@start", "greenhat.testdrive7.path=/old"));
		final File settings = dir.resolve("libs.properties").toFile();

		assertEquals(0, exitCodeOf("-genLibSettings", settings.getPath()));
		final Properties generated = load(settings);
		// For a fresh installation, the generated settings list each key with an empty value.
		assertEquals("", generated.getProperty("library.jdbc.drivers"));
		assertEquals("", generated.getProperty("property.greenhat.qtp.path"));

		final Path drivers = Files.createDirectories(dir.resolve("drivers"));
		// One byte is enough for the jar to exist; the check further down expects the folder to
		// expand to this jar's full path.
		Files.write(drivers.resolve("driver.jar"), new byte[] { 1 });
		generated.setProperty("library.jdbc.drivers", drivers.toString());
		generated.setProperty("property.greenhat.qtp.path", "C:\\HP\\QTP");
		try (OutputStream out = new FileOutputStream(settings)) {
			generated.store(out, null);
		}
		assertEquals(0, exitCodeOf("-processLibSettings", settings.getPath()));

		final Properties ini = load(configIni.toFile());
		assertEquals("a.jar@start", ini.getProperty("osgi.bundles"));
		// The "property." prefix of the settings key is dropped in config.ini.
		assertEquals("C:\\HP\\QTP", ini.getProperty("greenhat.qtp.path"));
		// A setting that the processed file leaves out is removed from config.ini.
		assertNull(ini.getProperty("greenhat.testdrive7.path"));

		// With null, it reads the installation in the configuration area rather than a settings
		// file.
		final LibraryConfig installed = new LibraryConfig(null);
		final Plugin jdbc = installed.getPlugins().iterator().next();
		assertTrue(jdbc.isPresent());
		assertEquals(Arrays.asList(drivers.resolve("driver.jar").toString()), PathSet.toFullPaths(jdbc.getPathSets()));
		assertEquals("C:\\HP\\QTP", installed.getApplicationConfig().getProperty("greenhat.qtp.path"));
	}

	@Test
	void aPathOutsideLatin1IsProcessedWithoutLosingConfigIni() throws Exception {
		final Path configIni = dir.resolve("configuration/config.ini");
		Files.createDirectories(configIni.getParent());
		Files.write(configIni, Arrays.asList("osgi.bundles=a.jar@start"));
		final File settings = dir.resolve("libs.properties").toFile();
		final Properties edited = new Properties();
		edited.setProperty("property.greenhat.qtp.path", "/opt/\u65e5\u672c/QTP");
		try (OutputStream out = new FileOutputStream(settings)) {
			edited.store(out, null);
		}
		assertEquals(0, exitCodeOf("-processLibSettings", settings.getPath()));

		final Properties ini = load(configIni.toFile());
		assertEquals("a.jar@start", ini.getProperty("osgi.bundles"));
		assertEquals("/opt/\u65e5\u672c/QTP", ini.getProperty("greenhat.qtp.path"));
	}

	@Test
	void generatedSettingsDropEditedPathsForTheDefaults() throws Exception {
		final File settings = dir.resolve("libs.properties").toFile();
		// Settings naming a jar that does not exist.
		Files.write(settings.toPath(), Arrays.asList("library.jdbc.drivers=" + dir.resolve("missing.jar")));
		final LibraryConfig before = new LibraryConfig(settings.getPath());
		assertFalse(before.getPlugins().iterator().next().isPresent());

		assertEquals(0, exitCodeOf("-genLibSettings", settings.getPath()));
		// Regenerating replaces the edited path with the default empty value instead of keeping
		// it.
		assertEquals("", load(settings).getProperty("library.jdbc.drivers"));
	}

	/**
	 * Runs the Library Manager's main, which ends with System.exit, and returns the first exit code
	 * (main catches the stopped exit and exits again).
	 */
	@SuppressWarnings("removal")
	private static int exitCodeOf(final String... args) {
		final SecurityManager previous = System.getSecurityManager();
		final Integer[] first = new Integer[1];
		// Every permission check passes, so only exits are intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(final Permission perm) {
				// everything else is allowed
			}

			@Override
			public void checkExit(final int status) {
				// Only the first status counts. Later exits, such as main's exit after catching
				// this one, are refused too but not recorded.
				if (first[0] == null) {
					first[0] = status;
				}
				throw new ExitException(status);
			}
		});
		try {
			GHTesterConfigurator.main(args);
			// Reaching here means main returned normally without trying to exit.
			throw new AssertionError("main returned without exiting");
		} catch (final ExitException e) {
			return first[0];
		} finally {
			// Restored whatever main did, so the trapping manager never outlives this call.
			System.setSecurityManager(previous);
		}
	}

	private static Properties load(final File file) throws IOException {
		final Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Thrown from checkExit to refuse the exit; being a SecurityException, it is the kind of
	 * exception checkExit uses to deny one.
	 */
	private static final class ExitException extends SecurityException {
		private static final long serialVersionUID = 1L;

		ExitException(final int status) {
			super("exit " + status);
		}
	}
}

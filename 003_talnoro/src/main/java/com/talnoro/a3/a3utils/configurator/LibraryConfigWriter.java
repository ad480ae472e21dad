package com.talnoro.a3.a3utils.configurator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Applies library settings to the installation: the settings become the installation's own
 * ({@link LibraryConfig#getDefaultSettingsFile()}), which the product reads when it opens a
 * workspace, and the application properties are written to config.ini in the configuration area,
 * which the product sets as system properties when it starts. A property that is not set is taken
 * out of config.ini; the file's other lines stay as they are.
 */
public class LibraryConfigWriter {

	private static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$

	public void writeLibraryConfig(final LibraryConfig config) throws IOException {
		final File defaultSettings = LibraryConfig.getDefaultSettingsFile();
		if (!defaultSettings.getAbsoluteFile().equals(config.getSettingsFile().getAbsoluteFile())) {
			config.saveTo(defaultSettings);
		}

		final File configIni = new File(LibraryConfig.getConfigurationArea(), CONFIG_INI);
		final List<String> lines = new ArrayList<String>();
		if (configIni.isFile()) {
			for (final String line : Files.readAllLines(configIni.toPath(), StandardCharsets.ISO_8859_1)) {
				if (!isEntryOf(line, config.getApplicationPropertyNames())) {
					lines.add(line);
				}
			}
		}
		for (final String name : config.getApplicationPropertyNames()) {
			final String value = config.getApplicationConfig().getProperty(name);
			if (value != null && !value.trim().isEmpty()) {
				lines.add(entry(name, value.trim()));
			}
		}
		configIni.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(configIni.toPath(), lines, StandardCharsets.ISO_8859_1);
	}

	private static boolean isEntryOf(final String line, final List<String> names) {
		final String trimmed = line.trim();
		for (final String name : names) {
			if (trimmed.startsWith(name) && trimmed.substring(name.length()).trim().matches("[=:].*")) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	/** One properties-file line, escaped as {@link Properties#load} reads it. */
	private static String entry(final String name, final String value) throws IOException {
		final Properties single = new Properties();
		single.setProperty(name, value);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		single.store(out, null);
		final String[] lines = new String(out.toByteArray(), StandardCharsets.ISO_8859_1).split("\\R"); //$NON-NLS-1$
		return lines[lines.length - 1];
	}
}

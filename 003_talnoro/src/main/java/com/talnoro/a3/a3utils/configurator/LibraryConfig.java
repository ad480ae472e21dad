package com.talnoro.a3.a3utils.configurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The library settings: where the third-party client libraries of each {@link Plugin} are found,
 * and the application properties. The providers and properties are those of libraries.properties;
 * the settings are kept in a properties file that holds "library.PROVIDER.PATHSET" keys, whose
 * values are paths separated by the platform's path separator, and "property.NAME" keys.
 */
public class LibraryConfig {

	/** The name of the installation's settings file, in the configuration area. */
	public static final String SETTINGS_FILE_NAME = "librarySettings.properties"; //$NON-NLS-1$

	private static final String LIBRARY_PREFIX = "library."; //$NON-NLS-1$
	private static final String PROPERTY_PREFIX = "property."; //$NON-NLS-1$

	private final File settingsFile;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Properties applicationConfig = new Properties();
	private final List<String> applicationPropertyNames;
	private final Properties definitions = new Properties();

	/**
	 * Reads the library settings.
	 *
	 * @param settingsFile the settings file, or null for the installation's own
	 *            ({@link #getDefaultSettingsFile()}). A file that does not exist yet leaves every path
	 *            set empty.
	 */
	public LibraryConfig(final String settingsFile) {
		this.settingsFile = settingsFile == null ? getDefaultSettingsFile() : new File(settingsFile);
		try (InputStream in = LibraryConfig.class.getResourceAsStream("libraries.properties")) { //$NON-NLS-1$
			definitions.load(in);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		for (final String id : list(definitions.getProperty("plugins"))) { //$NON-NLS-1$
			final List<PathSet> pathSets = new ArrayList<PathSet>();
			for (final String pathSetId : list(definitions.getProperty(id + ".pathSets"))) { //$NON-NLS-1$
				final String key = id + "." + pathSetId; //$NON-NLS-1$
				pathSets.add(new PathSet(pathSetId, definitions.getProperty(key + ".description"), //$NON-NLS-1$
						Boolean.parseBoolean(definitions.getProperty(key + ".native")), //$NON-NLS-1$
						paths(definitions.getProperty(key + ".default")))); //$NON-NLS-1$
			}
			plugins.put(id, new Plugin(id, definitions.getProperty(id + ".description"), //$NON-NLS-1$
					definitions.getProperty(id + ".hostPlugin"), definitions.getProperty(id + ".root"), pathSets)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		applicationPropertyNames = list(definitions.getProperty("properties")); //$NON-NLS-1$
		if (this.settingsFile.isFile()) {
			load();
		}
	}

	private void load() {
		final Properties settings = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		for (final Plugin plugin : plugins.values()) {
			for (final PathSet pathSet : plugin.getPathSets()) {
				pathSet.setPaths(paths(settings.getProperty(key(plugin, pathSet))));
			}
		}
		for (final String name : applicationPropertyNames) {
			final String value = settings.getProperty(PROPERTY_PREFIX + name);
			if (value != null && !value.trim().isEmpty()) {
				applicationConfig.setProperty(name, value.trim());
			}
		}
	}

	/**
	 * The installation's settings file, in the configuration area of the running product (the
	 * working directory outside one).
	 */
	public static File getDefaultSettingsFile() {
		return new File(getConfigurationArea(), SETTINGS_FILE_NAME);
	}

	static File getConfigurationArea() {
		final String area = System.getProperty("osgi.configuration.area"); //$NON-NLS-1$
		if (area == null) {
			return new File(System.getProperty("user.dir")); //$NON-NLS-1$
		}
		try {
			return new File(new URL(area).getPath());
		} catch (final IOException e) {
			return new File(area);
		}
	}

	File getSettingsFile() {
		return settingsFile;
	}

	public Collection<Plugin> getPlugins() {
		return Collections.unmodifiableCollection(plugins.values());
	}

	/**
	 * @return the application properties that are set (name to value); the caller may change them
	 */
	public Properties getApplicationConfig() {
		return applicationConfig;
	}

	/** @return the names of every application property the Library Manager sets */
	List<String> getApplicationPropertyNames() {
		return applicationPropertyNames;
	}

	/** Sets every path set to the default paths its provider defines. */
	public void forceDefaultPluginPathSets() {
		for (final Plugin plugin : plugins.values()) {
			for (final PathSet pathSet : plugin.getPathSets()) {
				pathSet.useDefaultPaths();
			}
		}
	}

	/** Writes the settings, every path set and application property, to the settings file. */
	public void save() throws IOException {
		saveTo(settingsFile);
	}

	void saveTo(final File file) throws IOException {
		final Properties settings = new Properties();
		for (final Plugin plugin : plugins.values()) {
			for (final PathSet pathSet : plugin.getPathSets()) {
				settings.setProperty(key(plugin, pathSet), String.join(File.pathSeparator, pathSet.getPaths()));
			}
		}
		for (final String name : applicationPropertyNames) {
			settings.setProperty(PROPERTY_PREFIX + name, applicationConfig.getProperty(name, "")); //$NON-NLS-1$
		}
		final File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, "Library settings: library.PROVIDER.PATHSET=paths separated by " //$NON-NLS-1$
					+ File.pathSeparator + ", property.NAME=value"); //$NON-NLS-1$
		}
	}

	private static String key(final Plugin plugin, final PathSet pathSet) {
		return LIBRARY_PREFIX + plugin.getId() + "." + pathSet.getId(); //$NON-NLS-1$
	}

	private static List<String> list(final String value) {
		return split(value, ","); //$NON-NLS-1$
	}

	private static List<String> paths(final String value) {
		return split(value, File.pathSeparator);
	}

	private static List<String> split(final String value, final String separator) {
		final List<String> result = new ArrayList<String>();
		if (value != null) {
			for (final String item : Arrays.asList(value.split(Pattern.quote(separator)))) {
				if (!item.trim().isEmpty()) {
					result.add(item.trim());
				}
			}
		}
		return result;
	}
}

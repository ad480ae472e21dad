/*
 * Writes a properties file mapping "library.jdbc.drivers" to the temporary directory, builds a
 * HostPluginMap from it through LibraryConfig, and checks which user library roots the map
 * returns. Lookups are made by host plug-in id, by root name and by a filter over root and
 * provider. Only host "com.talnoro.a3" with root "JDBC" yields the directory.
 */
package com.talnoro.a3.a3utils.configurator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Multimap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The user libraries that a stub publish job takes for a host plug-in: chosen by host plug-in,
 * user library root and the transport's filter.
 */
class HostPluginMapTest {

	@TempDir
	Path dir;

	@Test
	void librariesAreChosenByHostPluginRootAndFilter() throws Exception {
		final Path settings = dir.resolve("libs.properties");
		// Backslashes are doubled as escapes in the properties text, so the path read back equals
		// dir.toString(), as the first assertion checks.
		Files.write(settings, Arrays.asList("library.jdbc.drivers=" + dir.toString().replace("\\", "\\\\")));
		final HostPluginMap map = new HostPluginMap(new LibraryConfig(settings.toString()));

		final Multimap<String, PathSet> jdbc = map.getUserLibRootToLibMgrJarsMap("com.talnoro.a3", "JDBC");
		assertEquals(Arrays.asList(dir.toString()), jdbc.get("JDBC").iterator().next().getPaths());
		// The same host with root "MQ" gives an empty map, and so does host "com.talnoro.ghTester"
		// with no root.
		assertTrue(map.getUserLibRootToLibMgrJarsMap("com.talnoro.a3", "MQ").isEmpty());
		assertTrue(map.getUserLibRootToLibMgrJarsMap("com.talnoro.ghTester").isEmpty());
		// A filter that accepts only the provider name "jdbc" yields nothing, so the provider
		// reaching the filter is not that lowercase string.
		assertTrue(map.getUserLibRootToLibMgrJarsMap("com.talnoro.a3", (root, provider) -> provider.equals("jdbc")).isEmpty());
		// Descriptions are keyed by root, and "JDBC" maps to "JDBC drivers".
		assertEquals("JDBC drivers", map.getUserLibRootToProviderDescriptions().get("JDBC"));
	}
}

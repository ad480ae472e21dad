/*
 * Checks that a connection and a playlist saved to config and restored into empty objects equal
 * objects built from the same values. This equality lets them match listed choices and act as hash
 * keys.
 */
package com.talnoro.ghTester.resources.gui.testdrive7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TestDrive7ConnectionTest {

	/** A saved choice must equal the one the query program lists again, so the editor reselects it and the caches find it. */
	@Test
	void aSavedConnectionAndPlaylistEqualTheListedOnes() {
		final SimpleXMLConfig config = new SimpleXMLConfig();
		final Config saved = new TestDrive7Connection("7", "Sales", "SALESDSN").saveState(config);
		final TestDrive7Connection restored = new TestDrive7Connection();
		restored.restoreState(saved);
		assertEquals(new TestDrive7Connection("7", "Sales", "SALESDSN"), restored);
		// The third value takes part in equality: changing only it gives an unequal connection.
		assertNotEquals(new TestDrive7Connection("7", "Sales", "OTHERDSN"), restored);

		final TestDrive7Playlist playlist = new TestDrive7Playlist();
		playlist.restoreState(new TestDrive7Playlist("3", "Nightly").saveState(config));
		final Map<TestDrive7Playlist, String> cache = new HashMap<TestDrive7Playlist, String>();
		cache.put(new TestDrive7Playlist("3", "Nightly"), "fields");
		// The lookup only succeeds if the restored playlist's equals and hashCode agree with the
		// freshly built key.
		assertEquals("fields", cache.get(playlist));
		// toString gives the playlist's name, not its id.
		assertEquals("Nightly", playlist.toString());
	}
}

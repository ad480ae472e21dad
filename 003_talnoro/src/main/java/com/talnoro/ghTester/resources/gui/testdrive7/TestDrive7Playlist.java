package com.talnoro.ghTester.resources.gui.testdrive7;

import com.talnoro.config.Config;

import java.util.Objects;

/**
 * A TestDrive v7 playlist of a connection: its id (passed back to the query program and the
 * player) and its name. Two playlists are equal where both are.
 */
public class TestDrive7Playlist {

	private static final String ID = "id"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	private String m_id;
	private String m_name;

	public TestDrive7Playlist() {
	}

	public TestDrive7Playlist(final String id, final String name) {
		m_id = id;
		m_name = name;
	}

	public TestDrive7Playlist deepClone() {
		return new TestDrive7Playlist(m_id, m_name);
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/** A new child of config holding this playlist. */
	public Config saveState(final Config config) {
		final Config c = config.createNew();
		c.set(ID, m_id);
		c.set(NAME, m_name);
		return c;
	}

	public void restoreState(final Config config) {
		m_id = config.getString(ID);
		m_name = config.getString(NAME);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof TestDrive7Playlist)) {
			return false;
		}
		final TestDrive7Playlist other = (TestDrive7Playlist) obj;
		return Objects.equals(m_id, other.m_id) && Objects.equals(m_name, other.m_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_id, m_name);
	}

	/** The name, as the playlist list shows it. */
	@Override
	public String toString() {
		return m_name;
	}
}

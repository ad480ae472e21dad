package com.talnoro.ghTester.project.core;

import java.util.Objects;

/**
 * A project on the automation server, named by its server id. {@link #NO_PROJECT} stands for no
 * project chosen.
 */
public class ServerProjectDescriptor {

	public static final ServerProjectDescriptor NO_PROJECT = new ServerProjectDescriptor("-1", "--No Project Selected--"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String m_id;
	private final String m_name;

	public ServerProjectDescriptor(String id, String name) {
		m_id = id;
		m_name = name;
	}

	/**
	 * @return {@link #NO_PROJECT} for a missing or empty id or the id of NO_PROJECT, else a
	 *         descriptor of the given project
	 */
	public static ServerProjectDescriptor create(String id, String name) {
		if (id == null || id.isEmpty() || NO_PROJECT.getId().equals(id)) {
			return NO_PROJECT;
		}
		return new ServerProjectDescriptor(id, name);
	}

	public String getId() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Two descriptors name the same project when their ids match; the name is only for display.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ServerProjectDescriptor && Objects.equals(m_id, ((ServerProjectDescriptor) obj).m_id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_id);
	}

	@Override
	public String toString() {
		return m_name;
	}
}

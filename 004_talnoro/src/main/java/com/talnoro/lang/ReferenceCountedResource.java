package com.talnoro.lang;

/**
 * A resource shared by several users: the first {@link #open()} creates it, each open is matched
 * by a {@link #close()}, and the close that leaves no user destroys it. A later open creates a
 * new one.
 */
public final class ReferenceCountedResource<T> {

	/**
	 * Creates and destroys the shared resource.
	 */
	public interface ResourceManager<T> {

		T create();

		void destroy(T resource);
	}

	private final ResourceManager<T> m_manager;
	private T m_resource;
	private int m_count;

	private ReferenceCountedResource(final ResourceManager<T> manager) {
		m_manager = manager;
	}

	public static <T> ReferenceCountedResource<T> createFor(final ResourceManager<T> manager) {
		return new ReferenceCountedResource<T>(manager);
	}

	/**
	 * @return the resource, created if no one holds it yet
	 */
	public synchronized T open() {
		if (m_count == 0) {
			m_resource = m_manager.create();
		}
		m_count++;
		return m_resource;
	}

	/**
	 * Gives up one hold on the resource; the last one destroys it. A close without an open does
	 * nothing.
	 */
	public synchronized void close() {
		if (m_count == 0) {
			return;
		}
		if (--m_count == 0) {
			final T resource = m_resource;
			m_resource = null;
			m_manager.destroy(resource);
		}
	}
}

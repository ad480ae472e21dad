package com.talnoro.a3.plugins;

/**
 * A registered extension. The service, the object the plug-in builds for the extension, is built on
 * the first call of {@link #getService()} and kept.
 *
 * @param <T> the extension point
 */
public final class ServiceReference<T> {

	private final A3Plugin m_plugin;
	private final A3Extension m_extension;
	private T m_service;

	ServiceReference(final A3Plugin plugin, final A3Extension extension) {
		m_plugin = plugin;
		m_extension = extension;
	}

	/**
	 * @return the object of the extension
	 * @throws IllegalStateException when the plug-in builds nothing for the ID
	 * @throws ClassCastException when the object is not of the extension point's type
	 */
	@SuppressWarnings("unchecked")
	public synchronized T getService() {
		if (m_service == null) {
			final Object service = m_plugin.getInstance(m_extension.getUniqueIdentifier());
			if (service == null) {
				throw new IllegalStateException(m_plugin.getUniqueIdentifier() + " builds nothing for " + m_extension.getUniqueIdentifier());
			}
			m_service = (T) m_extension.getExtensionPoint().cast(service);
		}
		return m_service;
	}

	public String getUniqueIdentifier() {
		return m_extension.getUniqueIdentifier();
	}

	public Class<?> getExtensionPoint() {
		return m_extension.getExtensionPoint();
	}

	public A3Plugin getPlugin() {
		return m_plugin;
	}

	@Override
	public String toString() {
		return m_plugin.getUniqueIdentifier() + "/" + m_extension;
	}
}

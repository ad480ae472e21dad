package com.talnoro.ghviewer.api;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.ghviewer.api.impl.DatasourceDataFactory;
import com.talnoro.ghviewer.api.impl.DatasourceSchema;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * The base of a probe datasource: the engine that runs it prepares it with its settings, starts
 * it, takes the data it gives through {@link #onData(IDatasourceData)} and shuts it down.
 */
public abstract class AbstractDatasource implements IDatasource {

	private final Logger m_log = Logger.getLogger(getClass().getName());
	private final List<Consumer<IDatasourceData>> m_listeners = new CopyOnWriteArrayList<Consumer<IDatasourceData>>();
	private IDatasourceSchema m_schema;

	public abstract void prepareDatasource(Config config) throws ConfigException;

	public abstract void startupDatasource() throws DatasourceException;

	public abstract void shutdownDatasource() throws DatasourceException;

	protected Logger getLOG() {
		return m_log;
	}

	protected IDatasourceSchemaFactory getDatasourceSchemaFactory() {
		return DatasourceSchema::new;
	}

	/**
	 * @return a factory of data checked against this datasource's schema
	 */
	protected synchronized DatasourceDataFactory getDatasourceDataFactory() {
		if (m_schema == null) {
			try {
				m_schema = createSchema();
			} catch (ConfigException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return new DatasourceDataFactory(m_schema);
	}

	public void addDataListener(Consumer<IDatasourceData> listener) {
		m_listeners.add(listener);
	}

	public void removeDataListener(Consumer<IDatasourceData> listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Hands the data to every listener of the engine.
	 */
	protected void onData(IDatasourceData data) {
		for (Consumer<IDatasourceData> listener : m_listeners) {
			listener.accept(data);
		}
	}
}

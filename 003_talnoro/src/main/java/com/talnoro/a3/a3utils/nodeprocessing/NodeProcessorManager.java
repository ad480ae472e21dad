package com.talnoro.a3.a3utils.nodeprocessing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorUIFactory;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.config.Config;

/**
 * Creates node processor configurations, and the extensions and editors that the A3 plug-ins
 * contribute under their IDs.
 */
public final class NodeProcessorManager {

	public static final NodeProcessorManager INSTANCE = new NodeProcessorManager();

	private NodeProcessorManager() {
	}

	public static NodeProcessorManager getInstance() {
		return INSTANCE;
	}

	/** @return a new configuration of the processor, with no extensions */
	public INodeProcessorConfiguration createNodeProcessorConfiguration(final String id) {
		return new Configuration(id);
	}

	/**
	 * @return a new extension of the ID, as the plug-in that contributes it builds it
	 * @throws IllegalArgumentException when no plug-in contributes it
	 */
	public static NodeProcessorExtension createNodeFormatterExtensionInstance(final String extensionID) {
		final Object extension = A3Core.getInstance(extensionID);
		if (!(extension instanceof NodeProcessorExtension)) {
			throw new IllegalArgumentException("No node processor extension has the ID " + extensionID);
		}
		return (NodeProcessorExtension) extension;
	}

	/** @return the factory of the editors of the processor, or null when it has none */
	public NodeProcessorUIFactory getNodeProcessUIFactory(final String id) {
		for (final ServiceReference<NodeProcessorUIFactory> reference : ServiceRegistry.getServiceReferences(NodeProcessorUIFactory.class)) {
			if (reference.getUniqueIdentifier().equals(id)) {
				return reference.getService();
			}
		}
		return null;
	}

	/** @return the factory of the editors of the formatter's node processor, or null when it has none */
	public NodeProcessorUIFactory getNodeProcessorFactory(final String formatterID) {
		final String processorID = NodeFormatterManager.getInstance().getNodeProcessor(formatterID);
		return processorID == null ? null : getNodeProcessUIFactory(processorID);
	}

	/** A processor's configuration: its ID and its extensions, one an ID, in order. */
	private static final class Configuration implements INodeProcessorConfiguration {
		private final String m_id;
		private final Map<String, NodeProcessorExtension> m_extensions = new LinkedHashMap<>();

		Configuration(final String id) {
			m_id = id;
		}

		@Override
		public String getID() {
			return m_id;
		}

		@Override
		public List<String> getExtensionIds() {
			return new ArrayList<>(m_extensions.keySet());
		}

		@Override
		public NodeProcessorExtension getExtension(final String id) {
			return m_extensions.get(id);
		}

		@Override
		public void addNodeProcessorExtension(final NodeProcessorExtension extension) {
			m_extensions.put(extension.getID(), extension);
		}

		@Override
		public void removeNodeProcessorExtension(final NodeProcessorExtension extension) {
			m_extensions.remove(extension.getID());
		}

		/** Each extension is copied through its saved state. */
		@Override
		public INodeProcessorConfiguration createCopy() {
			final Configuration copy = new Configuration(m_id);
			for (final NodeProcessorExtension extension : m_extensions.values()) {
				final NodeProcessorExtension extensionCopy = createNodeFormatterExtensionInstance(extension.getID());
				final Config state = extension.saveState();
				if (state != null) {
					extensionCopy.restoreState(state);
				}
				extensionCopy.setEnabled(extension.isEnabled());
				copy.addNodeProcessorExtension(extensionCopy);
			}
			return copy;
		}
	}
}

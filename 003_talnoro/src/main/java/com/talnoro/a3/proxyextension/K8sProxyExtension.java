/*
 * Runs `kubectl port-forward` from a free local port to a port in a cluster, and hands back a
 * running instance that owns that process. `start` checks the settings, picks the local port,
 * launches kubectl, drains its output on a daemon thread and polls until the port accepts
 * connections. For the HTTP type it then installs a JVM-wide `ProxySelector` that sends the URI's
 * host through the forwarded port, and `stop` puts the earlier selector back and ends kubectl. The
 * definition saves and restores its fields under the Config keys below, and the panel copies them
 * to and from its fields.
 */
package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A proxy through a Kubernetes cluster: {@code kubectl port-forward} forwards a local port to a
 * port of a pod or service in the cluster. For HTTP, that target is a forward proxy in the cluster
 * and the reads of the URI's host are routed through the forwarded port; for TCP, the target is
 * the server itself and the connection is made to the forwarded port.
 */
public class K8sProxyExtension implements ProxyExtension {

	/**
	 * These strings are saved as the type of the settings, and `ProxyExtensionRegistry` finds the
	 * extension by them, so changing one orphans saved settings.
	 */
	public static final String HTTP_TYPE = "k8sHttp";
	public static final String TCP_TYPE = "k8sTcp";

	/**
	 * Config keys for the definition's fields; settings saved under other keys read back as the
	 * defaults of `restoreState`.
	 */
	static final String USE_PROXY = "useProxy";
	static final String CONTEXT = "context";
	static final String NAMESPACE = "namespace";
	static final String TARGET = "target";
	static final String PORT = "port";

	/** How long kubectl may take to open the local port. */
	private static final long START_TIMEOUT_MS = 15000;

	private final String m_type;
	/**
	 * Only when true does `start` route the URI's host through the proxy; a TCP caller must
	 * connect to `getLocalPort` itself.
	 */
	private final boolean m_http;

	K8sProxyExtension(final String type, final boolean http) {
		m_type = type;
		m_http = http;
	}

	@Override
	public String getType() {
		return m_type;
	}

	@Override
	public ProxyDefinition createDefinition() {
		return new K8sProxyDefinition(m_type);
	}

	@Override
	public ProxySettingsPanel createEditorPanel(final TagSupport tagSupport, final IAdaptable input) {
		return new K8sProxySettingsPanel(this, tagSupport);
	}

	@Override
	public ProxyInstance start(final URI uri, final ProxyDefinition definition) throws ProxyCreationFailedException {
		final K8sProxyDefinition def = (K8sProxyDefinition) definition;
		// `getSettings` stores port 0 for an empty or non-numeric field, so such settings are
		// rejected here before anything is started.
		if (StringUtils.isBlank(def.target) || def.port <= 0) {
			throw new ProxyCreationFailedException("The Kubernetes proxy needs a target and a port");
		}
		final int localPort;
		// Binding port 0 lets the OS choose a free port; the socket is closed when this block
		// ends, so that kubectl can bind the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			localPort = socket.getLocalPort();
		} catch (IOException e) {
			throw new ProxyCreationFailedException(e.getMessage(), e);
		}
		final List<String> command = new ArrayList<>();
		command.add("kubectl");
		// Blank context or namespace flags are left out, so kubectl's own defaults apply.
		if (StringUtils.isNotBlank(def.context)) {
			command.add("--context=" + def.context);
		}
		if (StringUtils.isNotBlank(def.namespace)) {
			command.add("--namespace=" + def.namespace);
		}
		// For example, namespace ns, target svc/proxy, port 3128 and local port 51000 give
		// `kubectl --namespace=ns port-forward svc/proxy 51000:3128`.
		Collections.addAll(command, "port-forward", def.target, localPort + ":" + def.port);
		final Process process;
		try {
			// Merging stderr into stdout lets one reader collect kubectl's errors for the failure
			// message.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new ProxyCreationFailedException(e.getMessage(), e);
		}
		final StringBuilder output = new StringBuilder();
		// Draining the output keeps kubectl from blocking on a full pipe; `output` is locked
		// because `X_awaitPort` reads it from the calling thread.
		final Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					synchronized (output) {
						output.append(line).append('\n');
					}
				}
			} catch (IOException e) {
				// the process has ended
			}
		}, "kubectl port-forward " + def.target);
		// A daemon thread does not keep the JVM alive; it ends when the stream closes with the
		// process.
		reader.setDaemon(true);
		reader.start();
		// Returns only once the forwarded port accepts a connection; otherwise it throws and no
		// instance is made.
		X_awaitPort(process, localPort, output);
		final K8sProxyInstance instance = new K8sProxyInstance(process, localPort);
		// A URI without a host installs no route, and the instance is still returned.
		if (m_http && uri != null && uri.getHost() != null) {
			instance.routeThroughProxy(uri.getHost());
		}
		return instance;
	}

	/**
	 * Each round first checks whether kubectl has exited, which fails at once with its output,
	 * then tries a 200 ms connect and sleeps 100 ms after a refusal, until 15 s have passed.
	 */
	private static void X_awaitPort(final Process process, final int localPort, final StringBuilder output)
			throws ProxyCreationFailedException {
		final long end = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			if (!process.isAlive()) {
				synchronized (output) {
					throw new ProxyCreationFailedException("kubectl port-forward failed: " + output.toString().trim());
				}
			}
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", localPort), 200);
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					// Restores the interrupt flag, and the break leads to the destroy-and-throw
					// path below.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// Reached on timeout or interrupt; the process is destroyed so that no kubectl is left
		// running without an instance to stop it.
		process.destroy();
		throw new ProxyCreationFailedException("kubectl port-forward did not open port " + localPort);
	}

	/** The settings of a Kubernetes proxy. */
	static final class K8sProxyDefinition implements ProxyDefinition {

		private final String m_type;
		/**
		 * Package-private so that the settings panel reads and writes them directly.
		 */
		boolean useProxy;
		String context;
		String namespace;
		String target;
		int port;

		K8sProxyDefinition(final String type) {
			m_type = type;
		}

		@Override
		public String getType() {
			return m_type;
		}

		@Override
		public boolean isUseProxy() {
			return useProxy;
		}

		@Override
		public void saveState(final Config config) {
			// The type is saved so that `ProxyExtensionRegistry.restore` picks the extension whose
			// definition reads these keys.
			config.set(ProxyExtensionRegistry.TYPE, m_type);
			config.set(USE_PROXY, useProxy);
			config.set(CONTEXT, context);
			config.set(NAMESPACE, namespace);
			config.set(TARGET, target);
			config.set(PORT, port);
		}

		@Override
		public void restoreState(final Config config) {
			// Missing keys give the same values as a new definition: off, null texts and port 0.
			useProxy = config.getBoolean(USE_PROXY, false);
			context = config.getString(CONTEXT, null);
			namespace = config.getString(NAMESPACE, null);
			target = config.getString(TARGET, null);
			port = config.getInt(PORT, 0);
		}
	}

	/** A running {@code kubectl port-forward}, and the route of one host through it. */
	private static final class K8sProxyInstance implements ProxyInstance {

		private final Process m_process;
		private final int m_localPort;
		/**
		 * Set only by `routeThroughProxy`; they stay null for TCP, so `stop` then just destroys
		 * the process.
		 */
		private ProxySelector m_previous;
		private ProxySelector m_installed;

		K8sProxyInstance(final Process process, final int localPort) {
			m_process = process;
			m_localPort = localPort;
		}

		void routeThroughProxy(final String host) {
			// Captured before replacing it, so that every other host keeps the selection it had
			// before.
			final ProxySelector previous = ProxySelector.getDefault();
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", m_localPort));
			m_installed = new ProxySelector() {
				@Override
				public List<Proxy> select(final URI uri) {
					if (uri != null && host.equalsIgnoreCase(uri.getHost())) {
						return Collections.singletonList(proxy);
					}
					return previous == null ? Collections.singletonList(Proxy.NO_PROXY) : previous.select(uri);
				}

				@Override
				public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
					if (previous != null) {
						previous.connectFailed(uri, sa, ioe);
					}
				}
			};
			m_previous = previous;
			// The default selector is shared by the whole JVM, so the route holds for every
			// connection in the process until `stop`.
			ProxySelector.setDefault(m_installed);
		}

		@Override
		public int getLocalPort() {
			return m_localPort;
		}

		@Override
		public void stop() {
			// The previous selector is restored only if ours is still the default; a selector
			// installed since then is left in place.
			if (m_installed != null && ProxySelector.getDefault() == m_installed) {
				ProxySelector.setDefault(m_previous);
			}
			m_process.destroy();
		}
	}

	/** Edits the settings of a Kubernetes proxy. */
	private static final class K8sProxySettingsPanel extends ProxySettingsPanel {

		private static final long serialVersionUID = 1L;

		private final K8sProxyExtension m_extension;
		private final JCheckBox m_useProxy = new JCheckBox(GHMessages.FileAccessResourceEditor_useProxy);
		private final ScrollingTagAwareTextField m_context;
		private final ScrollingTagAwareTextField m_namespace;
		private final ScrollingTagAwareTextField m_target;
		private final ScrollingTagAwareTextField m_port;

		K8sProxySettingsPanel(final K8sProxyExtension extension, final TagSupport tagSupport) {
			setLayout(new GridBagLayout());
			m_extension = extension;
			m_context = tagSupport.createTagAwareTextField();
			m_namespace = tagSupport.createTagAwareTextField();
			m_target = tagSupport.createTagAwareTextField();
			m_port = tagSupport.createTagAwareIntegerTextField();
			final GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 2;
			add(m_useProxy, c);
			c.gridwidth = 1;
			X_addRow("Kubernetes context:", m_context, c);
			X_addRow("Namespace:", m_namespace, c);
			X_addRow("Pod or service (e.g. svc/proxy):", m_target, c);
			X_addRow("Port:", m_port, c);
			// Ticking or clearing the box enables or disables the text fields.
			m_useProxy.addItemListener(e -> X_updateEnabled());
			// Null shows the defaults, so a new panel starts empty with its fields disabled.
			setSettings(null);
		}

		private void X_addRow(final String label, final ScrollingTagAwareTextField field, final GridBagConstraints c) {
			c.gridy++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(label), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(field, c);
		}

		private void X_updateEnabled() {
			// The text fields are editable only when the panel itself is enabled and the box is
			// ticked.
			final boolean on = isEnabled() && m_useProxy.isSelected();
			m_context.setEnabled(on);
			m_namespace.setEnabled(on);
			m_target.setEnabled(on);
			m_port.setEnabled(on);
		}

		@Override
		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			m_useProxy.setEnabled(enabled);
			X_updateEnabled();
		}

		@Override
		public ProxyDefinition getSettings() {
			// The definition comes from the extension so that it carries that extension's type.
			final K8sProxyDefinition def = (K8sProxyDefinition) m_extension.createDefinition();
			def.useProxy = m_useProxy.isSelected();
			def.context = StringUtils.trimToNull(m_context.getText());
			def.namespace = StringUtils.trimToNull(m_namespace.getText());
			def.target = StringUtils.trimToNull(m_target.getText());
			try {
				def.port = Integer.parseInt(StringUtils.trimToEmpty(m_port.getText()));
			} catch (NumberFormatException e) {
				def.port = 0;
			}
			return def;
		}

		@Override
		public void setSettings(final ProxyDefinition definition) {
			// Null or another extension's definition shows the defaults.
			final K8sProxyDefinition def = definition instanceof K8sProxyDefinition
					? (K8sProxyDefinition) definition : (K8sProxyDefinition) m_extension.createDefinition();
			m_useProxy.setSelected(def.useProxy);
			m_context.setText(Objects.toString(def.context, ""));
			m_namespace.setText(Objects.toString(def.namespace, ""));
			m_target.setText(Objects.toString(def.target, ""));
			// A port of 0 or less shows as empty, and `getSettings` turns an empty field back into
			// 0.
			m_port.setText(def.port > 0 ? String.valueOf(def.port) : "");
			X_updateEnabled();
		}
	}
}

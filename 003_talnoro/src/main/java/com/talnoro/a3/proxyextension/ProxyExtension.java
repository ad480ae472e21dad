package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;

import java.net.URI;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A kind of proxy that the connections of a resource (a schema source's URL, a database) go
 * through: its settings, the panel that edits them, and the running proxy.
 */
public interface ProxyExtension {

	/** @return the type that the saved settings carry, and by which the registry finds the extension */
	String getType();

	/** @return new settings with this extension's defaults */
	ProxyDefinition createDefinition();

	/** @return the panel that edits settings of this extension in the editor of the input */
	ProxySettingsPanel createEditorPanel(TagSupport tagSupport, IAdaptable input);

	/**
	 * Starts the proxy that the settings describe, so that connections to the URI go through it.
	 *
	 * @return the running proxy, to be stopped once the URI has been read
	 */
	ProxyInstance start(URI uri, ProxyDefinition definition) throws ProxyCreationFailedException;

	/** The settings of one proxy. */
	interface ProxyDefinition {

		/** @return the type of the extension that made these settings */
		String getType();

		/** @return whether the connections go through the proxy at all */
		boolean isUseProxy();

		void saveState(Config config);

		void restoreState(Config config);
	}

	/** A started proxy. */
	interface ProxyInstance {

		/** @return the local port through which the connections go */
		int getLocalPort();

		/** Stops the proxy and undoes what starting it changed. */
		void stop();
	}

	/** The panel that edits the settings of one proxy. */
	abstract class ProxySettingsPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/** @return the component to lay out in an editor */
		public JComponent getContentPane() {
			return this;
		}

		/** @return the settings as the panel shows them */
		public abstract ProxyDefinition getSettings();

		/** Shows the settings; null shows the defaults. */
		public abstract void setSettings(ProxyDefinition definition);
	}

	/** Thrown when a proxy cannot be started. */
	class ProxyCreationFailedException extends Exception {

		private static final long serialVersionUID = 1L;

		public ProxyCreationFailedException(final String message) {
			super(message);
		}

		public ProxyCreationFailedException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}
}

package com.talnoro.a3.a3utils.nodeprocessing;

import com.talnoro.config.Config;

/**
 * A part of a node processor that a plug-in adds, such as the SOAP headers of a message, with its
 * own settings. {@link NodeProcessorManager#createNodeFormatterExtensionInstance(String)} creates one.
 */
public interface NodeProcessorExtension {

	String getID();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	Config saveState();

	void restoreState(Config config);
}

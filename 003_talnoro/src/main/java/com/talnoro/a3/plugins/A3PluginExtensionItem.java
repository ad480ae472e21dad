package com.talnoro.a3.plugins;

import org.eclipse.core.runtime.CoreException;

/**
 * One contribution of A3 plug-ins: it names the contribution and creates its plug-in.
 */
public interface A3PluginExtensionItem {

	String getName();

	A3Plugin getPluginInstance() throws CoreException;
}

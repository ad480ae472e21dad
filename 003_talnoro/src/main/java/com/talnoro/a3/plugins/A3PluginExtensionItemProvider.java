package com.talnoro.a3.plugins;

import java.util.Collection;

/**
 * Provides A3 plug-in contributions that are built at run time rather than named in plugin.xml.
 */
public interface A3PluginExtensionItemProvider {

	Collection<A3PluginExtensionItem> get();
}

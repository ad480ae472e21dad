/*
 * Wraps one plugin extension element: the constructor builds the A3Plugin at once through
 * DynamicA3PluginFactory and takes the name from the element's "id" attribute. getPluginInstance
 * then returns that same instance on every call, without building it again.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.A3PluginExtensionItem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class DynamicA3PluginExtensionItem implements A3PluginExtensionItem {

    private final A3Plugin plugin;
    private final String name;

    DynamicA3PluginExtensionItem(IConfigurationElement element) {
        this.plugin = DynamicA3PluginFactory.create(element);
        this.name = element.getAttribute("id");
    }

    /**{@inheritDoc}*/
    public A3Plugin getPluginInstance() throws CoreException {
        return plugin;
    }

    /**{@inheritDoc}*/
    public String getName() {
        return name;
    }

}

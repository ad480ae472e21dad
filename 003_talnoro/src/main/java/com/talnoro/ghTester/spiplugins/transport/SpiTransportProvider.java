/*
 * Builds one plugin extension item for each configuration element contributed to the MOM transport
 * extension point and returns them as a list. When building an item throws, the stack trace is
 * printed and that element is skipped, so one bad contribution does not stop the rest from
 * loading.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.plugins.A3PluginExtensionItem;
import com.talnoro.a3.plugins.A3PluginExtensionItemProvider;
import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class SpiTransportProvider implements A3PluginExtensionItemProvider {
    @Override
    public Collection<A3PluginExtensionItem> get() {
        List<A3PluginExtensionItem> items = new ArrayList<A3PluginExtensionItem>();

        final IConfigurationElement[] spiTransports = EclipseUtils.getConfigurationElementsFor("com.ibm.rational.rit.MOMTransport"); //$NON-NLS-1$

        for (IConfigurationElement e : spiTransports) {
            try {
                items.add(new DynamicA3PluginExtensionItem(e));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return items;
    }
}

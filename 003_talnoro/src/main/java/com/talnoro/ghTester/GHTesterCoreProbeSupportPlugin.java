/*
 * Declares an A3 plugin that offers seven probe-related extensions and builds the object behind
 * each one on request. The static block builds the extension list once when the class loads,
 * getExtensions hands that list to the framework, and getInstance turns each extension ID back
 * into a new plugin object. Each of the three probes (sysstats, perfmon, jmx) gets two entries:
 * one binds its probe ID to the "host_machine_resource" type, and one pairs the same probe ID with
 * its config factory. A seventh entry registers a property source factory for that same resource
 * type.
 */
package com.talnoro.ghTester;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.ghTester.architectureschool.model.HostMachineProbePropertySourceFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.probe.extensions.EditableResourceProbePropertySourceFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeConfigFactoryPlugin;
import com.talnoro.ghTester.probe.extensions.ProbeForEditableResourcePlugin;
import com.talnoro.ghTester.probe.jmx.JmxProbeConfigFactory;
import com.talnoro.ghTester.probe.perfmon.PerfMonProbeConfigFactory;
import com.talnoro.ghTester.probe.sysstats.SysStatProbeConfigFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class GHTesterCoreProbeSupportPlugin extends A3Plugin {

    /**
     * Each ID constant is used both in the static list and in getInstance, so an ID the framework
     * reads from getExtensions leads back to the matching branch.
     */
    private static final String PROBE_HOST_SOURCEFACTORY = "probe.host.sourcefactory";
    private static final String PROBE_SYSSTATS = "probe.sysstats";
    private static final String PROBE_SYSSTATS_FACTORY = "probe.sysstats.factory";
    private static final String PROBE_PERFMON = "probe.perfmon";
    private static final String PROBE_PERFMON_FACTORY = "probe.perfmon.factory";
    private static final String PROBE_JMX = "probe.jmx";
    private static final String PROBE_JMX_FACTORY = "probe.jmx.factory";

    /**
     * Taken from the message bundle once per plugin instance and returned unchanged by
     * getDescription.
     */
    private final String DESCRIPTION = GHMessages.GHTesterCoreProbeSupportPlugin_ritCoreProbe;

    /**
     * Shared by every instance of the plugin and filled exactly once, by the static block below.
     */
    private static final Iterable<A3Extension> m_extensions;
    static{
        final Collection<A3Extension> temp = new ArrayList<>();

        temp.add(new A3Extension(
                EditableResourceProbePropertySourceFactoryPlugin.EXTENSION_POINT_ID,
                PROBE_HOST_SOURCEFACTORY));

        temp.add(new A3Extension(
                ProbeForEditableResourcePlugin.EXTENSION_POINT_ID,
                PROBE_SYSSTATS));
        temp.add(new A3Extension(
                ProbeConfigFactoryPlugin.EXTENSION_POINT_ID,
                PROBE_SYSSTATS_FACTORY));

        temp.add(new A3Extension(
                ProbeForEditableResourcePlugin.EXTENSION_POINT_ID,
                PROBE_PERFMON));
        temp.add(new A3Extension(
                ProbeConfigFactoryPlugin.EXTENSION_POINT_ID,
                PROBE_PERFMON_FACTORY));

        temp.add(new A3Extension(
                ProbeForEditableResourcePlugin.EXTENSION_POINT_ID,
                PROBE_JMX));
        temp.add(new A3Extension(
                ProbeConfigFactoryPlugin.EXTENSION_POINT_ID,
                PROBE_JMX_FACTORY));

        // Only the read-only view is stored and the local list never escapes, so the seven entries
        // cannot change after class loading.
        m_extensions = Collections.unmodifiableCollection(temp);
    }

    @Override
    public Iterable<A3Extension> getExtensions() {
        return m_extensions;
    }

    @Override
    public Object getInstance(final String extensionID) {
        // The equals calls are made on the constants, so a null extensionID fails every test and
        // reaches the final return null. Each call builds a new object and caches nothing.
        if (PROBE_HOST_SOURCEFACTORY.equals(extensionID)) {
            // TODO can we prevent re-creating these plugin instances again and again? They should be registered somewhere...
            return new EditableResourceProbePropertySourceFactoryPlugin("host_machine_resource",
                    new HostMachineProbePropertySourceFactory());
        } else if (PROBE_SYSSTATS.equals(extensionID)) {
            // Uses the same probe ID as the factory branch below, and the same resource type as
            // the host source factory branch above.
            return new ProbeForEditableResourcePlugin("plugin.custom.SysStat", "host_machine_resource");
        } else if (PROBE_SYSSTATS_FACTORY.equals(extensionID)) {
            return new ProbeConfigFactoryPlugin("plugin.custom.SysStat", new SysStatProbeConfigFactory());
        }else if (PROBE_PERFMON.equals(extensionID)) {
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.perfmon", "host_machine_resource");
        } else if (PROBE_PERFMON_FACTORY.equals(extensionID)) {
            return new ProbeConfigFactoryPlugin("ghviewer.plugin.perfmon", new PerfMonProbeConfigFactory());
        }else if (PROBE_JMX.equals(extensionID)) {
            return new ProbeForEditableResourcePlugin("ghviewer.plugin.jmx", "host_machine_resource");
        } else if (PROBE_JMX_FACTORY.equals(extensionID)) {
            return new ProbeConfigFactoryPlugin("ghviewer.plugin.jmx", new JmxProbeConfigFactory());
        }
        // Any ID not listed in the static block ends up here.
        return null;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

}

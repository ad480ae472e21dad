/*
 * Collects the event sources that one recording monitor watches for a single recordable item, plus
 * the display colour taken from that item. Callers build it by chaining addSource calls. Each call
 * resolves the supplied config against the tag data store of the recordable's project, then wraps
 * it together with its source and an optional initial direction. Readers get the sources only
 * through a view that cannot be modified.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.config.Config;
import com.talnoro.eventmonitor.ConfiguredMonitorableEventSource;
import com.talnoro.eventmonitor.ConfiguredMonitorableEventSourceImpl;
import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class MonitorDefinition implements IMonitorDefinition {
    private final Collection<ConfiguredMonitorableEventSource> m_eventSources = new ArrayList<>();
    private final Color m_color;
    private final Recordable m_recordable;

    public MonitorDefinition addSource(MonitorableEventSource source, Config config) {
        // Passes a null initial direction, so the wrapped source is created without one.
        return addSource(source, config, null);
    }

    public MonitorDefinition addSource(MonitorableEventSource source, Config config, DirectionType initialDirection) {
        m_eventSources.add(new ConfiguredMonitorableEventSourceImpl(
                source,
                TagDataStoreConfig.createResolvedConfig(new ProjectTagDataStore(m_recordable.getProject()), config),
                initialDirection));
        return this;
    }

    /**
     * The colour is parsed once here and kept in a final field, so later changes to the
     * recordable's colour string do not reach getColor.
     */
    public MonitorDefinition(Project project, Recordable recordable) {
        m_color = GeneralGUIUtils.getColorFromString(recordable.getColorString());
        m_recordable = recordable;
    }

    @Override public Color getColor() {
        return m_color;
    }

    @Override
    public Collection<ConfiguredMonitorableEventSource> getEventSource() {
        return Collections.unmodifiableCollection(m_eventSources);
    }

    @Override
    public Recordable getRecordable() {
        return m_recordable;
    }
}

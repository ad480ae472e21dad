package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.eventmonitor.ConfiguredMonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;

import java.awt.Color;
import java.util.Collection;

/**
 * What Recording Studio monitors for one recordable resource: the event sources to listen to and the
 * colour its events are shown in.
 */
public interface IMonitorDefinition {

	Color getColor();

	Collection<ConfiguredMonitorableEventSource> getEventSource();

	Recordable getRecordable();
}

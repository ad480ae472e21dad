/*
 * Implements LogicalComponent for an EditableResource by delegation. It takes the ID from the
 * wrapped resource and loads and saves the monitor map under the "monitors" config element.
 */
package com.talnoro.ghTester.domainmodel.utils;

import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.GeneralUtils;

import java.util.Map;

public class LogicalComponentSupport implements LogicalComponent {

	private static final String ELEMENT_MONITORS = "monitors"; //$NON-NLS-1$

	/**
	 * Null until load or setMonitors runs; getMonitors passes it through
	 * GeneralUtils.unmodifiable.
	 */
	private Map<String, MonitorableResource> monitors;
    private final EditableResource self;
	
	public LogicalComponentSupport(EditableResource self) {
        this.self = self;
    }

    @Override
    public String getID() {
        return self.getID();
    }

    @Override
    public Map<String, MonitorableResource> getMonitors() {
        return GeneralUtils.unmodifiable(monitors);
    }
	
	public void load( Project project, Config config, ResourceDeserialisationContext context ) {
		// Replaces the whole map with the one read from config.
		monitors = EditableResourceUtils.loadMapId(project, context, config, ELEMENT_MONITORS, null);
	}

	public void save( Config container ) {
		EditableResourceUtils.save( monitors, container, ELEMENT_MONITORS );
	}

    @Override
    public void setMonitors(Map<String, MonitorableResource> m) {
        // Stores the caller's map as given; LogicalMonitoringPageProviderFactory passes a freshly
        // built map.
        monitors = m;
    }
}

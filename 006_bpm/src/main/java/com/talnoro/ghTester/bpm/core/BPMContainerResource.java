/*
 * Editable project resource of type bpm_container_resource that groups other resources under a BPM
 * domain. Its saved and restored state is handled by a LogicalComponentSupport helper. The same
 * helper holds the monitor map exposed through getMonitors and setMonitors.
 * getDirectReferenceTypes widens the inherited set with the resource types this container may
 * reference directly, including its own type.
 */
package com.talnoro.ghTester.bpm.core;

import com.talnoro.config.Config;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentSupport;
import com.talnoro.ghTester.domainmodel.utils.MonitorableResource;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.BasicEditor;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class BPMContainerResource extends AbstractEditableResource implements LogicalComponent, ComponentResource {
	
	public static final String TEMPLATE_TYPE = "bpm_container_resource"; //$NON-NLS-1$

	public BPMContainerResource(Project project) {
		super( project );
	}
	
	@Override
	public EditableResource create( Project project )
	{
		return new BPMContainerResource( project );
	}

	@Override
	public ResourceViewer<BPMContainerResource> getResourceViewer() {
		// The raw cast lets a BasicEditor be returned as a viewer typed to this class; the generic
		// type is not checked by the compiler.
		return (ResourceViewer) new BasicEditor(this);
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}
	
	/**
	 * Owns the persisted state and the monitor map; every load, save and monitor call on this
	 * resource is forwarded to it.
	 */
	private final LogicalComponentSupport logicalComponent = new LogicalComponentSupport( this );

	@Override
	public void restoreResourceState(Config config,
			ResourceDeserialisationContext context) {
		logicalComponent.load(getProject(), config, context);
}

	@Override
	public void saveResourceState(Config config) {
		logicalComponent.save( config );
	}

	@Override
	public Map<String, MonitorableResource> getMonitors() {
		return logicalComponent.getMonitors();
	}

	@Override
	public void setMonitors(Map<String, MonitorableResource> newMap) {
		logicalComponent.setMonitors(newMap);
	}
	
	@Override
	public Set<String> getDirectReferenceTypes() {
		// Adds to the set returned by the superclass rather than building a new one, so the result
		// is the inherited types plus the listed ones, with duplicates collapsed by the set.
		Set<String> result = super.getDirectReferenceTypes();
		result.addAll(Arrays.asList(
				"performance_test_resource",
				"stub_resource",
				"test_suite_resource",
				"test_template_resource",
				"test_resource",
				"db_test_data",
				"excel_test_data",
				"file_system_test_data",
				"simple_test_data",
				"process_resource",
				TEMPLATE_TYPE));
		return result;
	}
}

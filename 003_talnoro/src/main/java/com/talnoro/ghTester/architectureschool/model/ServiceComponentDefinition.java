package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.BasicEditor;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

import java.util.Arrays;
import java.util.Set;

public class ServiceComponentDefinition extends AbstractEditableResource implements ComponentResource {
	public static final String TEMPLATE_TYPE = "service_component_resource";
	
	public ServiceComponentDefinition(Project project) {
		super(project);
	}
	
	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	@Override
	public ResourceViewer<ServiceComponentDefinition> getResourceViewer() {
		return new BasicEditor<ServiceComponentDefinition>(this);
	}

	@Override
	public void saveResourceState(Config resourceConfig) {
		//we have no state, so we save nothing.
	}

	@Override
	public void restoreResourceState(Config resourceConfig, ResourceDeserialisationContext context) {
		//we don't have anything to restore.
	}

	@Override
	public EditableResource create(Project project) {
		return new ServiceComponentDefinition(project);
	}

	@Override
	public String getVersion() {
		return "1.1";
	}
	
	/**
	 * for resources that are made up of lots of other resources, this method adds
	 * a set of 'types' which can be referenced by the entity.
	 * 
	 * @return
	 * 		A set of resource types which are referenced.  
	 */
	@Override
	public Set<String> getDirectReferenceTypes() {
		Set<String> referenceTypes = super.getDirectReferenceTypes();

		String[] strings = {
				"performance_test_resource",
				"stub_resource",
				"test_suite_resource",
				"test_template_resource",
				"test_resource",
				"db_test_data",
				"excel_test_data",
				"file_system_test_data",
				"simple_test_data",
				"operation_resource",
				"service_component_resource"
				};

		referenceTypes.addAll(Arrays.asList(strings));
		return referenceTypes;
	}
	
}

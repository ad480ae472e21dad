/*
 * Recognises resource paths by file extension and builds schema source definitions for them. The
 * constructor keeps a lowercased copy of the extensions with nulls dropped; isSupportedLocation
 * lowercases the path and looks for any "." plus extension inside it. buildResource asks the
 * factory definition for a new instance per project and restores its state from a config built on
 * the project-form path.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class SchemaSourceDefinitionLocationRecognition implements EditableResourceLocationRecognition {

	private final SchemaSourceDefinition resourceFactory;
	private final Collection<String> extensions;
	
	public SchemaSourceDefinitionLocationRecognition(final SchemaSourceDefinition resourceFactory, final Collection<String> extensions) {
		this.resourceFactory = resourceFactory;
		this.extensions = prepareExtensions(extensions);
	}
	
	@Override
	public EditableResource buildResource(final Project project, String pathToResource) {
		// With no factory, no resource is built and null is returned.
		if(this.resourceFactory != null) {
			final SchemaSourceDefinition resource = this.resourceFactory.create(project);			
			// Converted to project form before it goes into the schema source config.
			pathToResource = TaggedFilePathUtils.asProjectPath(pathToResource);
			resource.restoreSchemaSourceState(SchemaSourcePanel.createSchemaSourceConfig(pathToResource));
			return resource;
		} else {
			return null;
		}
	}

	@Override
	public boolean isSupportedLocation(String pathToResource) {
		if(pathToResource != null) {
			pathToResource = pathToResource.toLowerCase();
			for(final String extension : this.extensions) {
				// A substring test, not a suffix test: "xsd" matches a.xsd, a.xsd.bak and
				// dir.xsd/b.txt.
				if(pathToResource.contains("." + extension)) { //$NON-NLS-1$
					return true;
				}
			}
		}
		return false;
	}
	
	public String getDisplayName() {
		return this.resourceFactory.getSchemaSourceFactory().getSchemaType().getDisplayName();
	}
	
	public SchemaType getSchemaType() {
		return this.resourceFactory.getSchemaSourceFactory().getSchemaType();
	}
	
	/**
	 * A null collection gives an empty set, so no path is supported; extensions differing only in
	 * case collapse into one.
	 */
	private static Collection<String> prepareExtensions(final Collection<String> extensions) {
		if(extensions == null) {
			return Collections.emptySet();
		}
		
		final Collection<String> clone = new HashSet<>();
		for(final String extension : extensions) {
			if(extension != null) {
				clone.add(extension.toLowerCase());
			}
		}
		
		return clone;
	}
}

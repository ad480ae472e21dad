package com.talnoro.ghTester.editableresources.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;

/**
 * A factory for creating {@link EditableResource}s.
 */
public interface EditableResourceFactory {

	/**
	 * @return the type id for the template, which must be unique to the plug-in.
	 */
	public String getType();

	/**
	 * @return the version of the template.
	 */
	public String getVersion();

	/**
	 * @return a new <code>EditableResource</code> that was serialised to the given <code>Config</code>
	 * @see #create(Project)
	 */
	public EditableResource create(Project project, Config config, ResourceDeserialisationContext context);

	/**
	 * @return a new <code>EditableResource</code> that was not defined in a <code>Config</code> so does
	 * not have any saved state.
	 */
	public EditableResource create(Project project);

	/**
	 * @return
	 * 		TRUE if the resource type can be manually created by an end user; otherwise FALSE if only through
	 * 		a wizard or some other device.
	 */
	public boolean isUserCreatable();

	/**
	 * Used by testware plug-ins to store references to direct children of EditableResource.
	 * This method should only return resource types and not instances of EditableResource.
	 *
	 * @return
	 * 			the resource types that this EditableResource creates and owns a direct
	 * 			reference to
	 */
	public Set<String> getDirectReferenceTypes();
}

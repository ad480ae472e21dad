package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.ghTester.gui.EditableResource;

/**
 * A context object that can be used when parsing a sync source.
 * 
 */
public interface SyncSourceParserContext {
	/**
	 * Convert SyncSourceItem into name for the created resource
	 * 
	 * @param syncModel The sync model object.
	 * @param logicalItem The sync source logical item.
	 * 
	 * @return the resource name
	 */
	String getResourceName(SyncModel syncModel, SyncSourceItem logicalItem);

	/**
	 * Convert name from sync source item into a valid name for created resource
	 * 
	 * @param imported the imported name
	 * @return the resource name
	 */
	String getResourceName(String imported);
	
	/**
	 * Returns an editable resource to use for this context.
	 * Context is necessary when we need to have access to a transport template
	 *  and require 'context' information such as the currently selected application
	 *  from which to get environment configuration etc.
	 * @param type the resource type
	 * @return the created resource
	 */
	EditableResource createResource(String type);
	
	/**
	 * @param environmentId The id of the environment.
	 * 
	 * @return the editable resource that represents the currently bound resource
	 */
	EditableResource getPhysicalBinding(String environmentId);
	
	/**
	 * Get a resource id of the environment, taking an env. binding into account (if there is one)
	 * @param resourceId
	 * @return environment resource id
	 */
	String getEnvironmentID(String resourceId);

	/**
	 * The boolean result lets a parser decide whether to go on after the given warning text.
	 */
	boolean showYesNoWarning(String string);
	
	/**
	 * Looks up a transport template by the given ID for use while parsing.
	 */
	TransportTemplate getTransportTemplate(String id);
}

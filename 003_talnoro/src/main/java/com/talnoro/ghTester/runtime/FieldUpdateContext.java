package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

/**
* Provides a context object required for updating a field with a variable of an action.
*/
public interface FieldUpdateContext {

	/**
	 * The name of the bean field that will be modified when
	 * a value is "set".
	 */
	public static final String PROPERTY_UPDATED= "updated";

	String getResourceId();

	/**
	 * The received message, tag data store and default field action are each resolved against the
	 * given project.
	 */
	A3Message getReceivedMessage(Project project);

	TagDataStore getTagDataStore(Project project);

	FieldActionCategory getDefaultFieldAction(Project project);

	String getFieldPath();

	Part getMessagePart();

	String getFieldActionName();

	String getActionResourceId();

	/**
	 * Informs the receiver that a field has been updated.
	 */
	void flagUpdated();

	/**
	 * Reports the state that flagUpdated sets.
	 */
	boolean isUpdated();

}

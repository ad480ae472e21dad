package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.lang.Provider;

/**
 * Used to represent a change that has occurred within the {@link IApplicationModel}.
 */
public interface ApplicationModelEvent {

    /**
     * @return the item which caused this event to occur.
     */
	IApplicationItem getItem();

    /**
     * @return the {@link ApplicationModelEventType} that describes what has happened to the {@link IApplicationModel}.
     */
	ApplicationModelEventType getType();
	
    /**
     * @return the source {@link IApplicationModel} that fired this event.
     */
	IApplicationModel getSource();
	
	/**
	 * The possible 'type' of events that can occur within the {@link IApplicationModel}.
	 */
	enum ApplicationModelEventType { ITEM_CREATED, ITEM_ADDED, ITEM_REMOVED, ITEM_RENAMED, ITEM_CHANGED, ITEM_MOVED, START_BATCH_MODE, END_BATCH_MODE };

    /**
     * Return the editable resource that has been changed. Note that depending on the {@link ApplicationModelEventType}
     * this can be null.
     * 
     * @return the editable resource that the {@link ApplicationModelEvent} was fired for. Can be null.
     */
    EditableResource getEditableResource(ResourceDeserialisationContext context);

    /**
     * Return the editable resource, cast to the type passed in. Note that depending on the {@link ApplicationModelEventType}
     * this can be null.
     * 
     * @param clazz the Class object representing the type to cast the retrieved editable resource 
     * @param context the context within which to interpret the returned resource
     *  
     * @return the editable resource that the {@link ApplicationModelEvent} was fired for. Can be null.
     */
	<T extends EditableResource> T getEditableResource(Class<T> clazz, ResourceDeserialisationContext context);
	
    /**
     * Return a Provider for the editable resource that has been changed. Note that depending on the {@link ApplicationModelEventType}
     * this can be null.
     * 
     * @return the editable resource that the {@link ApplicationModelEvent} was fired for. Can be null.
     */
	Provider<EditableResource> getEditableResourceProvider(ResourceDeserialisationContext context);

}

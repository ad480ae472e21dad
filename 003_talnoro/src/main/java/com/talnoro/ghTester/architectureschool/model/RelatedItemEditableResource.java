package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.Set;

/**
 * An {@link EditableResource} that creates {@link EditableResource}'s related to itself and, when these are saved,
 * are notified of the fact.
 */
public interface RelatedItemEditableResource extends EditableResource {
    /**
     * Notifies the {@link RelatedItemEditableResource} that one of its created related items was saved.
     * 
     * @param relatedItemSubject
     *            The subject of the {@link EditableResource} that was created
     */
    void notifyRelatedItemCreated(String relatedItemSubject);

    /**
     * Called to signal to the resource that creation of a related item was canceled.
     */
    void cancelRelatedItemCreation();

    /**
     * Get the IDs of the related items.
     * 
     * @return set of IDs of the related items
     */
    Set<String> getRelatedItemIDs();
}

/*
 * Creates, for a given model, a listener that keeps the model's direct-reference records in step
 * with item events. When an item is added or changed, its references are recorded; when it is
 * removed, its records are dropped. References come from the deserialised resource or, for a meta
 * resource, from its comma-separated "references" attribute. The factory asks for events on all
 * items, and only for these three event types.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.EnumSet;

public class ResourceReferencesChangeListenerFactory implements IApplicationModelListenerFactory {

    @Override
    public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
        return event -> {
            ApplicationModelEventType eventType = event.getType();
            switch (eventType) {
            case ITEM_ADDED:
            case ITEM_CHANGED:
                EditableResource resource = event.getEditableResource(ResourceDeserialisationContext.createMetaContext());
                // A MetaEditableResource result takes its references from the "references"
                // attribute rather than from getDirectReferences.
                if (!(resource instanceof MetaEditableResource)) {
                    model.addDirectReference(event.getItem().getID(), resource.getDirectReferences());
                } else {
                    String references = ((MetaEditableResource) resource).getAttribute("references");
                    if (references != null) {
                        // For example, "a,b,a" becomes the set {a, b}. Pieces are not trimmed, so
                        // "a, b" yields "a" and " b". A missing attribute records nothing.
                        model.addDirectReference(event.getItem().getID(), Sets.newHashSet(references.split(",")));
                    }
                }
                break;
            case ITEM_REMOVED:
                model.removeDirectReferencesOf(event.getItem().getID());
                break;
            default:
                break;
            }
        };
    }

    @Override
    public Collection<String> supportedItems() {
        return IApplicationModel.ALL_ITEMS;
    }

    @Override
    public EnumSet<ApplicationModelEventType> supportedEvents() {
        return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEventType.ITEM_CHANGED);
    }

}

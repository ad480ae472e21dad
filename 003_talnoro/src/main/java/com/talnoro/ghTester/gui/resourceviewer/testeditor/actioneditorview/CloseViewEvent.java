/*
 * Tells listeners which resource's view is closing and the CloseType cause; the event source is
 * supplied separately from the resource.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.EventObject;

class CloseViewEvent extends EventObject {

    private final EditableResource resource;
    private final CloseType type;

    CloseViewEvent(EditableResource resource, CloseType type, Object source) {
        super(source);
        this.resource = resource;
        this.type = type;
    }

    EditableResource getResource() {
        return resource;
    }

    CloseType getType() {
        return type;
    }
}

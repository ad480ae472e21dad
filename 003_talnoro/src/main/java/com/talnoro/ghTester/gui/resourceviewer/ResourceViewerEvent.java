/*
 * Immutable event a resource viewer sends to its listeners, carrying the resource plus the dirty
 * and valid flags fixed when the event was built.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.gui.EditableResource;

import java.util.EventObject;

public class ResourceViewerEvent extends EventObject {
    private final EditableResource    m_resource;
    private final boolean    m_isDirty;
    private final boolean    m_isValid;

    /**
     * Defaults the flags to not dirty and valid.
     */
    public ResourceViewerEvent(ResourceViewer<?> source, EditableResource resource) {
        this(source, resource, false, true);
    }

    public ResourceViewerEvent(ResourceViewer<?> source, EditableResource resource, boolean dirty, boolean isValid) {
        super(source);
        this.m_resource = resource;
        this.m_isDirty = dirty;
        this.m_isValid = isValid;
    }

    public EditableResource getResource() {
        return this.m_resource;
    }

    public boolean isDirty() {
        return m_isDirty;
    }

    /**
     * The cast holds because both constructors accept only a ResourceViewer as the source.
     */
    @Override
    public ResourceViewer<?> getSource() {
        return (ResourceViewer<?>) super.getSource();
    }

    public boolean isValid() {
        return m_isValid;
    }
}

/*
 * Wraps one DTCNProfileSettings object as a project resource of type "dtcn_resource", and hands
 * saving and loading to the settings' own saveState and restoreState. getResourceViewer builds a
 * DTCNEditableResourceEditor, and its doSave puts a new settings object back through
 * setDTCNProfileSettings. DTCNEditableResourceRegistry reads getDTCNProfileSettings when items of
 * this type change, and stores the result under the resource ID.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

public class DTCNEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    private static final long serialVersionUID = 1L;

    /**
     * The registry and its factory match item types against this constant, so changing it stops
     * events for these resources from reaching the registry.
     */
    public static final String TEMPLATE_TYPE = "dtcn_resource"; //$NON-NLS-1$

    /**
     * Starts as a fresh settings object, so getters and saving never meet null, and the setter
     * keeps that rule.
     */
    private DTCNProfileSettings m_wrappedResource = new DTCNProfileSettings();

    public DTCNEditableResource(Project project) {
        super(project);
    }

    public DTCNProfileSettings getDTCNProfileSettings() {
        return this.m_wrappedResource;
    }

    /**
     * Null throws IllegalArgumentException, so the wrapped settings are never null.
     */
    public void setDTCNProfileSettings(DTCNProfileSettings resource) {
        if (resource == null) {
            throw new IllegalArgumentException(GHMessages.DTCNEditableResource_cannotUseNull);
        }

        this.m_wrappedResource = resource;
    }

    @Override
    public EditableResource create(Project project) {
        return new DTCNEditableResource(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0"; //$NON-NLS-1$
    }

    @Override
    public String getDisplayDescription() {
        // The result reads as the localized label followed by the settings' toString in square
        // brackets.
        return String.format("%s [%s]", GHMessages.DTCNEditableResourceDescriptor_DTCNProfile, m_wrappedResource.toString());
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<DTCNEditableResource> getResourceViewer() {
        return new DTCNEditableResourceEditor(getProject(), this);
    }

    @Override
    public void saveResourceState(Config config) {
        this.m_wrappedResource.saveState(config);
    }

    /**
     * Loads into the existing settings instance in place rather than creating a new one.
     */
    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        this.m_wrappedResource.restoreState(config);
    }
}

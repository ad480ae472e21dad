/*
 * Swing editor for a DTCNEditableResource. getComponent builds the DTCNResourcePanel and links its
 * edits to fireDirty; canSave asks the panel to verify; doSave copies the panel's applied settings
 * into the resource. The panel field is set only in getComponent, so canSave and doSave need it to
 * have run first.
 */
package com.talnoro.ghTester.dtcn;

import com.talnoro.ghTester.dtcn.gui.DTCNResourcePanel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

public class DTCNEditableResourceEditor extends AbstractResourceViewer<DTCNEditableResource>{


    private final Project project;
    private DTCNResourcePanel resourcePanel;
    private boolean checkingErrorState = false;

    public DTCNEditableResourceEditor( final Project project, final DTCNEditableResource resource )
    {
        super(resource);
        this.project = project;
    }

    @Override
    public void errorStateChange(boolean inErrorState) {
        // The null check is needed because the panel exists only after getComponent.
        super.errorStateChange(inErrorState);
        // guard against re-entry while the panel syncs its error state
        if (resourcePanel != null && !checkingErrorState) {
            checkingErrorState = true;
            resourcePanel.syncErrorState();
            checkingErrorState = false;
        }
    }

    @Override
    protected JComponent getComponent(Component parent) {
        // Each call builds a new panel and replaces the field, so verify and save act on the
        // latest panel.
        resourcePanel = new DTCNResourcePanel(this.project, getResource(), this);
        EditNotifier.create(new EditNotifier.OnEditHandler() {
            @Override
            public void onEdit() {
                fireDirty();
            }
        }, resourcePanel);
        return resourcePanel;
    }

    @Override
    public void doSave() {
        DTCNEditableResource resource = getResource();
        DTCNProfileSettings settings = this.resourcePanel.applyChanges();
        // If applyChanges returns null, the resource's setter throws IllegalArgumentException and
        // leaves the old settings in place.
        resource.setDTCNProfileSettings(settings);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public boolean canSave() {
        return this.resourcePanel.verify();
    }
}

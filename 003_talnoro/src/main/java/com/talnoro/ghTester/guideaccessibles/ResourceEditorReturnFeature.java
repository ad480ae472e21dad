/*
 * Offers the open resource editors on one workbench page whose resource type equals a given type
 * string, for an interactive guide to pick from. getOptions scans page.getEditors on each call and
 * keeps only ResourceEditorPart instances whose viewer's resource type matches. Each editor is
 * listed by its title tooltip and returned as its editor input name. A selection is focused by
 * activating the page document with that same name. The prompt inserts the lowercased default
 * display name of the type.
 */
package com.talnoro.ghTester.guideaccessibles;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.ReturnFeatureImpl;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class ResourceEditorReturnFeature extends ReturnFeatureImpl<ResourceEditorPart> {

    private final String type;
    private final IWorkbenchPage page;

    public ResourceEditorReturnFeature(String type, IWorkbenchPage page) {
        this.type = type;
        this.page = page;
    }

    /**
     * A fresh list is built on every call, so editors opened or closed since the last call are
     * reflected; a page with no matching editors yields an empty list.
     */
    private List<ResourceEditorPart> getEditors() {
        List<ResourceEditorPart> editors = new ArrayList<>();

        for (IEditorPart editor : page.getEditors()) {
            if (isTargetType(editor)) {
                editors.add((ResourceEditorPart) editor);
            }
        }

        return editors;
    }

    /**
     * instanceof rejects other editor kinds before the cast, and calling equals on the configured
     * type means a null resource type simply fails to match.
     */
    private boolean isTargetType(IEditorPart editor) {
        if (editor instanceof ResourceEditorPart) {
            if (type.equals(((ResourceEditorPart) editor).getResourceViewer().getResource().getType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getRequestText() {
        String displayType = EditableResourceManagerUtils.getDefaultDisplayType(type);
        // String.valueOf turns a null display type into the text "null" rather than throwing; for
        // example " Web Service " becomes "web service".
        displayType = String.valueOf(displayType).trim().toLowerCase();
        return MessageFormat.format(GHMessages.ApplicationModelItemReturnFeature_RequestLabelText, displayType);
    }

    @Override
    protected Collection<ResourceEditorPart> getOptions() {
        return getEditors();
    }

    @Override
    protected DefaultListCellRenderer getOptionsRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // A null value keeps the text the superclass set and avoids casting null.
                if (value != null) {
                    ResourceEditorPart editor = (ResourceEditorPart) value;
                    setText(editor.getTitleToolTip());
                }
                return this;
            }
        };
    }

    @Override
    protected String getOptionAsReturnString(ResourceEditorPart option) {
        // The editor input name is also the key requestFocus uses to activate the document, so the
        // two must stay consistent.
        return option.getEditorInput().getName();
    }

    @Override
    protected void requestFocus(ResourceEditorPart selection) {
        // Activation goes through the page by document name rather than through the editor object
        // itself.
        page.setActiveDocument(selection.getEditorInput().getName());
    }
}

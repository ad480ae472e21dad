/*
 * Lets an interactive guide pick one of the currently open action editors. The overridden hooks
 * supply the prompt text and the options, which are the controller's open ActionEditor instances.
 * They also supply a renderer that shows each option by its resource's technical description and a
 * return value, which is the resource ID. Focusing a selection asks the controller to show the
 * editor for that resource again.
 */
package com.talnoro.ghTester.guideaccessibles;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.ActionEditorController;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.ReturnFeatureImpl;
import com.talnoro.lang.Visitor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public final class OpenActionEditorReturnFeature extends ReturnFeatureImpl<ActionEditor<ActionDefinition>> {
    
    private final ActionEditorController controller;

    public OpenActionEditorReturnFeature(ActionEditorController controller) {
        this.controller = controller;
    }
    
    @Override
    protected String getRequestText() {
        return GHMessages.OpenActionEditorReturnFeature_RequestText;
    }

    @Override
    protected Collection<ActionEditor<ActionDefinition>> getOptions() {
        // Filled from inside the visitor callback, so it is final; its order is the order in which
        // visitOpenEditors visits, and no open editors gives an empty list.
        final List<ActionEditor<ActionDefinition>> options = new ArrayList<>();
       
        // Only editors matching ActionEditor.class reach the visitor, and each one is added as it
        // is visited.
        controller.visitOpenEditors(ActionEditor.class, new Visitor<ActionEditor>() {
            @Override
            public void visit(ActionEditor visited) {
                 options.add(visited); 
            }
        });
        return options;
    }

    @Override
    protected DefaultListCellRenderer getOptionsRenderer() {
        return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The superclass call sets colours, font and selection state; the toString text it
                // sets is then replaced below.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The cast holds because the list is fed only from getOptions, which contains
                // ActionEditor instances.
                ActionEditor<ActionDefinition> editor = (ActionEditor<ActionDefinition>) value;
                setText(editor.getResource().getTechnicalDescription());
                return this;
            }
        };
    }

    @Override
    protected String getOptionAsReturnString(ActionEditor<ActionDefinition> option) {
        // The guide receives the resource ID, which identifies the editor independently of the
        // text shown in the list.
        return option.getResource().getID();
    }

    @Override
    protected void requestFocus(ActionEditor<ActionDefinition> selection) {
        // Focus comes from asking the controller to show the editor for the selected editor's
        // resource.
        controller.showEditor(selection.getResource(), null);
    }
}

/*
 * Serves a resource selection from a single adaptable input, asking that input through getAdapter
 * for its component tree model and its tree state model on every call; a null input yields null
 * for both.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;

import org.eclipse.core.runtime.IAdaptable;

public class InputResourceSelectionModel implements ResourceSelectionModel {

    private final IAdaptable m_input;
    
    public InputResourceSelectionModel(IAdaptable input) {
        m_input = input;
    }
    
    @Override
    public ComponentTreeModel getComponentTreeModel() {
        if (m_input == null) {
            return null;
        }
        // Nothing is cached here, so each call reflects what the input adapts to at that moment.
        return m_input.getAdapter(ComponentTreeModel.class);
    }

    @Override
    public ApplicationModelUIStateModel getTreeStateModel() {
        if (m_input == null) {
            return null;
        }
        return m_input.getAdapter(ApplicationModelUIStateModel.class);
    }

}

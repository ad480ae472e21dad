/*
 * Editor for a process definition whose tab content comes from a ProcessTabProvider, built over a
 * selection model made from the editor's input.
 */
package com.talnoro.ghTester.bpm.process;

import com.talnoro.ghTester.component.model.AbstractOperationEditor;
import com.talnoro.ghTester.component.model.InputResourceSelectionModel;

public class ProcessEditor<T extends ProcessDefinition> extends AbstractOperationEditor<ProcessDefinition> {
    private AbstractOperationEditor.OperationTabProvider m_tabProvider;

    public ProcessEditor(ProcessDefinition definition) {
        super(definition);
    }

    public AbstractOperationEditor.OperationTabProvider getTabProvider() {
        // The provider is created on the first request and reused afterwards, so its panel is
        // built only once per editor.
        if (m_tabProvider == null) {
            m_tabProvider = new ProcessTabProvider(this, new InputResourceSelectionModel(getInput()));
        }

        return m_tabProvider;
    }
}

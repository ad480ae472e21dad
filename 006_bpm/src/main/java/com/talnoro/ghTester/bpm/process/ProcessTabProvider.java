/*
 * Connects a ProcessConfigPanel to an operation editor. The constructor builds the panel from the
 * resource's current process properties and marks the editor dirty when the panel changes. addTabs
 * places the panel in the editor's tabbed pane. applyChanges writes the panel's values back to the
 * resource as a new properties object.
 */
package com.talnoro.ghTester.bpm.process;

import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.component.model.AbstractOperationEditor;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.component.model.ProcessProperties;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTabbedPane;

/**
 * A tab provider for a PROCESS
 */
public class ProcessTabProvider implements AbstractOperationEditor.OperationTabProvider{

    private final AbstractOperationEditor<ProcessDefinition> m_editor;
    private JTabbedPane m_tabbedPane;
    private final ResourceSelectionModel m_resourceSelectionModel;
    private ProcessConfigPanel m_processPanel;

    public ProcessTabProvider(AbstractOperationEditor<ProcessDefinition> testableResourceViewer, ResourceSelectionModel resourceSelectionModel){
        m_editor = testableResourceViewer;
        m_resourceSelectionModel = resourceSelectionModel;
        X_createAndPopulateTabs(testableResourceViewer.getResource().getProcessProperties());
    }


    public void dispose() {
        // Nothing to do
    }

    private void X_createAndPopulateTabs(ProcessProperties resourceState) {
        m_processPanel = new ProcessConfigPanel(m_editor.getResource().getProject(), m_resourceSelectionModel, resourceState);
        // The listener is registered without a property name, so any bound property change on the
        // panel, not only PROPERTY_CHANGE, marks the editor dirty.
        m_processPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                m_editor.fireDirty();
            }
        });
    }

    public void addTabs(JTabbedPane tabbedPane) {
        m_tabbedPane = tabbedPane;
        m_tabbedPane.addTab(GHMessages.ProcessTabProvider_config, m_processPanel);
    }

    public void applyChanges() {
        // The panel fills a fresh object, which then replaces the resource's properties. Any value
        // that saveState does not set is therefore not carried over from the old object.
        EditableProcessProperties processProperties = new EditableProcessProperties();
        m_processPanel.saveState(processProperties);
        m_editor.getResource().setProcessProperties(processProperties);
    }

}

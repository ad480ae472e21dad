/*
 * Swing panel for editing a process-task action. It offers three controls: a combo of linked
 * retrieve-task action IDs, a combo of task lock options (Keep or Release), and a message editor
 * for the task data. The constructor builds the layout, attaches listeners and fills both combos.
 * setModel loads properties into the controls and getModel writes them back. Choosing a different
 * linked action clears the editor and retypes it from that action's BPM step output message. Only
 * retrieve-task actions in the same test that retain the lock and are not linked from another
 * process-task action are offered.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.ghTester.bpm.action.ProcessTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.ProcessTaskProperties;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditor;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditorFactory;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.model.BPMTaskLockOption;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

// Panel for editing the ProcessTaskProperties of a process task action
public class ProcessTaskConfigPanel extends AbstractBPMConfigComponent {


    /**
     * Holds action ID strings, with "" as the no-link entry; LinkedActionRenderer turns each ID
     * into readable text.
     */
    private final JComboBox          m_jcbLinkedAction = new JComboBox();
    private final JComboBox          m_jcbAction       = new JComboBox();
    private final Project            m_project;
    private final TestDefinition     m_testDefinition;
    private final ProcessTaskActionDefinition m_definition;
    private final TagDataStore       m_store;
    private final BPMMessageEditor   m_editorPanel;
    private final JPanel             m_panel     = new JPanel();


    public ProcessTaskConfigPanel(final Component parent, final ProcessTaskActionDefinition resource, final TagFrameProvider tagFrameProvider) {
        m_definition = resource;
        m_testDefinition = resource.getContainingTest();
        m_project = resource.getProject();
        m_store = m_testDefinition.getTagDataStore();

        final BPMMessageEditorFactory factory = BPMMessageEditorFactory.createOutputEditorFactory();
        m_editorPanel = factory.createChangeEditor(parent, m_project, m_store, tagFrameProvider);

        // The editor panel must exist before layout, because X_buildPanel places it. Listeners are
        // attached before the combos are filled, so the first addItem, which JComboBox
        // auto-selects, already fires them.
        X_buildPanel();
        X_buildState();
        X_setActions();

        X_populateLinkedActionsCombo();
        X_populateActionsCombo();

        m_jcbLinkedAction.setRenderer(new LinkedActionRenderer());

        // "" is always the first available ID, so this selects the no-link entry.
        m_jcbLinkedAction.setSelectedItem("");
        m_jcbAction.setSelectedItem(BPMTaskLockOption.Keep);

        addMessageEditorPanelListener(m_editorPanel);
    }

    /**
     * Copies the GUI state to the supplied ProcessTaskProperties object.
     */
    public void getModel(final ProcessTaskProperties properties) {
        // linked action :
        properties.setLinkedRetrieveTaskActionDefinitionID((String) m_jcbLinkedAction.getSelectedItem());
        // lock option :
        properties.setLockOption((BPMTaskLockOption) m_jcbAction.getSelectedItem());

        // setModel hands the editor a clone, so the stored task data only changes when this copies
        // the editor root back.
        properties.setTaskData(m_editorPanel.getMessageModel().getRoot());
    }


    /**
     * Populates the GUI state from the supplied ProcessTaskProperties object.
     */
    public void setModel(final ProcessTaskProperties properties) {

        // linked action combo :
        String linkedActionID = properties.getLinkedRetrieveTaskActionDefinitionID();
        // A null ID, or one no longer in the available list, falls back to the no-link entry
        // rather than a value the combo does not contain.
        if (linkedActionID == null || !X_getAvailableLinkedActionIDs().contains(linkedActionID)) {
            linkedActionID = "";
        }
        // This runs before the message model is replaced, because the selection listener calls
        // resetRoot. Loading the task data first would let a selection change wipe it.
        m_jcbLinkedAction.setSelectedItem(linkedActionID);

        // lock action combo :
        if (properties.getLockOption() != null) {
            m_jcbAction.setSelectedItem(properties.getLockOption());
        } else {
            m_jcbAction.setSelectedItem(BPMTaskLockOption.Keep);
        }

        // work item data
        final MessageModel mm = new MessageModel(properties.getTaskData().cloneNode(), m_store);
        m_editorPanel.setMessageModel(mm);

        // false suppresses the error dialog while loading, since no user choice triggered the
        // refresh.
        X_refreshSchemaTypes(false);
        X_buildState();
    }

    // Force any changes made to the message editor to be applied before save.
    public boolean stopEditing() {
        return m_editorPanel.stopEditing();
    }


    // Panel layout
    private void X_buildPanel() {
        // Columns are label (preferred width), a 5px gap, then the combo filling the rest. Rows
        // are a 5px gap, the first row, another 5px gap, the second row. So "2,3" means column 2,
        // row 3.
        final double[][] top = { {TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.FILL},
                                 {5, TableLayoutConstants.PREFERRED, 5, TableLayoutConstants.PREFERRED}
        };

        final JPanel topPanel = new JPanel(new TableLayout(top));
        topPanel.add(new JLabel(GHMessages.ProcessTaskConfigPanel_obtainTaskFrom), "0,1");
        topPanel.add(m_jcbLinkedAction, "2,1");
        topPanel.add(new JLabel(GHMessages.ProcessTaskConfigPanel_changeAction), "0,3");
        topPanel.add(m_jcbAction, "2,3");

        final double[][] main = { { TableLayoutConstants.FILL }, { TableLayoutConstants.PREFERRED } };
        final JPanel mainPanel = new JPanel(new TableLayout(main));
        mainPanel.add(topPanel, "0,0");

        final JPanel editorContainer = new JPanel(new BorderLayout());
        editorContainer.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        editorContainer.add(m_editorPanel, BorderLayout.CENTER);

        m_panel.setLayout(new BorderLayout());
        m_panel.add(mainPanel, BorderLayout.NORTH);
        m_panel.add(editorContainer, BorderLayout.CENTER);
    }

    private void X_buildState() {
    }

    /**
     * Acquires all IDs of "Retrieve Task" actions that retain the lock
     * and are not already associated with another Process Action.
     * @return A list of IDs that can be linked from this action
     */
    private Collection<String> X_getAvailableLinkedActionIDs() {
        // IDs already linked from other process-task actions are left out, so two of them are not
        // offered the same retrieve action.
        Collection<String> boundIDs = X_getBoundIDs();

        List<String> availableIDs = new ArrayList<String>();
        // The empty ID always comes first and stands for "no link".
        availableIDs.add("");

        for (final ActionDefinition retrieveWorkItemAction : m_testDefinition.getActionDefinitionsOfType("com.talnoro.ghtester.actions.iprocessretrieveworkitem", true)) {
            if (retrieveWorkItemAction instanceof RetrieveTaskActionDefinition) {
                RetrieveTaskActionDefinition rwiad = (RetrieveTaskActionDefinition)retrieveWorkItemAction;
                // Only retrieve-task actions whose properties retain the lock qualify.
                if(rwiad.getProperties().isRetainLock()){
	                String id = rwiad.getID();
	                if (id != null && !boundIDs.contains(id))
	                {
	                    availableIDs.add(id);
	                }
                }
            }
        }
        return availableIDs;
    }


    /**
     * Gathers the linked IDs of every process-task action in the test except this one. Its own
     * link therefore stays selectable. Null IDs and duplicates are skipped.
     */
    private Collection<String> X_getBoundIDs() {
        List<String> ids = new ArrayList<String>();
        for (final ActionDefinition processWorkItemAction : m_testDefinition.getActionDefinitionsOfType("com.talnoro.ghtester.actions.iprocessprocessworkitem", true)){
            if(processWorkItemAction instanceof ProcessTaskActionDefinition){
                // getting the linked action of each other process action in turn lets us exclude already linked retrieve workitems
                String id =((ProcessTaskActionDefinition)processWorkItemAction).getProperties().getLinkedRetrieveTaskActionDefinitionID();
                if(processWorkItemAction != m_definition && id != null && !ids.contains(id)){
                    ids.add(id);
                }
            }
        }
        return ids;
    }


    /**
     * Any exception, including a ClassCastException when the ID belongs to another action type,
     * yields null. X_refreshSchemaTypes then does nothing.
     */
    private RetrieveTaskActionDefinition X_getLinkedAction(String id) {
        try {
            return (RetrieveTaskActionDefinition)m_testDefinition.getActionDefinitionFromID(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keep is added first, so it is also the item auto-selected when the combo is filled.
     */
    private void X_populateActionsCombo() {
        m_jcbAction.addItem(BPMTaskLockOption.Keep);
        m_jcbAction.addItem(BPMTaskLockOption.Release);
    }

    //					------ Per Action initialisation ------

    private void X_populateLinkedActionsCombo() {
        for (final String linkedActionID : X_getAvailableLinkedActionIDs()){
            m_jcbLinkedAction.addItem(linkedActionID);
        }
    }


    /**
     * Resolves in order: linked action, its BPM domain resource ID, the registry's node model, the
     * step for its procedure and step, then that step's output message type, which goes into the
     * editor. A missing action, resource ID or step is silently ignored. A missing model shows an
     * error only when showError is true.
     */
    private void X_refreshSchemaTypes(final boolean showError) {
        RetrieveTaskActionDefinition linkedAction = X_getLinkedAction((String) m_jcbLinkedAction.getSelectedItem());

        if (linkedAction != null) {

            if (linkedAction.getProperties().getBPMDomainResourceID() != null) {
                final BPMNodeModel model = BPMNodeModelRegistry.getInstance().getModel(m_project, linkedAction.getProperties().getBPMDomainResourceID());
                if (model != null) {
                    final BPMStep step = BPMConfigPanelUtils.getStep(model, linkedAction.getProperties().getProcedure(), linkedAction.getProperties().getStep());
                    if (step != null) {
                        m_editorPanel.setMessageType(step.getOutputMessage());
                    }
                } else if (showError) {
                    BPMConfigPanelUtils.showError(m_panel);
                }
            }
        }
    }

    private void X_setActions() {

        m_jcbLinkedAction.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                // The old data is dropped before retyping, so content built for the previous
                // step's schema does not remain. There is no event-type check, so this runs for
                // both the DESELECTED and the SELECTED event of one change.
                m_editorPanel.resetRoot();
                X_refreshSchemaTypes(true);
                fireComponentChanged();
            }
        });

        m_jcbAction.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                fireComponentChanged();
            }
        });
    }


    //					------ Linked Action ComboBox Display strategy ------

    private class LinkedActionRenderer extends DefaultListCellRenderer {
        /**
         * A null ID, or one with no matching action definition, shows the no-link text. Any other
         * ID shows that action's technical description.
         */
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            String id = (String) value;
            if (id != null) {
                final ActionDefinition ad = m_definition.getContainingTest().getActionDefinitionFromID(id);
                if (ad != null) {
                    setText(ad.getTechnicalDescription());
                } else {
                    setText(GHMessages.ProcessTaskConfigPanel_noLink);
                }
            } else {
                setText(GHMessages.ProcessTaskConfigPanel_noLink);
            }
            return this;
        }
    }

    //					------ AbstractBPMConfigComponent overrides ------

    @Override
    public JComponent getComponent() {
        // Returns the outer panel assembled in X_buildPanel, not this object.
        return m_panel;
    }

}

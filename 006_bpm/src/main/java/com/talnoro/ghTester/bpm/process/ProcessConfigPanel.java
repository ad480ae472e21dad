/*
 * Swing panel for editing a process's domain resource and procedure name. The constructor loads a
 * resource selector and a text field from the given properties. After that, any edit in either one
 * is passed on as a PROPERTY_CHANGE event on this panel. saveState copies both current values back
 * into an editable properties object. Listeners are attached only after the initial values are
 * set, so loading the panel does not itself raise a change.
 */
package com.talnoro.ghTester.bpm.process;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.EditableProcessProperties;
import com.talnoro.ghTester.component.model.ProcessProperties;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionModel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for configuring a PROCESS
 */
public class ProcessConfigPanel extends JPanel {

    private final JTextField m_procedure;
    private final ResourceSelectionPanel m_bpmDomain;
    public static final String PROPERTY_CHANGE = "processConfigPanelChange";
    public ProcessConfigPanel(Project project, ResourceSelectionModel resourceSelectionModel, ProcessProperties
                                                                                              resourceState) {
        // The domain selector lets the user pick only resources of these three types.
        Set<String> types = new HashSet<String>();
        types.add("iprocess_connection_resource");
        types.add("infrastructure_component_resource");
        types.add("bpm_container_resource");
        m_bpmDomain = createResourceSelection(resourceSelectionModel, project, types);
        // This is set before the listener is added, so the initial reference fires no
        // resourceSelected change.
        m_bpmDomain.setResourceReference(resourceState.getDomain());
        m_bpmDomain.addPropertyChangeListener("resourceSelected", new PropertyChangeListener()
        {

            public void propertyChange(PropertyChangeEvent evt) {
                // Old and new values are both null. Component.firePropertyChange suppresses only
                // events whose old and new values are equal and non-null, so every call here
                // reaches the listeners.
                firePropertyChange(PROPERTY_CHANGE, null, null);
            }
        });

        m_procedure = new JTextField();
        m_procedure.setText(resourceState.getProcedure());
        // Insertions, removals and attribute changes all fire the same panel event, so each edit
        // to the procedure text counts as one change.
        m_procedure.getDocument().addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent e) {
                firePropertyChange(PROPERTY_CHANGE, null, null);
            }

            public void insertUpdate(DocumentEvent e) {
                firePropertyChange(PROPERTY_CHANGE, null, null);
            }

            public void changedUpdate(DocumentEvent e) {
                firePropertyChange(PROPERTY_CHANGE, null, null);
            }
        });

        X_buildGUI();
    }

    private void X_buildGUI() {
        // The columns are label, 5-pixel gap, stretching field; the rows are domain, 5-pixel gap,
        // procedure. The "column,row" constraints below index into this grid.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }};

        setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        setLayout(new TableLayout(size));
        add(new JLabel(GHMessages.ProcessConfigPanel_bpmDomain), "0,0");
        add(m_bpmDomain, "2,0");
        add(new JLabel(GHMessages.ProcessConfigPanel_procedure), "0,2");
        add(m_procedure, "2,2");
    }

    /**
     * Writes the field's text and the selected reference into the caller's object. It does not
     * store that object anywhere itself.
     */
    public void saveState(EditableProcessProperties editableProcessProperties) {
        editableProcessProperties.setProcedure(m_procedure.getText());
        editableProcessProperties.setDomain(m_bpmDomain.getResourceReference());
    }


    /**
     * Builds the selector over the model's component tree and tree state, with this panel as the
     * builder's owner. Options are shown and selection is limited to the given types.
     */
    public ResourceSelectionPanel createResourceSelection(ResourceSelectionModel resourceSelectionModel, Project project, Set<String> types) {
        ComponentTreeModel model = resourceSelectionModel.getComponentTreeModel();
        ApplicationModelUIStateModel state = resourceSelectionModel.getTreeStateModel();
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);
        builder.setInfrastructureComponent(true);
        builder.setShowOptions(true);
        builder.setUnfilteredModel(model);
        builder.setStateModel(state);
        builder.setSelectableTypes(types);

        return builder.build();
    }
}

/*
 * Lets the user pick a BPM connection, an identity, a procedure and a case number for closing a
 * case, and copies these to and from CloseCaseProperties. setModel and the connection listener
 * both look up the model provider of the selected connection, refill the identity and procedure
 * lists from its model, and then recompute which fields are enabled. The provider they keep is the
 * state that X_setCurrentInputFieldState reads. The layout is built in the constructor before the
 * listeners are attached, and every edit in any of the four fields calls fireComponentChanged.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.action.CloseCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.CloseCaseProperties;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.IconizedComboItem;
import com.talnoro.ghTester.bpm.gui.IconizedItemsComboBox;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMNodeModelUtils;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Config panel of the close-case step: the BPM connection, the identity, the procedure and the number of the
 * case to close (tags allowed).
 */
public class CloseCaseConfigPanel extends AbstractBPMConfigComponent {

    private final Project m_project;
    private final ResourceSelectionPanel m_resourceSelectionPanel;
    private final IconizedItemsComboBox m_identity;
    /**
     * Unlike the identity and case number fields, the procedure list is created here without the
     * tag store.
     */
    private final JComboBox m_procedure = new JComboBox();
    private final ScrollingTagAwareTextField m_caseNumber;
    private final JPanel m_panel;
    /**
     * Null until setModel runs or a connection is selected; while it is null,
     * X_setCurrentInputFieldState takes its else branch.
     */
    private BPMNodeModelProvider m_modelProvider;

    public CloseCaseConfigPanel(CloseCaseActionDefinition def, ResourceSelectionPanel resourceSelectionPanel) {
        m_project = def.getProject();
        final TagDataStore store = def.getTagDataStore();
        m_resourceSelectionPanel = resourceSelectionPanel;
        m_identity = new IconizedItemsComboBox(store);
        m_caseNumber = new ScrollingTagAwareTextField(store);
        m_panel = X_buildPanel();
        X_setActionListeners();
    }

    public void getModel(CloseCaseProperties properties) {
        properties.setBPMDomainResourceReference(m_resourceSelectionPanel.getResourceReference());
        properties.setIdentity(m_identity.getText());
        properties.setIdentityType(m_identity.getType());
        // The cast gives null when nothing is selected, and that null is stored as the procedure.
        properties.setProcedure((String) m_procedure.getSelectedItem());
        properties.setCaseId(m_caseNumber.getText());
    }

    /**
     * The lists are filled from the connection's model before the saved values are selected.
     */
    public void setModel(CloseCaseProperties properties) {
        m_resourceSelectionPanel.setResourceReference(properties.getBPMDomainResourceReference());
        m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
        BPMConfigPanelUtils.fillIdentity(m_identity, m_modelProvider.getModel());
        BPMConfigPanelUtils.fillProcedure(m_procedure, m_modelProvider.getModel());
        // The saved identity is wrapped as an item of text and type; IconizedComboItem equality
        // compares both, so it matches a filled entry only when the type matches too.
        m_identity.setSelectedItem(new IconizedComboItem(properties.getIdentity(), properties.getIdentityType()));
        m_procedure.setSelectedItem(properties.getProcedure());
        m_caseNumber.setText(properties.getCaseId());
        // Runs last because it reads the provider and the resource ID set above.
        X_setCurrentInputFieldState();
    }

    @Override
    public JComponent getComponent() {
        return m_panel;
    }

    private JPanel X_buildPanel() {
        // Gaps are five pixels. The columns are label, gap, a field that takes the spare width,
        // and a trailing gap. Rows 0, 2, 4 and 6 hold the four fields and the odd rows are gaps,
        // matching the "column,row" constraints below.
        final double p = 5;
        final JPanel top = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, p, TableLayout.FILL, p },
                { TableLayout.PREFERRED, p, TableLayout.PREFERRED, p, TableLayout.PREFERRED, p, TableLayout.PREFERRED } }));
        top.setBorder(new TitledBorder(GHMessages.CloseCaseConfigPanel_caseConfiguration));
        top.add(new JLabel(GHMessages.CloseCaseConfigPanel_connection), "0,0");
        top.add(m_resourceSelectionPanel, "2,0");
        top.add(new JLabel(GHMessages.CloseCaseConfigPanel_identity), "0,2");
        top.add(m_identity, "2,2");
        top.add(new JLabel(GHMessages.CloseCaseConfigPanel_procedure), "0,4");
        top.add(m_procedure, "2,4");
        top.add(new JLabel(GHMessages.CloseCaseConfigPanel_caseNumber), "0,6");
        top.add(m_caseNumber, "2,6");
        final JPanel main = new JPanel(new BorderLayout());
        // In the NORTH slot the grid keeps its preferred height at the top instead of stretching.
        main.add(top, BorderLayout.NORTH);
        main.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return main;
    }

    private void X_setActionListeners() {
        m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", evt -> {
            // Same lookup and refill as setModel, but no saved identity or procedure is selected
            // again afterwards.
            m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
            BPMConfigPanelUtils.fillIdentity(m_identity, m_modelProvider.getModel());
            BPMConfigPanelUtils.fillProcedure(m_procedure, m_modelProvider.getModel());
            X_setCurrentInputFieldState();
            fireComponentChanged();
        });
        m_identity.addItemListener(e -> {
            // A selection change in a JComboBox sends both a DESELECTED and a SELECTED event, both
            // with this ID, so listeners are told twice.
            if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                X_setCurrentInputFieldState();
                fireComponentChanged();
            }
        });
        m_procedure.addItemListener(e -> {
            if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                fireComponentChanged();
            }
        });
        // Every document event that reaches update fires a change.
        m_caseNumber.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {
            @Override
            public void update(DocumentEvent evt) {
                fireComponentChanged();
            }
        });
    }

    /**
     * As in the other BPM step panels: the identity needs a connection from a bound environment, and the
     * procedure an enabled identity.
     */
    private void X_setCurrentInputFieldState() {
        // Example: a provider whose model is not from a bound environment disables the identity
        // and shows the no-binding tooltip. With no provider, or a bound one, the identity is
        // enabled only when the connection ID is non-empty, so an empty selection disables it.
        if (m_modelProvider != null && !m_modelProvider.isModelFromBoundEnv()) {
            m_identity.setEnabled(false);
            m_identity.setToolTipText(BPMConfigPanelUtils.NO_BINDING_TEXT);
        } else {
            m_identity.setEnabled(StringUtils.isNotEmpty(m_resourceSelectionPanel.getResourceID()));
            m_identity.setToolTipText("");
        }
        // The procedure follows the identity: whenever the identity is disabled the procedure is
        // too, whatever isProcedureSupported returns.
        m_procedure.setEnabled(BPMNodeModelUtils.isProcedureSupported(m_modelProvider) && m_identity.isEnabled());
    }
}

/*
 * Two-tab configuration page for a start-case action. The first tab picks a connection resource,
 * an identity, a procedure, an initial step and a case description, above an editor for the case
 * body; the second tab holds the store view with header and body editors. setModel copies stored
 * properties into the controls and getModel writes them back. The model provider for the selected
 * resource fills the three combo boxes and supplies message types. Enable rules cascade, so each
 * field opens only once the one before it has a value, and every user change calls
 * fireComponentChanged.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.ghTester.bpm.action.StartCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.StartCaseProperties;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditor;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditorFactory;
import com.talnoro.ghTester.bpm.gui.IconizedComboItem;
import com.talnoro.ghTester.bpm.gui.IconizedItemsComboBox;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeViewState;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang.StringUtils;

/**
 * BPM.
 * 
 * Configuration panel for {@link StartCaseActionDefinition}
 */
public class StartCaseConfigPanel extends AbstractBPMConfigComponent implements SerialisableComponentGroup, MultipageEditor {

    /**
     * Saved and restored tab state goes through this object, which is built with no serialisable
     * children and with this panel as the group.
     */
    private final ComponentStatePersistence m_persistence;

    public void restoreInternalState(String state, boolean forABatchRun) {
        m_persistence.restoreState(state);
    }

    public String serialiseInternalState(boolean forABatchRun) {
        return m_persistence.getSerialisedState();
    }
    
    private final JComboBox m_jcbProcedure = new JComboBox();
    private final IconizedItemsComboBox m_ijcbIdentity;
    /**
     * Items are strings of the form "step : short description", which getModel splits and setModel
     * rebuilds.
     */
    private final JComboBox m_jcbStep = new JComboBox(); 

    private final Project m_project;
    private final TagDataStore m_tagDataStore;
    private final BPMMessageEditor m_editorPanel;
    private final FilteredView m_storePanel;
    private MessageTreeViewState m_filteredViewModel;
    private final JButton m_createValueTag = new JButton(GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif"));
    private final ScrollingTagAwareTextField m_caseDescription;
    private final ResourceSelectionPanel m_resourceSelectionPanel;
    /**
     * Looked up from the registry for the current resource ID, both in setModel and whenever a
     * resource is selected. It is null until then, and X_setCurrentInputFieldState treats null the
     * same as a bound environment.
     */
    private BPMNodeModelProvider m_modelProvider;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    
    public StartCaseConfigPanel(final StartCaseActionDefinition startCaseActionDefinition, Component parent, TagFrameProvider tagFrameProvider, ResourceSelectionPanel resourceSelectionPanel) {
        m_project = startCaseActionDefinition.getProject();
        m_tagDataStore = startCaseActionDefinition.getTagDataStore();
        m_resourceSelectionPanel = resourceSelectionPanel;

        m_persistence = new BpmPagedComponentSerialisationPersistence(new SerialisableComponent[0], this);

        m_ijcbIdentity = new IconizedItemsComboBox(m_tagDataStore);
        m_caseDescription = new ScrollingTagAwareTextField(m_tagDataStore);

        // Both editors come from the same output-editor factory: the change editor goes on the
        // config tab and the store editor fills the second tab.
        final BPMMessageEditorFactory factory = BPMMessageEditorFactory.createOutputEditorFactory();
        m_editorPanel = factory.createChangeEditor(parent, m_project, m_tagDataStore, tagFrameProvider);
        m_storePanel = factory.createStoreEditor(parent, m_project, m_tagDataStore, tagFrameProvider);

        // The tabs are built before listeners are attached. The first enable pass runs with no
        // model provider yet, so the identity box is enabled only if the resource panel already
        // holds a resource ID.
        X_setupGUI();
        X_setActionListeners();
        X_setCurrentInputFieldState();
        tabbedPane.addChangeListener(new BpmMultipageChangeListener(this));
    }

    
    
    /**
     * Copies the controls into the given properties. Identity and its type are written only when
     * an identity item is selected. Initial step and short description are written only when the
     * step selection is non-empty; otherwise those fields keep whatever the properties already
     * held.
     */
    public void getModel(StartCaseProperties model) {
        model.setBPMDomainResourceReference(m_resourceSelectionPanel.getResourceReference());

        IconizedComboItem identity = m_ijcbIdentity.getSelectedItem();
        if (identity != null) {
            model.setIdentity(m_ijcbIdentity.getText());
            model.setIdentityType(m_ijcbIdentity.getType());
        }
        model.setProcedure((String) m_jcbProcedure.getSelectedItem());
        if ((String) m_jcbStep.getSelectedItem() != null && !((String) m_jcbStep.getSelectedItem()).equals("")) {
            // Example: "S1 : Approve order" splits into "S1" and "Approve order". "S1" alone gives
            // one part, so the description falls back to DESCRIPTION NOT AVAILABLE. " : X" gives
            // an empty first part, so the initial step is empty. The separator needs its
            // surrounding spaces to match.
            String stepDetails[] = ((String) m_jcbStep.getSelectedItem()).split(" : ");
             if (stepDetails.length > 0 && stepDetails[0] != null && !stepDetails[0].equals("")) {
                 stepDetails[0] = stepDetails[0].trim();
                 model.setInitialStep(stepDetails[0]);
             } else {
                 model.setInitialStep("");
             }
             if (stepDetails.length > 1 && stepDetails[1] != null && !stepDetails[1].equals("")) {
                 stepDetails[1] = stepDetails[1].trim();
                 model.setStepShortDescription(stepDetails[1]);
             } else {
                 model.setStepShortDescription("DESCRIPTION NOT AVAILABLE");
             }
        }
        model.setCaseDescription(m_caseDescription.getText());
        // Both roots come from the editors' message models, so the edits made on either tab are
        // what get saved.
        model.setBody(m_editorPanel.getMessageModel().getRoot());
        model.setHeader(m_storePanel.getHeaderEditorPanel().getMessageModel().getRoot());
    }
    
    /**
     * Loads properties into the controls. The resource reference and model provider must be set
     * first, and each combo must be filled before its stored value is selected so that
     * setSelectedItem finds a matching item. Selecting the procedure also fires its item listener,
     * which refills the steps for that procedure before the step is chosen.
     */
    public void setModel(StartCaseProperties model) {
        m_resourceSelectionPanel.setResourceReference(model.getBPMDomainResourceReference());
        m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
        X_selectIdentity();
        X_selectProcedure();
        X_selectStep();
        m_ijcbIdentity.setSelectedItem(new IconizedComboItem(model.getIdentity(), model.getIdentityType()));
        m_jcbProcedure.setSelectedItem(model.getProcedure());
        // Rebuilds the "step : description" string in the same form getModel splits, with the same
        // fallback text when no description was stored, so it can match a step combo item.
        if (!model.getStepShortDescription().equals("")) {
            m_jcbStep.setSelectedItem(model.getInitialStep()+" : "+model.getStepShortDescription());
        } else {
            m_jcbStep.setSelectedItem(model.getInitialStep()+" : DESCRIPTION NOT AVAILABLE");
        }
        m_caseDescription.setText(model.getCaseDescription());
        
        X_selectAllIfDefaultDescription(model.isDefaultCaseDescription());

        // The editors receive cloneNode() results rather than the stored nodes; getModel later
        // writes the editor roots back.
        MessageModel mmHeader = new MessageModel(model.getHeader().cloneNode(), m_tagDataStore);
        MessageModel mmBody = new MessageModel(model.getBody().cloneNode(), m_tagDataStore);
        // One MessageModel instance backs both the config tab's body editor and the store tab's
        // body editor, so the two views show the same body.
        m_editorPanel.setMessageModel(mmBody);
        m_storePanel.getMessageEditorPanel().setMessageModel(mmBody);
        m_storePanel.getHeaderEditorPanel().setMessageModel(mmHeader);
        m_storePanel.getHeaderEditorPanel().setMessageType(m_modelProvider.getCaseHeader());
        X_setCurrentInputFieldState();
        // Enable state is recomputed once all values are in place, and then the body type is taken
        // from the selected procedure.
        X_refreshSchemaTypes();
    }

    private void X_selectAllIfDefaultDescription(boolean isDefault) {
        if (isDefault && m_caseDescription.isEnabled()) {
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    // invokeLater() so the selection happens after the description text has been changed.
                    m_caseDescription.getTextComponent().requestFocusInWindow();
                    m_caseDescription.getTextComponent().selectAll();
                }
            });
        }
    }

    /**
     * Ends editing in the store body, store header and config body editors, in that order. Returns
     * true only if all three succeed; the && stops at the first failure, so later editors are not
     * asked to stop.
     */
    public boolean stopEditing() {
        boolean result = m_storePanel.getMessageEditorPanel().stopEditing();
        result = result && m_storePanel.getHeaderEditorPanel().stopEditing();
        
        if (result && m_editorPanel.stopEditing()) {
            return true;
        }
        return false;
    }

    private JPanel X_buildConfigPanel(){
        // Five columns (label, gap, field, gap, extra) and five rows of controls separated by
        // 5-pixel gaps. Each control spans columns 2 to 4, for example "2,0,4,0".
        JPanel p = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL,5, TableLayout.PREFERRED},{TableLayout.PREFERRED,5, TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5}}));
        
        p.add(new JLabel(GHMessages.StartCaseConfigPanel_connection), "0,0");
        p.add(m_resourceSelectionPanel, "2,0,4,0");
        
        p.add(new JLabel(GHMessages.StartCaseConfigPanel_identity), "0,2");
        p.add(m_ijcbIdentity, "2,2,4,2");
        
        p.add(new JLabel(GHMessages.StartCaseConfigPanel_procedure), "0,4");
        p.add(m_jcbProcedure, "2,4,4,4");
        
        p.add(new JLabel(GHMessages.StartCaseConfigPanel_initialStep), "0,6");
        p.add(m_jcbStep, "2,6,4,6");
        
        p.add(new JLabel(GHMessages.StartCaseConfigPanel_description), "0,8");
        p.add(m_caseDescription, "2,8,4,8");
        
        
        double border = 5;
        // The form sits on row 1 at its preferred height and the body editor on row 3 takes the
        // remaining height, with a 5-pixel gap above each.
        double[][] mainPanelLayout = {{TableLayout.FILL},{border, TableLayout.PREFERRED, border, TableLayout.FILL}};
        JPanel mainPanel = new JPanel(new TableLayout(mainPanelLayout));
        mainPanel.add(p, "0,1");
        mainPanel.add(m_editorPanel, "0,3");
        
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        return mainPanel;
    }

    private JPanel X_buildStorePanel(){
        JPanel storePanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL}}));
        storePanel.add(m_storePanel, "0,0");
        return storePanel;
    }
    
    /**
     * Requires m_modelProvider to be set. When there is no model, or the selected procedure is not
     * in it, the editors keep their current message types.
     */
    private void X_refreshSchemaTypes() {
        final BPMNodeModel model = m_modelProvider.getModel();
        if (model != null) {
            BPMProcedure procedure = model.getProcedure((String) m_jcbProcedure.getSelectedItem());
            if (procedure != null) {
                m_editorPanel.setMessageType(procedure.getMessage());
                m_storePanel.getHeaderEditorPanel().setMessageType(m_modelProvider.getCaseHeader());
            }
        }
    }

    private void X_selectIdentity() {
        BPMConfigPanelUtils.fillIdentity(m_ijcbIdentity, m_modelProvider.getModel());
    }

    private void X_selectProcedure() {
        BPMConfigPanelUtils.fillProcedure(m_jcbProcedure, m_modelProvider.getModel());
    }

    private void X_selectStep() {
        BPMConfigPanelUtils.fillStep(m_jcbStep, m_jcbProcedure.getSelectedItem(), m_modelProvider.getModel());
    }
    
    private void X_setActionListeners() {
        m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A new resource means a new provider, so all three combos are refilled. The body
                // root is reset before the schema types for the new procedure are applied.
                m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
                X_selectIdentity();
                X_selectProcedure();
                X_selectStep();
                m_editorPanel.resetRoot();
                X_refreshSchemaTypes();
                X_setCurrentInputFieldState();
                fireComponentChanged();
            }
        });
        
        m_ijcbIdentity.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // A combo box change delivers a deselect and a select ItemEvent, and both carry
                // this id, so the body runs once for each.
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                    X_setCurrentInputFieldState();
                    fireComponentChanged();
                }
            }
        });

        m_jcbProcedure.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // The step list is refilled for the new procedure and the body root is reset,
                // because the body's message type follows the procedure.
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                    X_selectStep();
                    m_editorPanel.resetRoot();
                    X_refreshSchemaTypes();
                    X_setCurrentInputFieldState();
                    fireComponentChanged();
                }
            }
        });

        m_jcbStep.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                    X_setCurrentInputFieldState();
                    fireComponentChanged();
                }
            }
        });

        m_caseDescription.getDocument().addDocumentListener(new DocumentListenerAllAdapter() {

            public void update(DocumentEvent evt) {
                fireComponentChanged();
            }
        });
        
        m_createValueTag.addActionListener(new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the tag add dialog with the tab pane as its parent.
                new TagEditorPane(m_tagDataStore).showAddDialog(tabbedPane);
            }
        });
        
        // The config body editor and the store tab's header and body editors are passed together
        // to the inherited registration.
        addMessageEditorPanelListener(new MessageEditorPanel[]{m_editorPanel, m_storePanel.getHeaderEditorPanel(), m_storePanel.getMessageEditorPanel()});
    }

    /**
     * Cascading enable rules. Identity is enabled when a resource ID is present and the provider
     * is either absent or bound to an environment; otherwise it is disabled and shows the
     * no-binding tooltip. Procedure then needs a non-empty identity text, step needs identity
     * enabled and a non-empty procedure, and description needs procedure enabled and a non-empty
     * step. Example: with a resource chosen but an empty identity text, procedure and description
     * are disabled, while step still depends on the procedure selection.
     */
    private void X_setCurrentInputFieldState() {
        boolean environmentSelected = StringUtils.isNotEmpty(m_resourceSelectionPanel.getResourceID());
        if (m_modelProvider == null || m_modelProvider.isModelFromBoundEnv()) {
            m_ijcbIdentity.setEnabled(environmentSelected);
            m_ijcbIdentity.setToolTipText("");
        } else {
            m_ijcbIdentity.setEnabled(false);
            m_ijcbIdentity.setToolTipText(BPMConfigPanelUtils.NO_BINDING_TEXT);
        }
        boolean editEnabled = m_ijcbIdentity.isEnabled() && m_ijcbIdentity.getSelectedItem() != null && m_ijcbIdentity.getSelectedItem().getText().length() > 0;
        m_jcbProcedure.setEnabled(editEnabled);
        editEnabled = m_ijcbIdentity.isEnabled() && (String) m_jcbProcedure.getSelectedItem() != null && ((String) m_jcbProcedure.getSelectedItem()).length() > 0;
        m_jcbStep.setEnabled(editEnabled);
        editEnabled = m_jcbProcedure.isEnabled() && (String) m_jcbStep.getSelectedItem() != null && ((String) m_jcbStep.getSelectedItem()).length() > 0;
        m_caseDescription.setEnabled(editEnabled);
        // Passing false leaves the description selection alone; setModel decides whether the
        // default text is selected.
        X_selectAllIfDefaultDescription(false);
    }

    private void X_setupGUI() {
        tabbedPane.addTab(MultipageConstants.CONFIG_PAGE, X_buildConfigPanel());
        tabbedPane.addTab(MultipageConstants.STORE_PAGE, X_buildStorePanel());
    }


    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Only the store tab has a filtered view; any other title gives null.
     */
    public FilteredView getFilteredTabComponent(String title) {
        if (MultipageConstants.STORE_PAGE.equals(title)) {
            return m_storePanel;
        }
        return null;
    }


    public BPMMessageEditor getConfigEditorComponent() {
        return m_editorPanel;
    }

    public MessageTreeViewState getFilteredViewModel() {
        // Created on the first call and reused afterwards.
        if (m_filteredViewModel == null) m_filteredViewModel = new MessageTreeViewState();
        return m_filteredViewModel;
    }

    public JComponent getComponent() {
        return tabbedPane;
    }
}

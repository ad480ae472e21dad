/*
 * Swing editor for a trigger-event action, shown as a tabbed pane with a configuration page
 * (connection, identity, procedure, event step, server-side filter expression and step field data)
 * and a store page. setModel pushes TriggerEventProperties into the widgets and getModel reads
 * them back. The combos cascade: a new connection refills identities and procedures, a procedure
 * change refills steps, and a step change clears the store roots and reloads message types from
 * the model provider. Enablement follows the same chain, where identity needs a connection,
 * procedure needs an identity and step needs a procedure.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.ghTester.bpm.action.TriggerEventActionDefinition;
import com.talnoro.ghTester.bpm.action.TriggerEventProperties;
import com.talnoro.ghTester.bpm.core.BPMConstants;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditorFactory;
import com.talnoro.ghTester.bpm.gui.ExpressionPanel;
import com.talnoro.ghTester.bpm.gui.IconizedComboItem;
import com.talnoro.ghTester.bpm.gui.IconizedItemsComboBox;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMNodeModelUtils;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeViewState;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("serial")
public class TriggerEventConfigPanel extends AbstractBPMConfigComponent implements SerialisableComponentGroup, MultipageEditor {
  /**
   * Created with an empty component array and this panel as the group; both state methods below
   * delegate to it.
   */
  private final ComponentStatePersistence m_persistence;

  @Override
  public void restoreInternalState( String state, boolean isPerInstance ) {
    m_persistence.restoreState(state);
  }

  @Override
  public String serialiseInternalState( boolean isPerInstance ) {
    return m_persistence.getSerialisedState();
  }

  //GUI components
  private final JComboBox m_jcbProcedure = new JComboBox();
  /**
   * Identity combo whose items carry a type as well as text; getModel stores both.
   */
  private final IconizedItemsComboBox m_ijcbIdentity;
  private final JComboBox m_jcbStep = new JComboBox();
  private final MessageEditorPanel m_stepFieldDataEditorPanel;
  private final FilteredView m_storePanel;
  private final ExpressionPanel m_caseSystemFieldExpressionFilter;
  private final ResourceSelectionPanel m_resourceSelectionPanel;
  private final TagDataStore m_store;
  private final Project m_project;

  /**
   * Created lazily by getFilteredViewModel.
   */
  private MessageTreeViewState m_filteredViewModel;

  /**
   * Null until setModel or a connection change looks it up by the selected resource ID.
   * X_setCurrentInputFieldState tolerates null, but the fill and schema helpers dereference it.
   */
  private BPMNodeModelProvider m_modelProvider;
  private final JTabbedPane m_tabbedPane = new JTabbedPane();



  public TriggerEventConfigPanel(TriggerEventActionDefinition def, Component parent, TagFrameProvider tagFrameProvider, ResourceSelectionPanel resourceSelectionPanel){
    m_project = def.getProject();
    m_store  = def.getTagDataStore();
    m_resourceSelectionPanel = resourceSelectionPanel;
    m_persistence = new BpmPagedComponentSerialisationPersistence(new SerialisableComponent[0], this);
    m_ijcbIdentity = new IconizedItemsComboBox(m_store);

    BPMMessageEditorFactory factory = BPMMessageEditorFactory.createOutputEditorFactory();
    m_stepFieldDataEditorPanel = factory.createChangeEditor(parent, m_project, m_store, tagFrameProvider);
    m_storePanel = factory.createStoreEditor(parent, m_project, m_store, tagFrameProvider);
    m_caseSystemFieldExpressionFilter = new ExpressionPanel(m_store);

    // The filter is set up first from its own provider lookup, then the tabs are built and enable
    // states computed while m_modelProvider is still null. Listeners are added last, so none of
    // this setup triggers them.
    X_setupFilter();
    X_setupGUI();
    X_setCurrentInputFieldState();
    X_setActionListeners();

    m_tabbedPane.addChangeListener(new BpmMultipageChangeListener(this));
  }

  /**
   * Copies widget state into the given properties; the step combo holds "step : description" text
   * that is split back into two fields.
   */
  public void getModel(TriggerEventProperties properties) {
    properties.setBPMDomainResourceReference(m_resourceSelectionPanel.getResourceReference());
    properties.setIdentity(m_ijcbIdentity.getText());
    properties.setIdentityType(m_ijcbIdentity.getType());
    properties.setProcedure((String)m_jcbProcedure.getSelectedItem());

    // Step fields are written only when a non-empty step is selected; otherwise the event step and
    // description already in properties are left untouched.
    if (((String)m_jcbStep.getSelectedItem() != null) && (!((String)m_jcbStep.getSelectedItem()).equals(""))) {
			// Example: "Approve : Approve claim" yields step "Approve" and description "Approve
			// claim". An item without " : " gives one element, so the description falls back to
			// "DESCRIPTION NOT AVAILABLE".
			String[] stepDetails = ((String)m_jcbStep.getSelectedItem()).split(" : ");

			if( stepDetails.length > 0 && stepDetails[ 0 ] != null && !stepDetails[ 0 ].equals( "" ) ) {
				stepDetails[ 0 ] = stepDetails[ 0 ].trim();
				properties.setEventStep(stepDetails[ 0 ]);

			} else {
				properties.setEventStep("");
			}

			if( stepDetails.length > 1 && stepDetails[ 1 ] != null && !stepDetails[ 1 ].equals( "" ) ) {
				stepDetails[ 1 ] = stepDetails[ 1 ].trim();
				properties.setStepShortDescription(stepDetails[ 1 ]);

			} else {
				properties.setStepShortDescription("DESCRIPTION NOT AVAILABLE");
			}
		}

    // The body comes from the step field data editor and the header from the store page's header
    // editor.
    properties.setBody(m_stepFieldDataEditorPanel.getMessageModel().getRoot());
    properties.setHeader(m_storePanel.getHeaderEditorPanel().getMessageModel().getRoot());

    properties.setFilterExpression(m_caseSystemFieldExpressionFilter.getExpression());
  }

  /**
   * The resource reference is set first so getResourceID selects the right provider. The combos
   * are filled from the model before stored values are selected, because a non-editable JComboBox
   * ignores setSelectedItem for values not in its list.
   */
  public void setModel(TriggerEventProperties properties) {
    m_resourceSelectionPanel.setResourceReference(properties.getBPMDomainResourceReference());
    m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());

    X_selectIdentity();
    X_selectProcedure();
    X_selectEventStep();

    m_ijcbIdentity.setSelectedItem(new IconizedComboItem(properties.getIdentity(), properties.getIdentityType()));
    m_jcbProcedure.setSelectedItem(properties.getProcedure());
    
    // Rebuilds the same "step : description" text that getModel splits, so it can match a combo
    // item; an empty description maps to the same placeholder getModel writes.
    if (!properties.getStepShortDescription().equals("")) {
    	m_jcbStep.setSelectedItem(properties.getEventStep() + " : " + properties.getStepShortDescription());
    } else {
    	m_jcbStep.setSelectedItem(properties.getEventStep() + " : " + "DESCRIPTION NOT AVAILABLE");
    }

    // Trees are cloned so edits in the panels do not alter the stored properties until getModel
    // hands the edited roots back.
    MessageModel mmBody = new MessageModel(properties.getBody().cloneNode(), m_store);
    MessageModel mmHeader = new MessageModel(properties.getHeader().cloneNode(), m_store);
    m_stepFieldDataEditorPanel.setMessageModel(mmBody);
    // The store page receives both header and body models, and its header editor is typed with the
    // model's case header.
    m_storePanel.setFilteredModel(mmHeader, mmBody);
    m_storePanel.getHeaderEditorPanel().setMessageType(m_modelProvider.getCaseHeader());

    m_caseSystemFieldExpressionFilter.setExpression(properties.getFilterExpression());
    // Enablement is recomputed for the restored selections, then message types are loaded for the
    // restored step.
    X_setCurrentInputFieldState();
    X_refreshSchemaTypes(false);
  }


  /**
   * Each editor's stopEditing is called before the && so a false result from an earlier editor
   * never skips a later one; the result is true only if all three stopped.
   */
  @Override
  public boolean stopEditing() {
    boolean stoppedEditor = m_stepFieldDataEditorPanel.stopEditing();
    stoppedEditor = m_storePanel.getHeaderEditorPanel().stopEditing() && stoppedEditor;
    stoppedEditor = m_storePanel.getMessageEditorPanel().stopEditing() && stoppedEditor;
    return stoppedEditor;
  }

  /**
   * Four label/control rows sit in a two-column TableLayout separated by 5-pixel gap rows. The
   * filter panel spans columns 0 to 2 of row 8, and the step field data editor is placed below the
   * whole block.
   */
  private JPanel X_buildConfigPanel(){

    double tPadding = 5;

    double [][] configTopTableLayout = {{TableLayout.PREFERRED, tPadding, TableLayout.FILL,tPadding},
        {TableLayout.PREFERRED, tPadding, TableLayout.PREFERRED, tPadding, TableLayout.PREFERRED, tPadding,TableLayout.PREFERRED,tPadding,TableLayout.PREFERRED}};

    JPanel topPanel = new JPanel(new TableLayout(configTopTableLayout));

    topPanel.add(new JLabel(GHMessages.TriggerEventConfigPanel_connection), "0,0");
    topPanel.add(m_resourceSelectionPanel, "2,0");

    topPanel.add(new JLabel(GHMessages.TriggerEventConfigPanel_identity), "0,2");
    topPanel.add(m_ijcbIdentity, "2,2");

    topPanel.add(new JLabel(GHMessages.TriggerEventConfigPanel_procedure), "0,4");
    topPanel.add(m_jcbProcedure, "2,4");

    topPanel.add(new JLabel(GHMessages.TriggerEventConfigPanel_eventStep), "0,6");
    topPanel.add(m_jcbStep, "2,6");

    JPanel caseFilterExpressionPanel = new JPanel(new BorderLayout());
    caseFilterExpressionPanel.setBorder(new TitledBorder(BPMConstants.SERVER_SIDE_FILTER_EXPRESSION));
    // Adds 80 pixels to the bordered panel's preferred height to give the expression area room.
    caseFilterExpressionPanel.setPreferredSize(new Dimension(caseFilterExpressionPanel.getPreferredSize().width, caseFilterExpressionPanel.getPreferredSize().height + 80));
    caseFilterExpressionPanel.add(new JScrollPane(m_caseSystemFieldExpressionFilter),BorderLayout.CENTER);
    topPanel.add(caseFilterExpressionPanel, "0,8,2,8");

    double[][] mainPanelLayout = {
        {TableLayout.FILL},
        {tPadding, TableLayout.PREFERRED, tPadding, TableLayout.PREFERRED}
    };

    JPanel mainPanel = new JPanel(new TableLayout(mainPanelLayout));
    mainPanel.add(topPanel, "0,1");

    mainPanel.add(m_stepFieldDataEditorPanel, "0,3");
    mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    return mainPanel;
  }

  private JPanel X_buildStorePanel(){
    JPanel storePanel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
    storePanel.add(m_storePanel, "0,0");
    return storePanel;
  }

  /**
   * Passes the model's search parameters to the filter as context fields; if this throws, the
   * exception is swallowed and the previous context fields stay.
   */
  private void X_refreshCDQPFields(BPMNodeModel model){
    try{
      m_caseSystemFieldExpressionFilter.setContextFields(BPMNodeModelUtils.getSearchParameters(model, null));
    } catch (Exception ex){
    }
  }

  /**
   * The step name is the part of the combo text before " : ", or "" when nothing is selected.
   * Message types change only when that step is found in the selected procedure, while context
   * fields are refreshed whenever the procedure exists.
   */
  private void X_refreshSchemaTypes(boolean showError){
    BPMNodeModel model = m_modelProvider.getModel();
    if (model != null){
      BPMProcedure procedure = model.getProcedure((String)m_jcbProcedure.getSelectedItem());
      if (procedure != null){
        String selectedItem = (String)m_jcbStep.getSelectedItem();
        String stepString = selectedItem != null ? selectedItem.split(" : ")[0].trim() : "";
        BPMStep step = procedure.getStep(stepString);

          if (step != null){
            m_stepFieldDataEditorPanel.setMessageType(step.getOutputMessage());
            m_storePanel.getHeaderEditorPanel().setMessageType(m_modelProvider.getCaseHeader());
          }

          X_refreshCDQPFields(model);
      }
    }
  }

  /**
   * Refills the step list for whichever procedure is currently selected.
   */
  private void X_selectEventStep(){
    BPMConfigPanelUtils.fillStep(m_jcbStep, m_jcbProcedure.getSelectedItem(), m_modelProvider.getModel());
  }

  private void X_selectIdentity(){
    BPMConfigPanelUtils.fillIdentity(m_ijcbIdentity, m_modelProvider.getModel());
  }

  private void X_selectProcedure(){
    BPMConfigPanelUtils.fillProcedure(m_jcbProcedure, m_modelProvider.getModel());
  }

  private void X_setActionListeners() {
    // On a connection change the provider is replaced, identities and procedures are refilled,
    // enablement is recomputed and the filter's fields and operators are reloaded.
    m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
        X_selectIdentity();
        X_selectProcedure();
        X_setCurrentInputFieldState();
        X_setupFilter();
        fireComponentChanged();
      }
    });
    m_ijcbIdentity.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged( ItemEvent e ) {
        // ITEM_STATE_CHANGED is the only ItemEvent ID, and JComboBox fires both a deselect and a
        // select event per change, so this body runs twice for one selection.
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED){
          X_setCurrentInputFieldState();
          fireComponentChanged();
        }
      }
    });
    m_jcbProcedure.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged( ItemEvent e ) {
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED){
          X_selectEventStep();
          X_setCurrentInputFieldState();
          fireComponentChanged();
        }
      }
    });

    m_jcbStep.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged( ItemEvent e ) {
        if (e.getID() == ItemEvent.ITEM_STATE_CHANGED){
          //delete old step metadata as we are changing steps and therefore models
          m_storePanel.clearRoots();
          // Loads the output message type of the newly chosen step.
          X_refreshSchemaTypes(true);
          X_setCurrentInputFieldState();
          fireComponentChanged();
        }
      }
    });

    addChangeListener(m_caseSystemFieldExpressionFilter);
    addMessageEditorPanelListener(m_stepFieldDataEditorPanel, m_storePanel.getHeaderEditorPanel(), m_storePanel.getMessageEditorPanel());
  }

  /**
   * An unbound model provider disables identity with a tooltip even when a connection is chosen.
   * Each later combo is enabled only if the previous one is enabled and holds non-empty text. For
   * example, a disabled identity disables procedure, which then disables step, even if those
   * combos still hold values.
   */
  private void X_setCurrentInputFieldState() {
    final boolean connectionSelected = StringUtils.isNotEmpty(m_resourceSelectionPanel.getResourceID());

    if (m_modelProvider != null && !m_modelProvider.isModelFromBoundEnv()) {
      m_ijcbIdentity.setEnabled(false);
      m_ijcbIdentity.setToolTipText(BPMConfigPanelUtils.NO_BINDING_TEXT);
    } else {
      m_ijcbIdentity.setEnabled(connectionSelected);
      m_ijcbIdentity.setToolTipText("");
    }

    boolean identitySelected = (m_ijcbIdentity.isEnabled() &&
        m_ijcbIdentity.getSelectedItem() != null &&
        m_ijcbIdentity.getSelectedItem().getText().length() > 0);
    m_jcbProcedure.setEnabled(identitySelected);
    boolean procedureSelected = (m_jcbProcedure.isEnabled() &&
        (String)m_jcbProcedure.getSelectedItem() != null &&
        ((String)m_jcbProcedure.getSelectedItem()).length() > 0);
    m_jcbStep.setEnabled(procedureSelected);
  }

  /**
   * Looks up its own provider from the resource ID rather than using m_modelProvider, so it works
   * in the constructor before setModel runs.
   */
  private void X_setupFilter(){
    BPMNodeModelProvider modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
    m_caseSystemFieldExpressionFilter.setStaticFields(modelProvider.getCaseSearchParameters());
    m_caseSystemFieldExpressionFilter.setCommands(modelProvider.getSearchOperators());
  }

  private void X_setupGUI(){
    m_tabbedPane.addTab(MultipageConstants.CONFIG_PAGE,  X_buildConfigPanel());
    m_tabbedPane.addTab(MultipageConstants.STORE_PAGE, X_buildStorePanel());
  }

  @Override
  public JTabbedPane getTabbedPane() {
    return m_tabbedPane;
  }

  @Override
  public FilteredView getFilteredTabComponent(String tabTitle) {
    // Only the store page has a filtered view; any other title gives null.
    if(MultipageConstants.STORE_PAGE.equals(tabTitle)) {
      return m_storePanel;
    }
    return null;
  }

  @Override
  public MessageEditorPanel getConfigEditorComponent() {
    return m_stepFieldDataEditorPanel;
  }

  @Override
  public MessageTreeViewState getFilteredViewModel() {
    if (m_filteredViewModel == null) {
      m_filteredViewModel = new MessageTreeViewState();
    }
    return m_filteredViewModel;
  }

  @Override
  public JComponent getComponent() {
    return getTabbedPane();
  }

}

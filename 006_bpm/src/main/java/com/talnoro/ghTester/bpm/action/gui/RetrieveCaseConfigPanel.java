/*
 * Builds a four-tab Swing editor (config, filter, assert, store) for a retrieve-case action and
 * copies its settings to and from a RetrieveCaseProperties object. setModel looks up a model
 * provider for the chosen resource, refills the identity and procedure combos, then hands one
 * header model and one body model to the config, store, filter and assert editors. getModel reads
 * the fields back and takes header and body from the store editor. Listeners on the resource
 * selection, identity and procedure recompute the server-side filter fields, schema types and
 * enabled state, then fire a component change. m_modelProvider stays null until a resource is set
 * or selected, and several helpers use it without a null check.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.ghTester.bpm.action.RetrieveCaseActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveCaseProperties;
import com.talnoro.ghTester.bpm.core.BPMConstants;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditor;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditorFactory;
import com.talnoro.ghTester.bpm.gui.ExpressionPanel;
import com.talnoro.ghTester.bpm.gui.IconizedComboItem;
import com.talnoro.ghTester.bpm.gui.IconizedItemsComboBox;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMNodeModelUtils;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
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

public class RetrieveCaseConfigPanel extends AbstractBPMConfigComponent implements SerialisableComponentGroup, MultipageEditor {

	/**
	 * Built with no serialisable components and this panel; the two SerialisableComponentGroup
	 * methods below only delegate to it and ignore isPerInstance.
	 */
	private final ComponentStatePersistence m_persistence;

	public void restoreInternalState(String state, boolean isPerInstance) {
		m_persistence.restoreState( state );
	}

	public String serialiseInternalState(boolean isPerInstance) {
		return m_persistence.getSerialisedState();
	}

	/**
	 * Backed by the tag store; its text also feeds the search parameters used as context fields of
	 * the server-side filter.
	 */
	private final IconizedItemsComboBox m_identity;

    private final JComboBox m_procedure = new JComboBox();
    private final RetryConfigPanel m_retry = new RetryConfigPanel(GHMessages.RetrieveCaseConfigPanel_retryFilterUntilCaseAcquired); 

    private final Project m_project;
    private final TagDataStore m_store;

    private final BPMMessageEditor m_editorPanelForConfig;
    private final FilteredView m_editorPanelForFilter;
    /**
     * getModel reads header and body back from this editor, which works because setModel gives it
     * the same model objects as the filter and assert views.
     */
    private final FilteredView m_editorPanelForStore;
    private final FilteredView m_editorPanelForAssert;
    private final ExpressionPanel m_jtpCaseFilter;

    private final ResourceSelectionPanel m_resourceSelectionPanel;
    /**
     * Null until setModel or a "resourceSelected" event assigns it; X_refreshSchemaTypes,
     * X_selectIdentity and X_selectProcedure call it without a check.
     */
    private BPMNodeModelProvider m_modelProvider;

	/**
	 * Created lazily by getFilteredViewModel.
	 */
	private MessageTreeViewState m_filteredViewModel;
	private final JTabbedPane m_tabbedPane = new JTabbedPane();


    /**
     * Order matters: the fields and editors must exist before X_setupGUI places them, and
     * listeners are added only after the components are laid out.
     */
    public RetrieveCaseConfigPanel(RetrieveCaseActionDefinition resource, Component parent, TagFrameProvider tagFrameProvider, final ResourceSelectionPanel resourceSelectionPanel) {
    	m_project = resource.getProject();
    	m_store = resource.getTagDataStore();
    	m_resourceSelectionPanel = resourceSelectionPanel;
    	m_persistence = new BpmPagedComponentSerialisationPersistence(new SerialisableComponent[0], this);
    	m_identity = new IconizedItemsComboBox(m_store);
    	final BPMMessageEditorFactory factory = BPMMessageEditorFactory.createInputEditorFactory();
    	m_editorPanelForConfig = factory.createProcessEditor(parent, m_project, m_store, tagFrameProvider);
		m_editorPanelForFilter = factory.createFilterEditor(parent, m_project, m_store, tagFrameProvider);
    	m_editorPanelForAssert = factory.createAssertEditor(parent, m_project, m_store, tagFrameProvider);
    	m_editorPanelForStore = factory.createStoreEditor(parent, m_project, m_store, tagFrameProvider);
        m_jtpCaseFilter = new ExpressionPanel(m_store);
        
        // m_modelProvider is still null here, so the filter panel is set up from whatever the
        // utils return for no provider.
        X_setupServereSideFilterExpression(true);
        X_setupGUI();
        X_setActionListeners();
        // With a null provider the else branch runs, so identity is enabled only if a resource ID
        // is already chosen.
        X_setCurrentInputFieldState();
        
        m_tabbedPane.addChangeListener(new BpmMultipageChangeListener(this));
    }

    /**
     * The procedure is cast from the selected item and is null if nothing is selected; header and
     * body are the roots of the store editor's models.
     */
    public void getModel(RetrieveCaseProperties properties) {
        properties.setBPMDomainResourceReference(m_resourceSelectionPanel.getResourceReference());
        properties.setIdentity(m_identity.getText());
        properties.setIdentityType(m_identity.getType());
        properties.setProcedure((String) m_procedure.getSelectedItem());
        properties.setRetry(m_retry.isEnabled());
        properties.setRetryInterval(m_retry.getInterval());
        properties.setRetryTimeout(m_retry.getTimeout());
        properties.setFilterText(m_jtpCaseFilter.getExpression());
        properties.setHeader(m_editorPanelForStore.getHeaderEditorPanel().getMessageModel().getRoot());
        properties.setBody(m_editorPanelForStore.getMessageEditorPanel().getMessageModel().getRoot());
    }

    public void setModel(RetrieveCaseProperties properties) {
    	m_resourceSelectionPanel.setResourceReference(properties.getBPMDomainResourceReference());
    	
	    // The provider must be looked up after the resource reference is set, since it is keyed by
	    // that resource ID and the helpers below use it.
	    m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
	    X_setupServereSideFilterExpression(true);
	    // The combos are refilled before the saved values are selected, because a non-editable
	    // JComboBox ignores setSelectedItem for an item it does not contain.
	    X_selectIdentity();
        X_selectProcedure();
	    
		m_identity.setSelectedItem(new IconizedComboItem(properties.getIdentity(), properties.getIdentityType()));
        
        m_procedure.setSelectedItem(properties.getProcedure());
        m_retry.setEnabled(properties.isRetry());
        m_retry.setInterval(properties.getRetryInterval());
        m_retry.setTimeout(properties.getRetryTimeout());
        m_jtpCaseFilter.setExpression(properties.getFilterText());
        
        // One body model and one header model are shared by all four editors, built on clones of
        // the stored nodes.
        MessageModel sharedCaseModel = new MessageModel(properties.getBody().cloneNode(), m_store);
        MessageModel sharedHeaderModel = new MessageModel(properties.getHeader().cloneNode(), m_store);
        m_editorPanelForConfig.setMessageModel(sharedCaseModel);
        m_editorPanelForStore.setFilteredModel(sharedHeaderModel, sharedCaseModel);
        m_editorPanelForFilter.setFilteredModel(sharedHeaderModel, sharedCaseModel);
        m_editorPanelForAssert.setFilteredModel(sharedHeaderModel, sharedCaseModel);

        X_setCurrentInputFieldState();
        // Runs after the procedure is selected, since the schema types come from the selected
        // procedure's name.
        X_refreshSchemaTypes();
    }

    /**
     * Each editor is stopped before the && so every call runs even after one returns false; the
     * result is true only if all seven returned true.
     */
    public boolean stopEditing() {
        boolean stoppedEditor = m_editorPanelForConfig.stopEditing();
        stoppedEditor = m_editorPanelForStore.getHeaderEditorPanel().stopEditing() && stoppedEditor;
        stoppedEditor = m_editorPanelForStore.getMessageEditorPanel().stopEditing() && stoppedEditor;
        stoppedEditor = m_editorPanelForFilter.getHeaderEditorPanel().stopEditing() && stoppedEditor;
        stoppedEditor = m_editorPanelForFilter.getMessageEditorPanel().stopEditing() && stoppedEditor;
        stoppedEditor = m_editorPanelForAssert.getHeaderEditorPanel().stopEditing() && stoppedEditor;
        stoppedEditor = m_editorPanelForAssert.getMessageEditorPanel().stopEditing() && stoppedEditor;
        return stoppedEditor;
    }

    private JPanel X_buildAssertPanel() {
        final double[][] assertLayout = { { TableLayout.FILL }, { TableLayout.FILL } };
        final JPanel assertPanel = new JPanel(new TableLayout(assertLayout));
        assertPanel.add(m_editorPanelForAssert, "0,0");
        
        return assertPanel;
    }

    private JComponent X_buildConfigPanel() {
        // In TableLayout, numbers such as 5 and 10 are fixed pixel gaps.
        final JPanel topPanel = new JPanel(new TableLayout(new double[][] {
        		{ TableLayout.PREFERRED, 5, TableLayout.FILL, 5 },
        		{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED }}));

        // Content sits in the label column 0 and the fill column 2, on even rows 0 to 8; odd rows
        // and columns are the gaps.
        topPanel.add(new JLabel(GHMessages.RetrieveCaseConfigPanel_connection),"0,0");
        topPanel.add(m_resourceSelectionPanel, "2,0");

        topPanel.add(new JLabel(GHMessages.RetrieveCaseConfigPanel_identity),"0,2");
        topPanel.add(m_identity, "2,2");

        topPanel.add(new JLabel(GHMessages.RetrieveCaseConfigPanel_procedure),"0,4");
        topPanel.add(m_procedure, "2,4");

        // jtpCaseFilter
        final JPanel caseFilterPanel = new JPanel(new BorderLayout());
        caseFilterPanel.setBorder(new TitledBorder(BPMConstants.SERVER_SIDE_FILTER_EXPRESSION));
        caseFilterPanel.setToolTipText(GHMessages.RetrieveCaseConfigPanel_filterCases);
        // Grows the preferred height by 80 over its empty size to give the expression area room.
        caseFilterPanel.setPreferredSize(new Dimension(caseFilterPanel.getPreferredSize().width, caseFilterPanel.getPreferredSize().height + 80));
        JScrollPane jsp = new JScrollPane(m_jtpCaseFilter);
        caseFilterPanel.add(jsp, BorderLayout.CENTER);

        // "0,6,2,6" spans columns 0 to 2 of row 6, so the filter box covers both the label and
        // field columns.
        topPanel.add(caseFilterPanel, "0,6,2,6");
        topPanel.add(m_retry.getJComponent(), "0,8,2,8");

        final double[][] mainPanelLayout = { { TableLayout.FILL }, { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED} };
        final JPanel mainPanel = new JPanel(new TableLayout(mainPanelLayout));
        // Rows 1 and 3 hold the top form and the config editor; rows 0 and 2 are gaps.
        mainPanel.add(topPanel, "0,1");
        mainPanel.add(m_editorPanelForConfig, "0,3");
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        return mainPanel;
    }

    private JPanel X_buildFilterPanel() {
        final double[][] filterLayout = { { TableLayout.FILL }, { TableLayout.FILL} };
        final JPanel filterPanel = new JPanel(new TableLayout(filterLayout));
        filterPanel.add(m_editorPanelForFilter, "0,0");
        return filterPanel;
    }

    private JPanel X_buildStorePanel() {
        final double[][] storeLayout = { { TableLayout.FILL }, { TableLayout.FILL} };
        final JPanel storePanel = new JPanel(new TableLayout(storeLayout));
        storePanel.add(m_editorPanelForStore, "0,0");
        return storePanel;
	}

    /**
     * Finds the procedure by the selected name; the filter editor's body type becomes that
     * procedure's message and its header type the provider's case header. If the model or
     * procedure is missing, the types are left as they were.
     */
    private void X_refreshSchemaTypes() {
        final BPMNodeModel model = m_modelProvider.getModel();
        if (model != null) {
            final BPMProcedure procedure = model.getProcedure((String) m_procedure.getSelectedItem());
            if (procedure != null) {
                m_editorPanelForFilter.getMessageEditorPanel().setMessageType(procedure.getMessage());
                m_editorPanelForFilter.getHeaderEditorPanel().setMessageType(m_modelProvider.getCaseHeader());
            }
        }
    }

    private void X_selectIdentity() {
        BPMConfigPanelUtils.fillIdentity(m_identity, m_modelProvider.getModel());
    }
    
    private void X_selectProcedure() {
        BPMConfigPanelUtils.fillProcedure(m_procedure, m_modelProvider.getModel());
    }

    private void X_setActionListeners() {
        // On a new resource the provider is replaced first, then the combos are refilled before
        // the filter fields, which read the identity text.
        m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {

			    m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
			    X_selectIdentity();
                X_selectProcedure();
                X_setupServereSideFilterExpression(true);
                // Old filter roots are cleared before the new schema types are set.
                m_editorPanelForFilter.clearRoots();
                X_refreshSchemaTypes();
                X_setCurrentInputFieldState();
                fireComponentChanged();
			}
        });

        m_identity.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Every ItemEvent carries this ID, so the body runs for both the deselect and the
                // select event that a combo change fires.
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                	// false: only the context fields depend on the identity, so the static fields
                	// and operators are kept.
                	X_setupServereSideFilterExpression(false);
                    X_setCurrentInputFieldState();
                    fireComponentChanged();
                }
            }
        });
        
        m_procedure.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
                    X_setupServereSideFilterExpression(false);
                    // A new procedure means a new message type, so the filter roots are cleared
                    // and the schema types reset.
                    m_editorPanelForFilter.clearRoots();
                    X_refreshSchemaTypes();
                    X_setCurrentInputFieldState();
                    fireComponentChanged();
                }
            }
        });
        // Edits in the filter expression, the retry settings and all seven editor panels are
        // forwarded as component changes.
        addChangeListener(m_jtpCaseFilter);
        addChangeListener(m_retry);
		addMessageEditorPanelListener(new MessageEditorPanel[] { m_editorPanelForConfig,
									  m_editorPanelForFilter.getHeaderEditorPanel(),
									  m_editorPanelForFilter.getMessageEditorPanel(),
									  m_editorPanelForAssert.getHeaderEditorPanel(),
									  m_editorPanelForAssert.getMessageEditorPanel(),
									  m_editorPanelForStore.getHeaderEditorPanel(),
									  m_editorPanelForStore.getMessageEditorPanel() });

    }

    /**
     * If a provider exists but its model is not from a bound environment, identity is disabled
     * with the no-binding tooltip; otherwise it is enabled only for a non-empty resource ID.
     * Procedure needs both procedure support and an enabled identity, so with no resource chosen
     * both stay disabled.
     */
    private void X_setCurrentInputFieldState() {
        if (m_modelProvider != null && !m_modelProvider.isModelFromBoundEnv()) {
            m_identity.setEnabled(false);
            m_identity.setToolTipText(BPMConfigPanelUtils.NO_BINDING_TEXT);
        }
        else {
            m_identity.setEnabled(StringUtils.isNotEmpty(m_resourceSelectionPanel.getResourceID()));
            m_identity.setToolTipText(""); //$NON-NLS-1$
        }
        m_procedure.setEnabled(BPMNodeModelUtils.isProcedureSupported(m_modelProvider) && m_identity.isEnabled());
    }

    private void X_setupGUI() {
    	// Tab titles are the keys that getFilteredTabComponent matches.
    	m_tabbedPane.addTab(MultipageConstants.CONFIG_PAGE, X_buildConfigPanel());
    	
    	m_tabbedPane.addTab(MultipageConstants.FILTER_PAGE, X_buildFilterPanel());
    	m_tabbedPane.addTab(MultipageConstants.ASSERT_PAGE, X_buildAssertPanel());
    	m_tabbedPane.addTab(MultipageConstants.STORE_PAGE, X_buildStorePanel());
    }

    /**
     * true also resets the enabled state, static fields and operators from the provider; the
     * context fields are always rebuilt from the provider and the current identity text.
     */
    private final void X_setupServereSideFilterExpression(boolean fullyRefresh) {
    	if (fullyRefresh) {
	    	m_jtpCaseFilter.setEnabled(BPMNodeModelUtils.isServerSideFilterSupported(m_modelProvider));
	    	m_jtpCaseFilter.setStaticFields(BPMNodeModelUtils.getTaskSearchParameters(m_modelProvider));
	    	m_jtpCaseFilter.setCommands(BPMNodeModelUtils.getSearchOperators(m_modelProvider));
    	}

    	m_jtpCaseFilter.setContextFields(BPMNodeModelUtils.getSearchParameters(m_modelProvider, m_identity.getText()));
	}
    
    @Override
	public JTabbedPane getTabbedPane() {
		return m_tabbedPane;
	}

	@Override
	public FilteredView getFilteredTabComponent(String tabTitle) {
		// VALUE_PAGE and ASSERT_PAGE both map to the assert editor; the config title or any
		// unknown title gives null.
		if (MultipageConstants.FILTER_PAGE.equals(tabTitle)) {
			return m_editorPanelForFilter;
		}
		else if (MultipageConstants.VALUE_PAGE.equals(tabTitle) || 
				MultipageConstants.ASSERT_PAGE.equals(tabTitle)) {
			return m_editorPanelForAssert;
		}
		else if (MultipageConstants.STORE_PAGE.equals(tabTitle)) {
			return m_editorPanelForStore;
		}
		return null;
	}

	@Override
	public BPMMessageEditor getConfigEditorComponent() {
		return m_editorPanelForConfig;
	}

	@Override
	public MessageTreeViewState getFilteredViewModel() {
		if (m_filteredViewModel == null) {
			m_filteredViewModel = new MessageTreeViewState();
		}
		return m_filteredViewModel;
	}

	/**
	 * Returns the same tabbed pane as getTabbedPane.
	 */
	@Override
	public JComponent getComponent() {
		return m_tabbedPane;
	}

}

package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.ghTester.bpm.action.RetrieveTaskActionDefinition;
import com.talnoro.ghTester.bpm.action.RetrieveTaskProperties;
import com.talnoro.ghTester.bpm.core.BPMConstants;
import com.talnoro.ghTester.bpm.gui.BPMConfigPanelUtils;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditor;
import com.talnoro.ghTester.bpm.gui.BPMMessageEditorFactory;
import com.talnoro.ghTester.bpm.gui.ExpressionPanel;
import com.talnoro.ghTester.bpm.gui.IconizedComboItem;
import com.talnoro.ghTester.bpm.gui.IconizedItemsComboBox;
import com.talnoro.ghTester.bpm.gui.TagAwareComboBoxEditor;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMNodeModelProvider;
import com.talnoro.ghTester.bpm.model.BPMNodeModelRegistry;
import com.talnoro.ghTester.bpm.model.BPMNodeModelUtils;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeViewState;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentStatePersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponentGroup;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.StringUtils;

public class RetrieveTaskConfigPanel
extends AbstractBPMConfigComponent
implements SerialisableComponentGroup, MultipageEditor {

	// -- Internal fields of class ---
	private final ComponentStatePersistence m_persistence;

	private final IconizedItemsComboBox m_identity;
	public void restoreInternalState(String state, boolean isPerInstance) {
		m_persistence.restoreState(state);
	}

	public String serialiseInternalState(boolean isPerInstance) {
		return m_persistence.getSerialisedState();
	}
	private final JComboBox m_procedure = new JComboBox();

	private final JComboBox m_task = new JComboBox();

	private final JComboBox m_queue = new JComboBox();

	private final RetryConfigPanel m_retry = new RetryConfigPanel(
			GHMessages.RetrieveTaskConfigPanel_retryFilterUntilTaskAcquired);
	/**
	 * The checkbox has no text of its own. Its label is the JLabel in the same layout row.
	 */
	private final JCheckBox m_retainLock = new JCheckBox(""); //$NON-NLS-1$
	private final Project m_project;
	private final TagDataStore m_store;
	private final ExpressionPanel m_jtpFilter;

	// Message editor panels
	private final BPMMessageEditor m_editorPanelForConfig;
	private final FilteredView m_editorPanelForFilter, m_editorPanelForStore, m_editorPanelForAssert;
	private MessageTreeViewState m_filteredViewModel;

	// Resource selection panel
	private final ResourceSelectionPanel m_resourceSelectionPanel;

	// -- Methods of class ---

	/**
	 * Constructs RetrieveTaskConfigPanel.
	 *
	 * @param def  Instance of RetrieveTaskActionDefinition corresponding to GUI.
	 *
	 * @param tagFrameProvider Tag frame for representing a tag tree in a dialog
	 *
	 * @param resourceSelectionPanel Instance of ResourceSelectionPanel.
	 */
	public RetrieveTaskConfigPanel(RetrieveTaskActionDefinition def,
			final Component parent,
			TagFrameProvider tagFrameProvider,
			ResourceSelectionPanel resourceSelectionPanel) {
		m_project = def.getProject();
		m_store = def.getTagDataStore();
		this.m_resourceSelectionPanel = resourceSelectionPanel;
		// No components are registered up front. State is handled through this panel as the page
		// owner.
		m_persistence = new BpmPagedComponentSerialisationPersistence(new SerialisableComponent[]{}, this);
		m_identity = new IconizedItemsComboBox(m_store);
		// The queue editor takes tag-aware text, so a queue can be given by tag.
		m_queue.setEditor(new TagAwareComboBoxEditor(new ScrollingTagAwareTextField(m_store)));
		final BPMMessageEditorFactory factory = BPMMessageEditorFactory.createInputEditorFactory();
		m_editorPanelForConfig = factory.createProcessEditor(parent, m_project, m_store, tagFrameProvider);
		m_editorPanelForFilter = factory.createFilterEditor(parent, m_project, m_store,tagFrameProvider);
		m_editorPanelForAssert = factory.createAssertEditor(parent, m_project, m_store,tagFrameProvider);
		m_editorPanelForStore = factory.createStoreEditor(parent, m_project, m_store,tagFrameProvider);
		m_jtpFilter = new ExpressionPanel(m_store);

		// Setup Gui components.
		X_setupServerSideFilterExpression(true);
		X_setupGUI();
		X_addListenersToComponents();
		X_setCurrentInputFieldState();
		// Added after the tabs exist, so building the tabs triggers no page-change handling.
		m_tabbedPane.addChangeListener(new BpmMultipageChangeListener(this));
	}

	/**
	 * Adds properties of action's GUi components within given instance of
	 * RetrieveTaskProperties.
	 *
	 * @param properties Instance of RetrieveTaskProperties for which
	 * properties are to updated with values of action's GUI components.
	 */
	public void getModel(final RetrieveTaskProperties properties) {
		// Add resource reference
		properties.setBPMDomainResourceReference(m_resourceSelectionPanel.getResourceReference());

		// Add identity, procedure, task & queue.
		properties.setIdentity(m_identity.getSelectedItem().getText());
		properties.setIdentityType(m_identity.getSelectedItem().getType());
		properties.setProcedure((String) m_procedure.getSelectedItem());

		// The task combo holds "step : description". For example, "Approve : Manager sign-off"
		// stores step "Approve" and description "Manager sign-off". If the selection is null or
		// empty, neither step nor description is written, so the properties keep their earlier
		// values.
		if((String) m_task.getSelectedItem() != null && !((String) m_task.getSelectedItem()).equals("")){ //$NON-NLS-1$
			final String[] taskDetails = ((String) m_task.getSelectedItem()).split(" : "); //$NON-NLS-1$
			if(taskDetails.length > 0 && taskDetails[0] != null && !taskDetails[0].equals("")){ //$NON-NLS-1$
				taskDetails[0] = taskDetails[0].trim();
				properties.setStep(taskDetails[0]);
			}
			else{
				properties.setStep(""); //$NON-NLS-1$
			}
			if(taskDetails.length > 1 && taskDetails[1] != null && !taskDetails[1].equals("")){ //$NON-NLS-1$
				taskDetails[1] = taskDetails[1].trim();
				properties.setStepShortDescription(taskDetails[1]);
			}
			else{
				// With no " : " part, the placeholder is stored. setModel rebuilds the same text,
				// so the combo item still matches on reload.
				properties.setStepShortDescription("DESCRIPTION NOT AVAILABLE"); //$NON-NLS-1$
			}
		}
		properties.setQueue((String) m_queue.getSelectedItem());

		// Add retain lock & retry configurations.
		properties.setRetainLock(m_retainLock.isSelected());
		properties.setRetry(m_retry.isEnabled());
		properties.setRetryInterval(m_retry.getInterval());
		properties.setRetryTimeout(m_retry.getTimeout());

		// Add filter expression
		properties.setFilterExpression(m_jtpFilter.getExpression());

		// Add message model.
		properties.setHeader(m_editorPanelForStore.getHeaderEditorPanel().getMessageModel().getRoot());
		// Reading from the store editor alone is enough because setModel gives every editor the
		// same shared models.
		properties.setBody(m_editorPanelForStore.getMessageEditorPanel().getMessageModel().getRoot());
	}

	/**
	 * Sets model for GUI.
	 * @param properties Instance of properties to be displayed.
	 */
	public void setModel(final RetrieveTaskProperties properties) {
		// Suppresses the combo and resource listeners while fields are restored. Without this,
		// each setSelectedItem would run the cascade, reset the lower combos and fire change
		// events. The finally block clears the flag even if a restore step throws.
		m_stopCascadingEvent = true;
		try {
			// Restore resource's object reference.
			m_resourceSelectionPanel.setResourceReference(properties.getBPMDomainResourceReference());
			// Update provider
			m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());

			// Restore identity, procedure, task & queue.
			X_selectIdentity();
			m_identity.setSelectedItem(new IconizedComboItem(properties.getIdentity(), properties.getIdentityType()));
			final String procedure = properties.getProcedure();
			// The order matters here. The step list is filled from the selected procedure, and the
			// queue list is filled from the model, so procedure must come before step and step
			// before queue.
			X_selectProcedure(procedure);
			final String task;
			// This is the reverse of getModel. An empty description becomes the placeholder, so
			// the rebuilt "step : description" string matches the text the step list shows.
			if (!properties.getStepShortDescription().equals("")){ //$NON-NLS-1$
				task = properties.getStep() + " : " + properties.getStepShortDescription(); //$NON-NLS-1$
			}
			else {
				task = properties.getStep() + " : " + "DESCRIPTION NOT AVAILABLE"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			X_selectStep(task);
			final String queue = properties.getQueue();
			X_selectQueue(queue);

			// Restore retain lock & retry configurations.
			m_retainLock.setSelected(properties.isRetainLock());
			m_retry.setEnabled(properties.isRetry());
			m_retry.setInterval(properties.getRetryInterval());
			m_retry.setTimeout(properties.getRetryTimeout());

			// Restore filter expression
			m_jtpFilter.setExpression(properties.getFilterExpression());

			// Restore messageModel
			final MessageModel sharedCaseModel = new MessageModel(properties.getBody().cloneNode(), m_store);
			final MessageModel sharedHeaderModel = new MessageModel(properties.getHeader().cloneNode(), m_store);

			m_editorPanelForConfig.setMessageModel(sharedCaseModel);

			m_editorPanelForStore.setFilteredModel(sharedHeaderModel, sharedCaseModel);
			m_editorPanelForFilter.setFilteredModel(sharedHeaderModel, sharedCaseModel);
			m_editorPanelForAssert.setFilteredModel(sharedHeaderModel, sharedCaseModel);
			// No error dialog is shown while loading a model.
			X_refreshSchemaTypes(false);
			// This is a full refresh because the provider may have changed. The context fields
			// depend on the queue selected just above.
			X_setupServerSideFilterExpression(true);

			X_setCurrentInputFieldState();
		} finally {
			m_stopCascadingEvent = false;
		}
	}

	/**
	 * Stop all editing.
	 * @return <code>true</code> if every editor stopped editing,
	 *         <code>false</code> otherwise.
	 */
	public boolean stopEditing() {
		boolean stoppedEditor = m_editorPanelForConfig.stopEditing();

		// stopEditing is called before the && on each line. Every editor is therefore told to stop
		// even after an earlier one has refused.
		stoppedEditor = m_editorPanelForStore.getHeaderEditorPanel().stopEditing() && stoppedEditor;
		stoppedEditor = m_editorPanelForStore.getMessageEditorPanel().stopEditing() && stoppedEditor;
		stoppedEditor = m_editorPanelForFilter.getHeaderEditorPanel().stopEditing() && stoppedEditor;
		stoppedEditor = m_editorPanelForFilter.getMessageEditorPanel().stopEditing() && stoppedEditor;
		stoppedEditor = m_editorPanelForAssert.getHeaderEditorPanel().stopEditing() && stoppedEditor;
		stoppedEditor = m_editorPanelForAssert.getMessageEditorPanel().stopEditing() && stoppedEditor;

		return stoppedEditor;
	}

	/**
	 * Adds listener to components.
	 */
	private void X_addListenersToComponents() {
		m_resourceSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Update provider
				m_modelProvider = BPMNodeModelRegistry.getInstance().getModelProvider(m_project, m_resourceSelectionPanel.getResourceID());
				if (m_stopCascadingEvent) {
					return;
				}

				X_performResourceItemUpdate();

				fireComponentChanged();
			}
		});

		m_identity.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// ItemEvent IDs are always ITEM_STATE_CHANGED. Both the DESELECTED and the
				// SELECTED event of one selection change pass this test.
				if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
					if (m_stopCascadingEvent) {
						return;
					}
					fireComponentChanged();
				}
			}
		});

		m_procedure.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
					if (m_stopCascadingEvent) {
						return;
					}

					X_performProcedureItemUpdate();

					fireComponentChanged();
				}
			}
		});

		m_task.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
					if (m_stopCascadingEvent) {
						return;
					}

					X_performTaskItemUpdate();

					fireComponentChanged();
				}
			}
		});

		m_queue.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getID() == ItemEvent.ITEM_STATE_CHANGED) {
					if (m_stopCascadingEvent) {
						return;
					}

					X_performQueueItemUpdate();

					fireComponentChanged();
				}
			}
		});

		addChangeListener(m_jtpFilter);
		addChangeListener(m_retry);

		addMessageEditorPanelListener(new MessageEditorPanel[] {
				m_editorPanelForConfig,
				m_editorPanelForFilter.getHeaderEditorPanel(),
				m_editorPanelForFilter.getMessageEditorPanel(),
				m_editorPanelForAssert.getHeaderEditorPanel(),
				m_editorPanelForAssert.getMessageEditorPanel(),
				m_editorPanelForStore.getHeaderEditorPanel(),
				m_editorPanelForStore.getMessageEditorPanel()});

		// JCheckBox.setSelected fires no ActionEvent, so restoring the box in setModel needs no
		// cascade guard.
		m_retainLock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireComponentChanged();
			}
		});
	}

	/**
	 * End of the cascade resource → identity → procedure → task → queue. Each level refills the
	 * level below it and then runs that level's update.
	 */
	private void X_performQueueItemUpdate() {
		X_setupServerSideFilterExpression(false);

		// The filter roots are cleared because the input schema may differ for the new task or
		// queue.
		m_editorPanelForFilter.clearRoots();

		// An error for a missing model is shown only when the provider supports queues.
		X_refreshSchemaTypes(m_modelProvider.isQueueSupported());

		X_setCurrentInputFieldState();
	}

	private void X_performTaskItemUpdate() {
		X_selectQueue(null);

		X_performQueueItemUpdate();
	}

	private void X_performProcedureItemUpdate() {
		// Passing null refills the step list for the current procedure and then tries to keep the
		// current step.
		X_selectStep(null);

		X_performTaskItemUpdate();
	}

	private void X_performIdentityItemUpdate() {
		X_selectProcedure(null);

		X_performProcedureItemUpdate();
	}

	private void X_performResourceItemUpdate() {
		X_setupServerSideFilterExpression(true);

		X_selectIdentity();

		X_performIdentityItemUpdate();
	}

	/**
	 * Builds assert panel for displaying input/output.
	 * @return JPanel for displaying assert panels.
	 */
	private JPanel X_buildAssertPanel() {
		final double[][] assertLayout = {{TableLayout.FILL},
										 {TableLayout.FILL}};

		final JPanel assertPanel = new JPanel(new TableLayout(assertLayout));
		assertPanel.add(m_editorPanelForAssert, "0,0"); //$NON-NLS-1$

		return assertPanel;
	}

	/**
	 * Builds BPM config panel for displaying identity, procedure, task & queue.
	 * @return JPanel for displaying BPM config panels.
	 */
	private JPanel X_buildConfigPanel() {

		// Columns are label, 5-pixel gap, field, 5-pixel gap. Content sits in even rows, and odd
		// rows are gaps, with the gap before the retain-lock row 10 pixels.
		final JPanel topPanel = new JPanel(new TableLayout(
				new double[][] {{TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
								{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
										 TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
										 TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
										 TableLayout.PREFERRED, 10, TableLayout.PREFERRED}}));
		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_connection),
				"0,0"); //$NON-NLS-1$
		topPanel.add(m_resourceSelectionPanel, "2,0"); //$NON-NLS-1$

		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_identiry),
				"0,2"); //$NON-NLS-1$
		topPanel.add(m_identity, "2,2"); //$NON-NLS-1$

		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_procedure),
				"0,4"); //$NON-NLS-1$
		topPanel.add(m_procedure, "2,4"); //$NON-NLS-1$

		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_step), "0,6"); //$NON-NLS-1$
		topPanel.add(m_task, "2,6"); //$NON-NLS-1$

		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_queue),
				"0,8"); //$NON-NLS-1$
		topPanel.add(m_queue, "2,8"); //$NON-NLS-1$
		m_queue.setEditable(true);

		final JPanel workItemFilterPanel  = new JPanel(new BorderLayout());
		workItemFilterPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(BPMConstants.SERVER_SIDE_FILTER_EXPRESSION),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		workItemFilterPanel.setToolTipText(GHMessages.RetrieveTaskConfigPanel_filteringTaskToolTip);
		// The filter box is made 80 pixels taller than its size before the scroll pane is added.
		workItemFilterPanel.setPreferredSize(new Dimension(workItemFilterPanel.getPreferredSize().width, workItemFilterPanel.getPreferredSize().height + 80));
		workItemFilterPanel.add(new JScrollPane(m_jtpFilter), BorderLayout.CENTER);

		// Spans columns 0 to 2, so the filter box runs under both the label and the field.
		topPanel.add(workItemFilterPanel, "0,10,2,10"); //$NON-NLS-1$

		topPanel.add(m_retry.getJComponent(), "0,12,2,12"); //$NON-NLS-1$

		topPanel.add(new JLabel(GHMessages.RetrieveTaskConfigPanel_retainTaskLock),
				"0,14"); //$NON-NLS-1$
		topPanel.add(m_retainLock, "2,14"); //$NON-NLS-1$

		final double[][] mainPanelLayout = {{TableLayout.FILL},                // Cols
				                            {5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}; // Rows

		final JPanel mainPanel = new JPanel(new TableLayout(mainPanelLayout));
		mainPanel.add(topPanel, "0,1"); //$NON-NLS-1$
		mainPanel.add(m_editorPanelForConfig, "0,3"); //$NON-NLS-1$

		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		return mainPanel;
	}

	/**
	 * Builds filter panel for displaying input/output.
	 * @return JPanel for displaying filter panels.
	 */
	private JPanel X_buildFilterPanel() {
		final JPanel filterPanel = new JPanel(new TableLayout(
				new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
		filterPanel.add(m_editorPanelForFilter, "0,0"); //$NON-NLS-1$

		return filterPanel;
	}

	/**
	 * Builds Store panel for displaying task data.
	 * @return JPanel for displaying store panels.
	 */
	private JPanel X_buildStorePanel() {
		final JPanel storePanel = new JPanel(new TableLayout(
				new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
		storePanel.add(m_editorPanelForStore, "0,0"); //$NON-NLS-1$

		return storePanel;
	}

	private BPMStep X_getTask(final BPMNodeModel model) {
		final String procedureItem = (String) m_procedure.getSelectedItem();
		String stepItem = (String) m_task.getSelectedItem();
		// Only the step name before " : " is used for lookup. For example, "Approve : Manager
		// sign-off" gives "Approve". The text is split and trimmed the same way as in getModel.
		stepItem = stepItem == null ? null : stepItem.split(" : ")[0].trim(); //$NON-NLS-1$
		return BPMConfigPanelUtils.getStep(model, procedureItem, stepItem);
	}

	/**
	 * Rebuilds cached schema types to reflect the selected task (step). Note that
	 * the cached values contained by the <code>MessageModel</code> instances
	 * themselves are not refreshed. They will still reflect the schema associated
	 * with the old task.
	 */
	private void X_refreshSchemaTypes(final boolean showError) {
		final BPMNodeModel model = m_modelProvider.getModel();
		if (model != null) {
			final BPMStep task = X_getTask(model);
			// When no step matches, the existing message types are left unchanged.
			if (task != null){
				m_editorPanelForFilter.getMessageEditorPanel().setMessageType(task.getInputMessage());
				m_editorPanelForFilter.getHeaderEditorPanel().setMessageType(m_modelProvider.getTaskHeader());
			}
		} else if (showError) {
			BPMConfigPanelUtils.showError(m_tabbedPane);
		}
	}

	/**
	 * Fills the list of identities within the <code>RetrieveTaskConfigPanel</code> with
	 * the all available identities.
	 */
	private void X_selectIdentity(){
		BPMConfigPanelUtils.fillIdentity(m_identity, m_modelProvider.getModel());
	}


	/**
	 * Fills the list of procedures within the <code>RetrieveTaskConfigPanel</code> with
	 * the all available procedures.
	 *
	 * @param procedureToSelect The procedure name to select, or null to select the current procedure.
	 */
	private void X_selectProcedure(String procedureToSelect) {
	    try {
            if(procedureToSelect == null) {
                // If we're not explicitly providing something to select, keep the currently selected procedure
    	        procedureToSelect = String.valueOf(m_procedure.getSelectedItem());
            }
            BPMConfigPanelUtils.fillProcedure(m_procedure, m_modelProvider.getModel());
            // Select the procedure we may have to set explicitly
            if(procedureToSelect != null) {
                m_procedure.setSelectedItem(procedureToSelect);
            }
	    } catch(final Exception e) {
	        GeneralGUIUtils.showError(e, m_tabbedPane);
	    }
	}

	/**
	 * Fills the list of queues within the <code>RetrieveTaskConfigPanel</code> with
	 * the all available queues.
	 *
	 * @param queueToSelect The queue name to select, or null to select the current queue.
	 */
	private void X_selectQueue(String queueToSelect) {
	    try {
            if(queueToSelect == null) {
                // If we're not explicitly providing something to select, keep the currently selected queue
                final Object selectedQueue = m_queue.getSelectedItem();
                // A null selection stays null here, so no queue is forced after the refill.
                queueToSelect = selectedQueue == null ? null : String.valueOf(selectedQueue);
            }
            BPMConfigPanelUtils.fillQueue(m_queue, m_modelProvider.getModel());
            // Select the queue we may have to set explicitly
            if(queueToSelect != null) {
                // m_queue is editable, so a typed or tagged queue name is kept even when it is not
                // in the filled list.
                m_queue.setSelectedItem(queueToSelect);
            }
	    } catch(final Exception e) {
	        GeneralGUIUtils.showError(e, m_tabbedPane);
	    }
	}

	/**
	 * Fills the list of steps within the <code>RetrieveTaskConfigPanel</code> with
	 * the all available steps.
	 *
	 * @param stepToSelect The step name to select, or null to select the current step.
	 */
	private void X_selectStep(String stepToSelect) {
	    try {
            if(stepToSelect == null) {
                // If we're not explicitly providing something to select, keep the currently selected step
                stepToSelect = (String) m_task.getSelectedItem();
            }
            // The step list depends on the currently selected procedure.
            BPMConfigPanelUtils.fillStep(m_task, m_procedure.getSelectedItem(), m_modelProvider.getModel());
            // Select the step we may have to set explicitly
            if(stepToSelect != null) {
                m_task.setSelectedItem(stepToSelect);
            }
	    } catch(final Exception e) {
	        GeneralGUIUtils.showError(e, m_tabbedPane);
	    }
	}

	/**
	 * Visit the input fields and determine whether or not they should be enabled
	 * based on the current state.
	 */
	private void X_setCurrentInputFieldState() {
		// The enabling rules cascade. Identity needs a resource ID and a model from a bound
		// environment. Procedure needs procedure support, an enabled identity and a non-empty
		// identity list. Task needs a chosen procedure, or only an enabled identity when
		// procedures are unsupported. Queue needs queue support, an enabled task and a chosen
		// step.
		boolean identityEnabled = StringUtils.isNotEmpty(m_resourceSelectionPanel.getResourceID());
		// While no provider is set yet, as in the constructor, only the resource ID decides the
		// identity state.
		if (m_modelProvider != null && !m_modelProvider.isModelFromBoundEnv()){
			m_identity.setEnabled(false);
			m_identity.setToolTipText(BPMConfigPanelUtils.NO_BINDING_TEXT);
			identityEnabled = false;
		}
		else {
			m_identity.setEnabled(identityEnabled);
			m_identity.setToolTipText(""); //$NON-NLS-1$
		}

		final boolean procedureEnabled = (BPMNodeModelUtils.isProcedureSupported(m_modelProvider) && identityEnabled && m_identity.isNotEmpty());
		m_procedure.setEnabled(procedureEnabled);

		final boolean taskEnabled = BPMNodeModelUtils.isProcedureSupported(m_modelProvider) ? procedureEnabled && StringUtils.isNotEmpty((String) m_procedure.getSelectedItem()) : identityEnabled;
		m_task.setEnabled(taskEnabled);

		final boolean queueEnabled = BPMNodeModelUtils.isQueueSupported(m_modelProvider) ? taskEnabled && StringUtils.isNotEmpty((String) m_task.getSelectedItem()) : false;
		m_queue.setEnabled(queueEnabled);
	}

	/**
	 * Sets up the main GUI for this panel.
	 */
	private void X_setupGUI() {

		m_tabbedPane.addTab(MultipageConstants.CONFIG_PAGE, X_buildConfigPanel());
		m_tabbedPane.addTab(MultipageConstants.FILTER_PAGE, X_buildFilterPanel());
		m_tabbedPane.addTab(MultipageConstants.ASSERT_PAGE, X_buildAssertPanel());
		m_tabbedPane.addTab(MultipageConstants.STORE_PAGE, X_buildStorePanel());
	}

	/**
	 * Setup the server side filter expression.
	 * @param fullyRefresh <tt>true</tt> if the enabled state, static fields and commands are to be refreshed
	 *        as well as the context fields, otherwise <tt>false</tt>.
	 */
	private void X_setupServerSideFilterExpression(boolean fullyRefresh) {
		if (fullyRefresh) {
	    	m_jtpFilter.setEnabled(BPMNodeModelUtils.isServerSideFilterSupported(m_modelProvider));
	    	m_jtpFilter.setStaticFields(BPMNodeModelUtils.getTaskSearchParameters(m_modelProvider));
	        m_jtpFilter.setCommands(BPMNodeModelUtils.getSearchOperators(m_modelProvider));
		}
		// The context fields depend on the selected queue, so they are refreshed on every queue
		// change, even without a full refresh.
		m_jtpFilter.setContextFields(BPMNodeModelUtils.getSearchParameters(m_modelProvider, (String) m_queue.getSelectedItem()));
	}

	private boolean m_stopCascadingEvent = false;

	private BPMNodeModelProvider m_modelProvider = null;

	private final JTabbedPane m_tabbedPane = new JTabbedPane();

	@Override
	public JTabbedPane getTabbedPane() {
		return m_tabbedPane;
	}

	@Override
	public FilteredView getFilteredTabComponent(final String tabTitle) {
		if (MultipageConstants.FILTER_PAGE.equals(tabTitle)) {
			return m_editorPanelForFilter;
		}
		else if (MultipageConstants.VALUE_PAGE.equals(tabTitle) || MultipageConstants.ASSERT_PAGE.equals(tabTitle)){
			return m_editorPanelForAssert;
		}
		else if (MultipageConstants.STORE_PAGE.equals(tabTitle)){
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
		// Created lazily. After that, one instance is returned for the life of the panel.
		if (m_filteredViewModel == null) {
			m_filteredViewModel = new MessageTreeViewState();
		}
		return m_filteredViewModel;
	}

	@Override
	public JComponent getComponent() {
		return m_tabbedPane;
	}

}

/*
 * Builds the monitor view's contents from the page input: the workspace, a shared event list, the
 * event viewer panel that displays it and a recording studio job that fills it, followed by the
 * actions, toolbar and context menu that operate on the panel. createPartControl sets the event
 * panel, job, workspace and action fields that the toolbar, dispose, saveState and restoreState
 * later read, so it must run before any of them. Job information events are turned into problems,
 * recorded on the job and shown in a dialog on the Swing event thread. saveState and restoreState
 * move trigger, column and panel settings to and from a Config memento.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.assignmentjob.AdhocEventAssignmentJob;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.wizard.MessagingOperationWizardAction;
import com.talnoro.ghTester.recordingstudio.model.DatabaseMonitorableStateController;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJob;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobInformationEvent;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobInformationListener;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioJobMessage;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.ApplicationModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorStateModelIdProperties;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.playback.PlaybackAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.recording.RecordingMenu;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.ghTester.recordingstudio.ui.problems.InformationDialog;
import com.talnoro.ghTester.recordingstudio.ui.problems.RecordingStudioProblem;
import com.talnoro.ghTester.recordingstudio.ui.triggers.TriggerMenuProvider;
import com.talnoro.ghTester.recordingstudio.ui.triggers.TriggersMenu;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;

/**
 * View part for the monitor view.
 */
public class MonitorViewPart extends ViewPart {

        public static final String ID = "_com.talnoro.ghTester.recordingstudio.monitorview"; //$NON-NLS-1$
	public static final String LABEL = GHMessages.MonitorViewPart_eventView;
	private RecordingStudioJob m_job;
	private Action m_scrollLockAction;
	private Action m_clearAllEventsAction;
	private Action m_clearSelectedEventsAction;
	private Action m_stubActions;
	private Action m_testActions;
	private Action m_showUsedEventsAction;
	private Action m_useReceivedTimestampAction;
	private Action m_saveMessagesAction;
	private TriggersMenu m_triggerMenu;

	private GHTesterWorkspace m_workspace;
	private EventViewerPanel m_eventPanel;
	private GenerateTriggerAction m_generateTriggerAction;
	
	private Action m_createOperationAction ;
	
	private Action m_exportEventsAction;
	private Action m_importEventsAction;
	
	private Action m_promoteAllAction;
	private Action m_saveWizardAction;
	private Action m_replayAction;
	private Action m_generatePerfProfileAction;
	
	/**
	 * One store instance is handed to the event panel, the assignment job and many of the
	 * generate, save and import actions, so they all work with the same message modifications.
	 */
	private final MessageModificationsStore m_modificationStore = new MessageModificationsStore();
	/**
	 * Null until X_getApplicationModelProperties first runs; that method builds it and afterwards
	 * returns the cached instance.
	 */
	private ApplicationModelIdProperties m_modelProps;
	private Action copyAction;

	@Override
	public void createPartControl(JPanel panel) {
		IWorkbenchPage page = getViewSite().getPage();
		IAdaptable input = page.getInput();
		
		// Used without a null check here, in restoreState and by many actions, so the page input
		// must adapt to a workspace.
		m_workspace = input.getAdapter(GHTesterWorkspace.class);
		
		ComponentTreeModel treeModel = input.getAdapter(ComponentTreeModel.class);
		ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);

		panel.setLayout(new java.awt.BorderLayout());		
				
		// threadSafeList puts a lock around the basic list, and ObservableElementList with a bean
		// connector reports property changes on individual events as list updates, so the viewer
		// refreshes when an event is modified in place.
		final EventList<RecordingStudioEvent> events = new ObservableElementList<>(GlazedLists.threadSafeList(new BasicEventList<RecordingStudioEvent>()), GlazedLists.beanConnector(RecordingStudioEvent.class));
		
		final IWorkbenchWindow window = page.getWorkbenchWindow();
		m_scrollLockAction = new ScrollLockAction(window);
		
		Project project = m_workspace.getProject();
		// The panel, the job and m_modelProps each get their own ApplicationModelIdProperties
		// built from the same application model.
		MonitorStateModelIdProperties idProperties = new ApplicationModelIdProperties(project.getApplicationModel());
		
		m_eventPanel = new EventViewerPanel(events, m_scrollLockAction, idProperties, project, m_modificationStore, page);
		
		// The assignment job receives the same event list and modification store as the panel, so
		// the events it works on are the ones the panel displays.
		AdhocEventAssignmentJob rsJob = new AdhocEventAssignmentJob(m_eventPanel, page.getWorkbenchWindow(), events, project.getApplicationModel(), m_modificationStore);
		m_job = new RecordingStudioJob(rsJob, 
				m_eventPanel, new DatabaseMonitorableStateController(m_workspace, window, m_eventPanel), 
				new ApplicationModelIdProperties(project.getApplicationModel()), project, m_workspace.getJobModel());

		X_addJobListeners();
		
		// Must come before X_createToolbar and the context menu calls below, because those read
		// the action fields assigned here; running them first would pass nulls.
		X_createActions(m_workspace, events, m_eventPanel.getShownEvents(), treeModel, stateModel);
		X_createToolbar();
		
		// copyAction and the other actions below are assigned in X_createActions, so these
		// registrations depend on it having run.
		m_eventPanel.addContextMenuAction(1, copyAction);
		m_eventPanel.addContextMenuAction(2, m_clearAllEventsAction);
		m_eventPanel.addContextMenuAction(2, m_clearSelectedEventsAction);
		m_eventPanel.addContextMenuAction(3, m_testActions);
		m_eventPanel.addContextMenuAction(3, m_stubActions);
		m_eventPanel.addContextMenuAction(3, m_generateTriggerAction);
		m_eventPanel.addContextMenuAction(3, m_saveMessagesAction);
		m_eventPanel.addContextMenuAction(4, m_generatePerfProfileAction);

		panel.add(m_eventPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Add the job listeners to the job.
	 */
	private void X_addJobListeners() {
		// Each information event carries several job messages; every message becomes a problem
		// that is recorded on the job under its source id and also gathered for the dialog.
		m_job.addRecordingStudioJobInformationListener(new RecordingStudioJobInformationListener() {
			@Override
			public void recordingStudioJobInformation(RecordingStudioJobInformationEvent evt) {
				// A new model per event, so the dialog lists only the messages from this one
				// event.
				final ProblemsModel tempModel = new ProblemsModel();
				
				for (RecordingStudioJobMessage rsJobMessage : evt) {
					// The source id is turned into a display name through the lazily built
					// properties.
					RecordingStudioProblem problem = RecordingStudioProblem.create(X_getApplicationModelProperties().getName(rsJobMessage.getSourceId()), rsJobMessage);
					m_job.updateMonitorProblem(rsJobMessage.getSourceId(), problem);
					tempModel.addProblem(problem);
				}
				
				// Displaying the dialog is posted to the Swing event thread; tempModel is final so
				// the runnable can capture it.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						InformationDialog.show(getViewSite().getPage().getWorkbenchWindow().getFrame(), tempModel);
					}
				});
			}
		});
	}

	/**
	 * The first call reads the workspace from the page input and builds the properties from its
	 * project's application model; every later call returns the same cached object.
	 */
	private ApplicationModelIdProperties X_getApplicationModelProperties() {
		if (m_modelProps == null) {
			IAdaptable input = getViewSite().getPage().getInput();
			GHTesterWorkspace workspace = null;
			workspace = input.getAdapter(GHTesterWorkspace.class);			
			m_modelProps = new ApplicationModelIdProperties(workspace.getProject().getApplicationModel());
		}
		return m_modelProps;
	}

        /**
         * Prepare all of the actions.
         *  
         * @param workspace
         *          the workspace
         * @param allEvents
         *          all events
         * @param shownEvents
         *          the events currently shown
         */
	private void X_createActions(GHTesterWorkspace workspace, final EventList<RecordingStudioEvent> allEvents, EventList<RecordingStudioEvent> shownEvents, 
					ComponentTreeModel treeModel, ApplicationModelUIStateModel stateModel) {
	    
	        IWorkbenchWindow window = getViewSite().getPage().getWorkbenchWindow();

		m_clearAllEventsAction = new ClearEventsAction(window, allEvents, m_eventPanel, ClearEventsAction.ClearEventsActionSelections.ALL);
		// Clear-all acts on the full list, while clear-selected receives the panel's shown
		// (filtered) list together with the SELECTION mode.
		m_clearSelectedEventsAction = new ClearEventsAction(window, shownEvents, m_eventPanel, ClearEventsAction.ClearEventsActionSelections.SELECTION);
		Action generateTestAction = new GenerateTestAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		Action generateParamTestAction = new GenerateParamTestAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		// A third GenerateTestAction acts as the drop-down entry for the toolbar and context menu;
		// its text is emptied and a menu creator attached that lists the plain and parameterised
		// test actions.
		m_testActions = new GenerateTestAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		m_testActions.setText("");
		m_testActions.setMenuCreator(new IMenuCreator() {
			@Override
			public void fill(JMenu menu) {
				// Each time the menu is filled, fresh Swing wrappers are made around the same two
				// shared actions.
				ImageIcon testIcon = com.talnoro.utils.genericGUI.ImageRegistry.getImage(SharedImages.TEST_SMALL);
				SwingAbstractActionIActionWrapper testAction = new SwingAbstractActionIActionWrapper(generateTestAction, testIcon);
				SwingAbstractActionIActionWrapper testParamAction = new SwingAbstractActionIActionWrapper(generateParamTestAction, testIcon);
				menu.add(testAction);
				menu.add(testParamAction);
			}
		});
		
		Action generateStubAction = new GenerateStubAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		Action generateParamStubAction = new GenerateParamStubAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		final Action generateDataModelStubAction = new GenerateDataModelStubAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		
		// Same drop-down pattern as m_testActions, but its menu holds three entries: plain,
		// parameterised and data-model stub.
		m_stubActions = new GenerateStubAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		
		m_stubActions.setText("");
		m_stubActions.setMenuCreator(new IMenuCreator() {
			
			@Override
			public void fill(JMenu menu) {
				ImageIcon stubIcon = com.talnoro.utils.genericGUI.GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/stub.png");
				SwingAbstractActionIActionWrapper stubAction = new SwingAbstractActionIActionWrapper(generateStubAction, stubIcon);
				SwingAbstractActionIActionWrapper stubParamAction = new SwingAbstractActionIActionWrapper(generateParamStubAction, stubIcon);
				menu.add(stubAction);
				menu.add(stubParamAction);
				
		        if (generateDataModelStubAction!=null) {
		        	menu.add(new SwingAbstractActionIActionWrapper(generateDataModelStubAction, stubIcon));
		        }
			}
		});
		
		m_generateTriggerAction = new GenerateTriggerAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		m_triggerMenu = new TriggersMenu(window, workspace);
		// Registers this view's trigger menu as the listener on the shared TriggerMenuProvider
		// instance.
		TriggerMenuProvider.getInstance().setTriggerListener(m_triggerMenu);
		m_saveMessagesAction = new SaveRequirementsAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		
		m_showUsedEventsAction = new ShowUsedEventsAction(window, m_eventPanel);
		m_useReceivedTimestampAction = new UseReceivedTimestampAction(window, m_eventPanel);
		m_createOperationAction = new MessagingOperationWizardAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		
		m_importEventsAction = new ImportEventsAction(window, m_eventPanel, workspace, m_modificationStore);
		m_exportEventsAction = new ExportEventsAction(window, m_eventPanel, workspace);
		
		m_promoteAllAction = new PromoteAllFieldsAction(window, m_eventPanel);
		m_saveWizardAction = new SaveWizardAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore); 
		// Replay receives the panel's shown list, so it works from the events currently visible
		// rather than from every event.
		m_replayAction = new PlaybackAction(window, m_eventPanel, workspace.getProject(), shownEvents);
		
		copyAction = new CopyEventsAction(window, m_eventPanel);
		
		m_generatePerfProfileAction =  new GeneratePerformanceProfileAction(window, m_eventPanel, workspace.getProject(),
				m_modificationStore);
		
		// Called last because the handlers it registers are the action fields assigned above.
		X_registerRetargetableActions();
	}

	/**
	 * Register the retargetable actions.
	 *
	 */
	private void X_registerRetargetableActions() {
		
		IActionBars actionBars = getViewSite().getActionBars();
				
		//Retargetable actions
		actionBars.setGlobalActionHandler(ActionFactory.IMPORT.getId(), m_importEventsAction);
		actionBars.setGlobalActionHandler(ActionFactory.EXPORT.getId(), m_exportEventsAction);
		actionBars.setGlobalActionHandler(ActionFactory.SAVE.getId(), m_saveWizardAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);		
		// The panel's find action is a Swing action, so it is adapted to the IAction interface
		// before being registered for FIND.
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(m_eventPanel.getShowFinderPanelAction()));
		
	}

	/**
	 * Prepare the toolbar.
	 */
        private void X_createToolbar() {
	    
		// Actions appear in the order they are added here, with separators dividing the groups.
		IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();

		// The recording menu receives m_job, so this method must run after createPartControl has
		// created the job; its pause action is placed directly after it.
		RecordingMenu recordingMenu = new RecordingMenu(getViewSite().getPage().getWorkbenchWindow(), m_workspace, m_eventPanel, m_job);
		toolbar.add(recordingMenu);
		toolbar.add(recordingMenu.getPauseAction());
                toolbar.addSeparator();
		toolbar.add(m_clearAllEventsAction);
		toolbar.add(m_clearSelectedEventsAction);
		toolbar.addSeparator();
		toolbar.add(m_scrollLockAction);
		toolbar.add(m_showUsedEventsAction);
		toolbar.add(m_useReceivedTimestampAction);
		toolbar.addSeparator();
				
		toolbar.add(m_saveWizardAction);
		toolbar.add(m_testActions);
		toolbar.add(m_stubActions);
		toolbar.add(m_generatePerfProfileAction);		
		toolbar.add(m_generateTriggerAction);
		
		toolbar.add(m_saveMessagesAction);
		toolbar.add(m_createOperationAction);
		toolbar.addSeparator();
		
		toolbar.add(m_triggerMenu);
		toolbar.add(m_replayAction);
		toolbar.addSeparator();
		
		toolbar.add(m_importEventsAction);
		toolbar.add(m_exportEventsAction);
		toolbar.addSeparator();
		
		toolbar.add(m_promoteAllAction);
	}
	
	@Override
	public void dispose() {
		// The job was built around the event panel, so recording is stopped before the panel is
		// disposed.
		m_job.stopRecording();
		m_triggerMenu.dispose();
		m_eventPanel.dispose();
		
		// If the properties were never requested, this call builds them first and then disposes
		// them.
		X_getApplicationModelProperties().dispose();
		
	}
	
	/**
	 * Save the user settings.
	 */
	@Override
	public void saveState(Config memento) {
		// Trigger settings, column settings and panel state are all written into the same memento,
		// in the same order restoreState reads them back.
		TriggerMenuProvider.getInstance().setupConfiguration(memento);
		EventColumnProvider.setupConfiguration(memento);
		m_eventPanel.saveState(memento);
	}
	
	/**
	 * Reload the user settings.
	 */
	@Override
	public void restoreState(Config memento) {
		// Reads m_workspace, so this depends on createPartControl having already run.
		TriggerMenuProvider.getInstance().loadTriggerMenuSettings(m_workspace.getProject(), memento);
		EventColumnProvider.loadColumnSettings(m_workspace.getProject(), memento);
		
		//re-add all the columns back into the monitor
		HashMap<String, List<IPathSegment>> fields = EventColumnProvider.getColumns();
		// Each saved column pairs a name with a field path; for example a key "Price" yields a new
		// empty field node named "Price" that is promoted with its stored path, passing false as
		// the second argument.
		for (Map.Entry<String, List<IPathSegment>> entries : fields.entrySet()) {
			MessageFieldNode defaultFieldNode = MessageFieldNodes.create();
			defaultFieldNode.setName(entries.getKey());
			m_eventPanel.promoteField(new RecordedEventField(defaultFieldNode, entries.getValue()), false);			
		}
		
		//Reset the trigger menu
		String lastRunTrigger = TriggerMenuProvider.getInstance().getLastRunTriggerID();
		// Null when no trigger is stored, in which case the trigger menu is left unchanged.
		if (lastRunTrigger != null) {
			m_triggerMenu.setLastRunTrigger(lastRunTrigger);
		}			
		
		// Panel state is restored last, after the saved columns have been promoted again.
		m_eventPanel.restoreState(memento);
	}
}

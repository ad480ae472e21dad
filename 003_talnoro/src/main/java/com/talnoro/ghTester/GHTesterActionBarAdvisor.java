/*
 * Builds the main window's menus, toolbar, status line and window-wide key bindings for the
 * application. makeActions creates the shared actions: retarget actions with default handlers,
 * Swing actions, and actions bound to the workspace's project. fillMenuBar, fillToolBar and
 * fillStatusLine then place those actions, so makeActions must run before any of them. Building
 * the Project menu also creates the export and import actions and registers a project listener
 * that re-checks their permissions whenever the logged-on user changes. Several entries are left
 * out when the product reports it was started from a container, and the Git commands appear only
 * when the project has a repository.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.ForwardingAction;
import com.talnoro.eclipse.jface.action.GlobalRetargetAction;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuManager;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.MenuManager;
import com.talnoro.eclipse.jface.action.RetargetAction;
import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.actions.CloseAllEditorsAction;
import com.talnoro.eclipse.ui.actions.CloseEditorAction;
import com.talnoro.eclipse.ui.actions.SaveAllAction;
import com.talnoro.eclipse.ui.actions.WorkspaceSaveAction;
import com.talnoro.eclipse.ui.application.ActionBarAdvisor;
import com.talnoro.eclipse.ui.application.IActionBarConfigurer;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.eclipse.ui.utils.SaveResourceHandler;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.functions.ui.ReloadCustomFunctionsAction;
import com.talnoro.ghTester.functions.ui.ViewAllFunctionsAction;
import com.talnoro.ghTester.gui.customreports.CustomReportsManagerDialog;
import com.talnoro.ghTester.gui.customreports.CustomReportsManagerPanel;
import com.talnoro.ghTester.gui.project.ProjectUserLabel;
import com.talnoro.ghTester.gui.project.SwitchUserAction;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.scm.JGitCheckoutCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitCommitCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitPullCheckoutCommandsSwingAction;
import com.talnoro.ghTester.gui.scm.JGitStatusIndicator;
import com.talnoro.ghTester.gui.search.SearchAction;
import com.talnoro.ghTester.gui.statusbar.StatusBarItemFactory;
import com.talnoro.ghTester.gui.testrun.TestCycleStatusLabel;
import com.talnoro.ghTester.gui.testrun.actions.TestCycleJoinAction;
import com.talnoro.ghTester.gui.testrun.actions.TestCycleManagerAction;
import com.talnoro.ghTester.gui.testrun.actions.TestCyclePauseAction;
import com.talnoro.ghTester.gui.wizards.exportresources.ExportResourcesWizard;
import com.talnoro.ghTester.gui.wizards.importresources.ImportResourcesWizard;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.AboutAction;
import com.talnoro.ghTester.gui.workspace.actions.EnableResultPublishingAction;
import com.talnoro.ghTester.gui.workspace.actions.ExternalToolConfigAction;
import com.talnoro.ghTester.gui.workspace.actions.HelpContentsAction;
import com.talnoro.ghTester.gui.workspace.actions.ProjectSettingsAction;
import com.talnoro.ghTester.gui.workspace.actions.WorkspacePreferencesAction;
import com.talnoro.ghTester.gui.workspace.environment.ui.actions.WorkspaceEnvironmentManagerActions;
import com.talnoro.ghTester.gui.workspace.taskcontext.ClearWorkspaceTaskContext;
import com.talnoro.ghTester.gui.workspace.views.BusinessViewAction;
import com.talnoro.ghTester.gui.workspace.views.TechnicalViewAction;
import com.talnoro.ghTester.interactiveguides.OpenGuideAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.permission.PermissionUtils;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.recordingstudio.ui.actions.WorkbenchAddMonitorAction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.RecordStatusItem;
import com.talnoro.ghTester.rtcp.RTCPStatusIndicator;
import com.talnoro.ghTester.suite.archive.policies.ui.ModifySuiteRunArchivePolicyAction;
import com.talnoro.ghTester.suite.archive.policies.ui.SuiteRunArchivePolicyLabel;
import com.talnoro.ghTester.suite.custom.ui.ReRunFailuresEllipseAction;
import com.talnoro.ghTester.suite.custom.ui.RunEllipsisAction;
import com.talnoro.ghTester.testexecution.ui.actions.DropDownRunMenuCreator;
import com.talnoro.ghTester.testexecution.ui.actions.RunButtonAction;
import com.talnoro.ghTester.toolbox.OpenAllResourcesToolboxAction;
import com.talnoro.ghTester.toolbox.OpenLogicalComponentToolboxAction;
import com.talnoro.ghTester.toolbox.OpenPhysicalComponentToolboxAction;
import com.talnoro.ghTester.toolbox.OpenTestActionToolboxAction;
import com.talnoro.ghTester.toolbox.OpenTestToolboxAction;
import com.talnoro.ghTester.unifiedreporting.ui.URBulkPublishingAction;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.versioncheck.ui.VersionStatusIndicator;
import com.talnoro.licence.Product;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.ProblemsModelListener;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.rule.gui.RuleCacheGUIConstants;
import com.talnoro.swing.ui.JStatusBar;
import com.talnoro.swing.ui.JStatusBarBlock;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.HelpGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.genericGUI.memoryViewer.GHMemoryViewer;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Holds every action created in makeActions as a field, so the fill methods, dispose and the
 * shortcut bindings all work on the same instances.
 */
public class GHTesterActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Each constant is passed as the second MenuManager argument, which gives the matching
	 * top-level menu or submenu its accessible name.
	 */
	private static final String PROJECT_MENU_CS_ACCESSIBLE_NAME = "project";
	private static final String EDIT_MENU_CS_ACCESSIBLE_NAME = "edit";
	private static final String FILE_MENU_CS_ACCESSIBLE_NAME = "file";
	private static final String TOOLS_MENU_CS_ACCESSIBLE_NAME = "tools";
	private static final String TESTCYCLE_MENU_CS_ACCESSIBLE_NAME = "testcycle";
	private static final String FUNCTIONS_MENU_CS_ACCESSIBLE_NAME = "functions";
	private static final String WINDOW_MENU_CS_ACCESSIBLE_NAME = "window";
	private static final String HELP_MENU_CS_ACCESSIBLE_NAME = "help";
	private static final String MIGRATION_MENU_CS_ACCESSIBLE_NAME = "Migration";
	/**
	 * Used only when a migration action provider cannot be loaded.
	 */
	final static Logger log = Logger.getLogger( GHTesterActionBarAdvisor.class.getName() );

	public static GHTesterActionBarAdvisor s_refactoringActionBarAdvisor = null;

	/**
	 * Supplies the project that nearly every action, menu check and status indicator is bound to.
	 */
	private final GHTesterWorkspace workspace;
    private IAction projectSettingsAction;
    private IAction aboutAction;
    private IAction guideAction;
	private IAction helpAction;
	private IAction workspacePreferencesAction;
	private IAction deleteAction;
    /**
     * These three run actions are shared by the Run drop-down, the forwarding toolbar button and
     * the key bindings in addShortCutListenerToComponent.
     */
    private IAction runAction;
    private IAction runEllipsisAction;
    private IAction reRunFailures;
    private IAction recordAction;
    private WorkspaceEnvironmentManagerActions environmentActions;
    /**
     * Cut, copy and paste come from ActionFactory and are disposed in dispose as RetargetActions.
     */
    private IAction copyAction;
	private IAction pasteAction;
	private IAction cutAction;
	private IAction reloadCustomFunctionsAction;
	/**
	 * Filled once in makeActions from the migration extension point; when it is empty, the File
	 * menu gets no Migration submenu.
	 */
	private List<IAction> migrationMenuActions;
	private IAction viewAllFunctions;
	private IAction localFindAction;
	/**
	 * Unlike most actions, these two are created in X_fillProjectMenu, not in makeActions, so they
	 * stay null until the Project menu has been built.
	 */
	private AbstractAction exportResourcesAction;
	private AbstractAction importResourcesAction;
	private IAction saveAction;
	private IAction saveAllAction;
	private IAction closeAllEditorsAction;
	private IAction closeEditorAction;
	private AbstractAction rulesCache;
	private AbstractAction customReports;
	private IAction seachResourceAction;
	private IAction switchUserAction;
	private IAction testRunManagerAction;
	private IAction testRunPauseAction;
	private IAction testRunJoinAction;
	private AbstractAction suiteArchivePolicyAction;
	private ExternalToolConfigAction externalToolConfigAction;
	private URBulkPublishingAction urPublishingAction;
	private JGitPullCheckoutCommandsSwingAction eGitPullCommandAction;
	private JGitCheckoutCommandsSwingAction eGitCheckoutCommandAction;
	private JGitCommitCommandsSwingAction eGitCommitCommandAction;

	// Re-evaluates the export/import permissions whenever the logged-on user changes
	private final ProjectListener importExportUpdater = new ProjectListener() {
		// importExportUpdater is registered only after both wizard actions exist, so
		// setExportImportState never finds them null.
		@Override
		public void projectEvent(ProjectEvent event) {
			// All other event types are ignored. The update is posted to the Swing event thread,
			// so the enablement change is applied there no matter which thread raised the event.
			if (event.getType() == ProjectEvent.Type.LOGON_CHANGE) {
				SwingUtilities.invokeLater(() -> setExportImportState());
			}
		}
	};

	/**
	 * Creates a new action bar advisor to configure the action bars of the
	 * given window.
	 * 
	 * @param configurer
	 *            an action bar configurer for the window
	 */
	public GHTesterActionBarAdvisor(IActionBarConfigurer configurer, GHTesterWorkspace workspace) {
		super(configurer);
		this.workspace = workspace;
	}

   
    /**
     * Permissions are read fresh from PermissionUtils on each call, so after a user switch the
     * actions follow the new user's rights.
     */
    private final void setExportImportState() {
    	this.exportResourcesAction.setEnabled(PermissionUtils.permittedToExport());
    	this.importResourcesAction.setEnabled(PermissionUtils.permittedToImport());
    }

    /**
     * {@inheritDoc}
     * @see com.talnoro.eclipse.ui.application.ActionBarAdvisor#dispose()
     */
    @Override
    public void dispose() {
        // After the base class has disposed its own resources, the cut, copy and paste actions
        // created in makeActions are disposed here.
        super.dispose();
        
        ((RetargetAction)this.cutAction).dispose();
        ((RetargetAction)this.copyAction).dispose();
        ((RetargetAction)this.pasteAction).dispose();
    }

	/**
	 * Creates every shared action. Several retarget actions get a default handler, so they still
	 * do something when no other handler is supplied. Both window.getActivePage() and
	 * workspace.getProject() are evaluated once, here, and captured by the actions.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		super.makeActions(window);
        // Search gets a project-bound SearchAction as its default handler.
        this.seachResourceAction = ActionFactory.SEARCH.create(window);
        ((GlobalRetargetAction)this.seachResourceAction).setDefaultActionHandler(new SearchAction(window, workspace.getProject()));
        this.cutAction = ActionFactory.CUT.create(window);
        this.copyAction = ActionFactory.COPY.create(window);
        this.pasteAction = ActionFactory.PASTE.create(window);
		
        // Local Find Action.
        this.localFindAction = ActionFactory.FIND.create(window);

        this.saveAction = ActionFactory.SAVE.create(window);
        ((GlobalRetargetAction)this.saveAction).setDefaultActionHandler(new WorkspaceSaveAction(window.getActivePage(), window));
        this.saveAllAction = ActionFactory.SAVE_ALL.create(window);
        ((GlobalRetargetAction)this.saveAllAction).setDefaultActionHandler(new SaveAllAction(window.getActivePage()));

        this.closeAllEditorsAction = ActionFactory.CLOSE_ALL_EDITORS.create(window);
        ((GlobalRetargetAction)this.closeAllEditorsAction).setDefaultActionHandler(new CloseAllEditorsAction(window));

        this.closeEditorAction = ActionFactory.CLOSE_EDITOR.create(window);
        ((GlobalRetargetAction)this.closeEditorAction).setDefaultActionHandler(new CloseEditorAction(window));
        
        this.deleteAction = ActionFactory.DELETE.create(window);

        // The default Run handler comes from RunButtonAction.createRunRetarget, with null as its
        // third argument.
        this.runAction = ActionFactory.RUN.create(window);
        ((GlobalRetargetAction)this.runAction).setDefaultActionHandler(RunButtonAction.createRunRetarget(workspace,
        		window.getActivePage(),
        		null));

        // Both factories must return RetargetAction instances, because the menu creator below
        // casts them.
        this.runEllipsisAction =  RunEllipsisAction.createRetargetAction(workspace,
        		window);
        this.reRunFailures   = ReRunFailuresEllipseAction.createRetargetAction(workspace,
        		window);

        
        // The drop-down menu creator receives all three run actions, so the Run button's menu
        // works on the same objects that the key bindings trigger.
        this.runAction.setMenuCreator(new DropDownRunMenuCreator(workspace,
        		window.getActivePage(),
        		(RetargetAction)this.runAction, 
        		(RetargetAction)this.runEllipsisAction, 
        		(RetargetAction)this.reRunFailures));

        this.recordAction = new WorkbenchAddMonitorAction(getActionBarConfigurer().getWindowConfigurer().getWindow(), workspace);
        // Switches perspective first and only then shows the view, so the view opens inside the
        // perspective that was just activated.
        this.rulesCache = new AbstractAction( GHMessages.GHTesterActionBarAdvisor_validationRuleCache, RuleCacheGUIConstants.ENABLE_ICON ) {

			public void actionPerformed(ActionEvent e) {
				PerspectiveSwitcher.doSwitch( window.getActivePage(), "architectureschool.perspective" );
				window.getActivePage().showView("rule_cache_view");
			}
        };
        
        // Each invocation builds a new dialog with a fresh ProjectTagDataStore for the current
        // project.
        this.customReports = new AbstractAction( 
        		GHMessages.GHTesterActionBarAdvisor_customReports, 
        		CustomReportsManagerPanel.ICON_16x16) {
			public void actionPerformed(ActionEvent e) {
				new CustomReportsManagerDialog(
    				window.getFrame(), workspace.getProject(),new ProjectTagDataStore(workspace.getProject())).setVisible(true);
			}
        };
        
        this.externalToolConfigAction = new ExternalToolConfigAction(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
        this.projectSettingsAction = new ProjectSettingsAction(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
		this.aboutAction = new AboutAction(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
		this.guideAction = new OpenGuideAction();
		this.helpAction = new HelpContentsAction();
        this.workspacePreferencesAction = new WorkspacePreferencesAction(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
        this.environmentActions = new WorkspaceEnvironmentManagerActions(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
        // The archive-policy, publishing and Git actions are all bound to the project as it is at
        // this moment.
        this.suiteArchivePolicyAction = new ModifySuiteRunArchivePolicyAction(window.getFrame(), workspace.getProject(), null);
        this.urPublishingAction = new URBulkPublishingAction(window.getFrame(), workspace.getProject(), null, null);
        this.eGitPullCommandAction = new JGitPullCheckoutCommandsSwingAction(window.getFrame(), workspace.getProject());
        this.eGitCheckoutCommandAction = new JGitCheckoutCommandsSwingAction(window.getFrame(), workspace.getProject());
        this.eGitCommitCommandAction = new JGitCommitCommandsSwingAction(window.getFrame(), workspace.getProject());
        // Custom functions are reloaded from the location URI of the project root.
        this.reloadCustomFunctionsAction = new ReloadCustomFunctionsAction(window.getFrame(), workspace.getProject().getRoot().getLocationURI());
        // Collected once here and reused by createMigrationMenu when the File menu is built.
        this.migrationMenuActions = getMigrationMenuActions(window, workspace.getProject());
        this.viewAllFunctions = new ViewAllFunctionsAction(window.getFrame());
        this.switchUserAction = new SwitchUserAction(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow());
        
        this.testRunManagerAction = new TestCycleManagerAction(getActionBarConfigurer().getWindowConfigurer().getWindow());
        this.testRunPauseAction = new TestCyclePauseAction(getActionBarConfigurer().getWindowConfigurer().getWindow());
        this.testRunJoinAction = new TestCycleJoinAction(getActionBarConfigurer().getWindowConfigurer().getWindow());
        
		// Must come last: the bindings read the accelerators of runAction, runEllipsisAction and
		// reRunFailures, which are all created above.
		addShortCutListenerToComponent(getActionBarConfigurer().getWindowConfigurer().getWindow().getFrame().getRootPane());

    }

    /* (non-Javadoc)
	 * Method declared in ActionBarAdvisor
	 */
	protected void fillMenuBar(IMenuManager menuBar) {
		// Adds the top-level menus after the base class's contributions, in this order: File,
		// Edit, Project, Tools, Window, Help.
		super.fillMenuBar(menuBar);
		

		X_fillFileMenu(menuBar);
        X_fillEditMenu(menuBar);
		X_fillProjectMenu(menuBar);
        X_fillToolsMenu(menuBar);
		X_fillWindowMenu(menuBar);
		X_fillHelpMenu(menuBar);


        
	}

	/**
	 * Builds the toolbar in groups: open and save; search and clipboard; record and run, plus
	 * result publishing; environments, task context and views; help; and finally the toolbox
	 * actions.
	 */
	protected void fillToolBar(IToolBarManager toolBar) {
		super.fillToolBar(toolBar);

        IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
		// This OPEN action is a separate instance from the one created for the File menu.
		toolBar.add(ActionFactory.OPEN.create(window));
        toolBar.add(this.saveAction);
        toolBar.addSeparator();

        toolBar.add(this.seachResourceAction);
		toolBar.add(this.cutAction);
		toolBar.add(this.copyAction);
		toolBar.add(this.pasteAction);
		toolBar.add(this.deleteAction);
		toolBar.addSeparator();
		
		toolBar.add(this.recordAction);
        
		// Looks up runAction on every delegated call and returns null for its text, so the toolbar
		// entry forwards to Run without a text label.
		toolBar.add(new ForwardingAction() {
			protected IAction delegate() {
				return GHTesterActionBarAdvisor.this.runAction;
			}
			@Override
			public String getText() {
				return null;
			}
		});

		// The result-publishing toggle is added only when the product was not started from a
		// container.
		if (!Product.getProduct().startedFromContainer() ) {
			toolBar.add(new EnableResultPublishingAction(this.workspace));
		}
	
        toolBar.addSeparator();

        toolBar.add(this.environmentActions);
        toolBar.addSeparator();
        // The clear action works on the workspace's own task context.
        ClearWorkspaceTaskContext clearContext = new ClearWorkspaceTaskContext(workspace.getWorkspaceTaskContext());
        toolBar.add(clearContext);
        toolBar.add(new TechnicalViewAction());
        toolBar.add(new BusinessViewAction());
		
		X_addHelpAction(toolBar);

		X_addToolboxActions(window, toolBar);
	}

	/**
	 * Creates a separate HelpContentsAction for the toolbar rather than reusing the helpAction
	 * field.
	 */
	private void X_addHelpAction(IToolBarManager toolBar) {
		toolBar.addSeparator();

		HelpContentsAction helpContentsAction = new HelpContentsAction();
		toolBar.add(helpContentsAction);
	}

	/**
	 * The five toolbox actions are created with the window's frame and are not stored or added
	 * here, so any effect they have comes from their constructors.
	 */
	private void X_addToolboxActions(IWorkbenchWindow window, IToolBarManager toolBar) {
		IViewSite site = null;
		
		// The logical diagram view's site is passed on only when that view is open in the active
		// page; otherwise the first three actions get a null site.
		IViewPart findView = window.getActivePage().findView("architectureschool_logical_diagram_view");
		if(findView!= null){
			site = findView.getViewSite();
		}
		
		new OpenAllResourcesToolboxAction(window.getFrame(), workspace, window, site);
    	new OpenLogicalComponentToolboxAction(window.getFrame(), workspace, window, site);
    	new OpenPhysicalComponentToolboxAction(window.getFrame(), workspace, window, site);
    	new OpenTestToolboxAction(window.getFrame(), window);
    	new OpenTestActionToolboxAction(window.getFrame(), window);
	}
	
	
    /**
     * Left part of the status line: an optional warning icon followed by a fixed list of status
     * labels, rebuilt each time the global problem count changes.
     */
    static class MainStatusPanel extends JPanel {     
    	final JLabel warningLabel = new JLabel( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/images/warning2_smaller.gif" ) );
    	/**
    	 * Filled once in the constructor; setState adds the same label instances again on every
    	 * rebuild.
    	 */
    	final List<JLabel> statusLabels = new ArrayList<>();

        MainStatusPanel() {
    		// The record status label always comes first, followed by labels from the status bar
    		// item extension point in registry order.
    		this.statusLabels.add( RecordStatusItem.getSharedInstance() );
    		for (IConfigurationElement c : EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.statusBarItemFactory")) {
    			// An extension that fails to load only has its stack trace printed and is skipped.
    			// Results that are not a StatusBarItemFactory, or that return a null label, are
    			// skipped as well.
    			try {
    				Object createExecutableExtension = c.createExecutableExtension("impl");
    				if (createExecutableExtension instanceof StatusBarItemFactory) {
    					JLabel sbi = ((StatusBarItemFactory) createExecutableExtension).getStatusBarItem();
    					if (sbi != null) {
							this.statusLabels.add(sbi);
						}
    				}
				} catch (CoreException e) {
					e.printStackTrace();
				} 
    		}
    		
            // Left-aligned flow with a 2 px horizontal gap and no vertical gap keeps the labels in
            // one tight row.
            FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
            layout.setHgap(2);
            layout.setVgap(0);
            setLayout(layout);
            
            // The initial state follows the current count: for example, 3 problems shows the
            // warning icon, and 0 shows only the labels.
            setState(ProblemsModel.getGlobalModel().getCount() != 0);
            
            this.warningLabel.setToolTipText(GHMessages.GHTesterActionBarAdvisor_notifications);
            
            addMouseListener();
            addProblemListener();
            
            
        }
        
        /**
         * Defers the rebuild to the event dispatch thread. Each run removes all children and
         * re-adds the icon (if needed) and then every label, so repeated calls never duplicate
         * components; revalidate and repaint apply the new layout.
         */
        final void setState( final boolean showWarningIcon ) {
        	GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
				

				@Override
				public void run() {
					removeAll();
					if ( showWarningIcon ) {
			            add(MainStatusPanel.this.warningLabel);
			        }
					for (JLabel l : MainStatusPanel.this.statusLabels) {
						add(l);					
					}
					revalidate();
					repaint();
			    }});
        }
        
        private void addMouseListener() {
        	this.warningLabel.addMouseListener( new MouseAdapter() {

				@Override
				public void mouseReleased(MouseEvent e) {
					// Releasing the mouse over the warning icon opens the notifications later on
					// the event thread, with the label passed as both arguments.
					SwingUtilities.invokeLater(() -> Utilities.showNotifications(warningLabel, warningLabel));
				}

			});
            
        }
        
    	/**
    	 * Any nonzero problem count shows the warning icon, and a count of zero hides it.
    	 */
    	private void addProblemListener() {
            ProblemsModel.getGlobalModel().addProblemsModelListener(new ProblemsModelListener(){

				@Override
				public void numberOfProblemsModified(int numberOfProblems) {
	              //switch the panel to warning panel or default panel
					setState(numberOfProblems != 0);	                
				}
            	
            });
    	}
    }


    /**
     * The main block gets a new MainStatusPanel. The sub-blocks follow in this order: version,
     * Git, then (outside a container) archive policy, test cycle, project user and RTCP, and the
     * memory viewer last.
     */
    protected void fillStatusLine(JStatusBar statusLine, IWorkbenchWindow window) {

        statusLine.getMainBlock().add(new MainStatusPanel());

        List<JStatusBarBlock> blocks = new ArrayList<>();
        VersionStatusIndicator versionStatusIndicator = VersionStatusIndicator.createInstance(window);
		blocks.add(new JStatusBarBlock(versionStatusIndicator,0,true, 400)); //$NON-NLS-1$

        JGitStatusIndicator gitStatusIndicator = JGitStatusIndicator.createInstance(workspace.getProject(), window);
		blocks.add(new JStatusBarBlock(gitStatusIndicator,0,true, 300)); //$NON-NLS-1$



        if ( !Product.getProduct().startedFromContainer() ) {
            blocks.add(new JStatusBarBlock(new SuiteRunArchivePolicyLabel(getActionBarConfigurer().getWindowConfigurer().getWindow(),workspace.getProject()),0,true, 28)); //$NON-NLS-1$
            blocks.add(new JStatusBarBlock(new TestCycleStatusLabel(workspace, getActionBarConfigurer().getWindowConfigurer().getWindow()), 0,true, 175)); //$NON-NLS-1$
            blocks.add(new JStatusBarBlock(ProjectUserLabel.getInstance(workspace.getProject())));
        		
			RTCPStatusIndicator rtcpIndicator = RTCPStatusIndicator.createInstance(workspace.getProject(), window);
			blocks.add(new JStatusBarBlock(rtcpIndicator,0,true, rtcpIndicator.getPreferredSize().width)); //$NON-NLS-1$
        }

        GHMemoryViewer memoryViewer = new GHMemoryViewer();

        blocks.add(new JStatusBarBlock(memoryViewer,0,true, memoryViewer.getPreferredSize().width)); //$NON-NLS-1$

        // Gives every block the height of the tallest one while each keeps its own width:
        // preferred heights of 18, 22 and 20 all become 22. Blocks are added to the status line
        // only after they have been resized.
        double maxHeight = 0;
        for (JStatusBarBlock block : blocks) {
        	maxHeight = Math.max(maxHeight, block.getPreferredSize().getHeight());
		}
        for (JStatusBarBlock block : blocks) {
        	block.setPreferredSize( new Dimension( (int) block.getPreferredSize().getWidth(), (int) maxHeight ));
        	statusLine.addSubBlock(block);
        }
    }


	/**
	 * File menu: open, import and export; the optional Migration submenu; save and save all; then
	 * close (depending on platform and property) and quit.
	 */
	private void X_fillFileMenu(IMenuManager menuBar) {
		IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
		MenuManager fileMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_file, FILE_MENU_CS_ACCESSIBLE_NAME, GHMessages.GHTesterActionBarAdvisor_file_mnemonic.charAt(0));
		menuBar.add(fileMenu);

		fileMenu.add(ActionFactory.OPEN.create(window));
		fileMenu.add(ActionFactory.IMPORT.create(window));
		fileMenu.add(ActionFactory.EXPORT.create(window));
		fileMenu.addSeparator();
		// The Migration submenu needs at least one migration action and a match on one specific
		// Product constant; if either is missing, the menu has no submenu and no extra separator.
		if (!migrationMenuActions.isEmpty() && Product.getProduct().equals(Product.HCL_ONETEST_API)) {
			fileMenu.add(createMigrationMenu());
			fileMenu.addSeparator();

		}

		fileMenu.add(this.saveAction);
		fileMenu.add(this.saveAllAction);
		fileMenu.addSeparator();
		// don't show the Close menu item on Mac OS X unless relaunch is configured
		if (!"off".equals(System.getProperty("greenhat.relaunch",
				"macosx".equals(Platform.getOS()) ? "off" : null))) {
			// Trace of the condition above: on macosx with greenhat.relaunch unset, the default
			// "off" hides Close; on other platforms the default is null, so Close is shown;
			// setting the property to any value other than "off" shows Close on every platform.
			fileMenu.add(ActionFactory.CLOSE.create(window));
		}
		fileMenu.add(ActionFactory.QUIT.create(window));
	}

	/**
	 * Edit menu: the same cut, copy, paste and delete instances that the toolbar uses, then Find.
	 */
	private void X_fillEditMenu(IMenuManager menuBar) {
		MenuManager editMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_edit, EDIT_MENU_CS_ACCESSIBLE_NAME,
				GHMessages.GHTesterActionBarAdvisor_edit_mnemonic.charAt(0));
		menuBar.add(editMenu);

		editMenu.add(this.cutAction);
		editMenu.add(this.copyAction);
		editMenu.add(this.pasteAction);
		editMenu.add(this.deleteAction);
		editMenu.addSeparator();
		editMenu.add(this.localFindAction);
	}

	/**
	 * Builds the Project menu, creates the export and import actions, sets their first enablement
	 * and registers the logon listener, in that order.
	 */
	private void X_fillProjectMenu(IMenuManager menuBar){
		MenuManager projectMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_project, PROJECT_MENU_CS_ACCESSIBLE_NAME, GHMessages.GHTesterActionBarAdvisor_project_mnemonic.charAt(0));
		menuBar.add(projectMenu);

		this.environmentActions.fillMenu(projectMenu);
		projectMenu.addSeparator();

		projectMenu.add(this.projectSettingsAction);
		// run() forwards to runWithEvent(null), so menu and programmatic triggers take the same
		// path.
		IAction refreshProjectAction = new Action() {

			{
				setText(GHMessages.GHTesterActionBarAdvisor_refresh);
				setId("com.talnoro.refreshProject");
				setEnabled(true);
				setStyle(AS_PUSH_BUTTON);
				setGuideAccessibleName("refreshproject");
			}

			@Override
			public void run() {
				runWithEvent(null);
			}

			@Override
			public void runWithEvent(ActionEvent event) {
				IWorkbenchWindow window =  getActionBarConfigurer().getWindowConfigurer().getWindow();
				SaveResourceHandler saveResourceHandler = new SaveResourceHandler(window);
				// The refresh goes ahead only when the save prompt returns true; otherwise nothing
				// is refreshed or reloaded.
				if (saveResourceHandler.promptForAndSaveDirtyEditors()) {
					String JOB_NAME = GHMessages.GHTesterActionBarAdvisor_refreshProject;
					ProgressDialogBuilder builder = new ProgressDialogBuilder(new JobInfo(JOB_NAME,GHMessages.GHTesterActionBarAdvisor_12waitWhileProjRefreshing, ImageRegistry.getImage(SharedImages.REFRESH)));
					builder.delays(500, 1000);
					// Open editors are reloaded after invokeAndWait returns, following the refresh
					// job it was given.
					builder.build().invokeAndWait(new Job(JOB_NAME) {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								// Refreshes the whole project tree to unlimited depth. A
								// CoreException is rethrown unchecked instead of being returned as
								// an error status.
								workspace.getProject().getRoot().refreshLocal(IResource.DEPTH_INFINITE, monitor);
							} catch (CoreException e) {
								throw new RuntimeException(e);
							}
							return Status.OK_STATUS;
						}
					});
					ResourceViewerUtils.reloadOpenEditors(workspace.getProject());
				}
			}
		};
		projectMenu.add(refreshProjectAction);


		projectMenu.addSeparator();
		projectMenu.add(this.workspacePreferencesAction);
		projectMenu.addSeparator();
		projectMenu.add(this.switchUserAction);
		// The Test Cycle submenu and its separator are added only outside a container.
		if ( !Product.getProduct().startedFromContainer() ) {
			projectMenu.addSeparator();
			projectMenu.add(X_fillTestRunMenu());
		}
		projectMenu.addSeparator();
		// Opens a document-modal 600 x 700 export wizard centred on its owner. Any exception
		// thrown while building or showing it is shown in an exception dialog parented to the
		// window.
		this.exportResourcesAction = new AbstractAction(GHMessages.GHTesterActionBarAdvisor_launchExportResourcesWizard, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Export16.gif")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent arg0) {
				IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
				try {
					Wizard wizard = new ExportResourcesWizard(workspace.getProject(), window);
					WizardDialog dialog = new WizardDialog(window.getFrame(), GHMessages.GHTesterActionBarAdvisor_exportResourcesTitle, wizard, "project.exportresources.wizard"); //$NON-NLS-1$
					dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
					dialog.setSize(600, 700);
					dialog.setLocationRelativeTo(dialog.getOwner());
					dialog.setVisible(true);
				} catch (Exception ex) {
					GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(window.getFrame()));
				}
			}
		};
		// Same pattern as export, but with the import wizard at 800 x 540.
		this.importResourcesAction = new AbstractAction(GHMessages.GHTesterActionBarAdvisor_launchImportResourcesWizard, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/Import16.gif")) { //$NON-NLS-1$
			@Override
			public void actionPerformed(ActionEvent arg0) {
				IWorkbenchWindow window = getActionBarConfigurer().getWindowConfigurer().getWindow();
				try {
					Wizard wizard = new ImportResourcesWizard(workspace.getProject(), window);
					WizardDialog dialog = new WizardDialog(window.getFrame(), GHMessages.GHTesterActionBarAdvisor_importResourcesTitle, wizard, "project.importresources.wizard"); //$NON-NLS-1$
					dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
					dialog.setSize(800, 540);
					dialog.setLocationRelativeTo(dialog.getOwner());
					dialog.setVisible(true);
				} catch (Exception ex) {
					GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(ex).parent(window.getFrame()));
				}
			}
		};
		projectMenu.add(this.exportResourcesAction); 
		projectMenu.add(this.importResourcesAction);
		// Sets the initial enablement from the current user's permissions; the listener registered
		// next keeps it current after later logon changes.
		setExportImportState();
		this.workspace.getProject().addProjectListener(this.importExportUpdater);
	}

	/**
	 * Order inside the submenu: manager, join, a separator, then pause.
	 */
	private MenuManager X_fillTestRunMenu() {
		MenuManager testRunMenu = new MenuManager(TestCycleManagerAction.DISPLAY_LABEL, TESTCYCLE_MENU_CS_ACCESSIBLE_NAME, GHMessages.TestCycleManagerAction_testCycle_mnemonic.charAt(0), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/TestRun.png"));
		testRunMenu.add(this.testRunManagerAction);
		testRunMenu.add(this.testRunJoinAction);
		testRunMenu.addSeparator();
		testRunMenu.add(this.testRunPauseAction);
		return testRunMenu;
	}

	/**
	 * Functions and the rules cache are always shown. Custom reports, external tools, archive
	 * policy and publishing appear only outside a container. The Git commands appear only if the
	 * project has a repository when this menu is built.
	 */
	private void X_fillToolsMenu(IMenuManager menuBar) {
		MenuManager toolsMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_tools, TOOLS_MENU_CS_ACCESSIBLE_NAME, GHMessages.GHTesterActionBarAdvisor_tools_mnemonic.charAt(0));
		menuBar.add(toolsMenu);

		toolsMenu.add(X_createFunctionsMenu());
		toolsMenu.addSeparator();
		toolsMenu.add(this.rulesCache);
		if(!Product.getProduct().startedFromContainer() ) {
			toolsMenu.addSeparator();
			toolsMenu.add(this.customReports);
		}
		if ( !Product.getProduct().startedFromContainer() ) {
			toolsMenu.addSeparator();
			toolsMenu.add(this.externalToolConfigAction);
		}

		if(!Product.getProduct().startedFromContainer() ) {
			toolsMenu.addSeparator();
			toolsMenu.add(this.suiteArchivePolicyAction);
			toolsMenu.add(this.urPublishingAction);
		}

		if (JGitProjectStatusUtil.hasRepository(this.workspace.getProject())) {
			toolsMenu.addSeparator();
			toolsMenu.add(this.eGitCheckoutCommandAction);
			toolsMenu.add(this.eGitPullCommandAction);
			toolsMenu.add(this.eGitCommitCommandAction);
		}

	}

	/**
	 * Unlike the top-level menus, this submenu is created without a mnemonic.
	 */
	private MenuManager X_createFunctionsMenu(){
		MenuManager functionsMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_functions, FUNCTIONS_MENU_CS_ACCESSIBLE_NAME);
		functionsMenu.add(this.reloadCustomFunctionsAction);
		functionsMenu.add(this.viewAllFunctions);
		return functionsMenu;
	}


	/**
	 * Adds the migration actions in the order the extension registry returned them.
	 */
	private MenuManager createMigrationMenu() {
        MenuManager migrationMenuManager = new MenuManager(GHMessages.GHTesterActionBarAdvisor_MigrateMenu, MIGRATION_MENU_CS_ACCESSIBLE_NAME);
        this.migrationMenuActions.forEach(migrationMenuAction -> migrationMenuManager.add(migrationMenuAction));
        return migrationMenuManager;
	}

	/**
	 * workspacePreferencesAction is the same instance that the Project menu shows.
	 */
	private void X_fillWindowMenu(IMenuManager menuBar) {
		MenuManager windowMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_window, WINDOW_MENU_CS_ACCESSIBLE_NAME, GHMessages.GHTesterActionBarAdvisor_window_mnemonic.charAt(0));
		menuBar.add(windowMenu);

		windowMenu.add(this.closeEditorAction);
		windowMenu.add(this.closeAllEditorsAction);
		windowMenu.addSeparator();
		windowMenu.add(ActionFactory.RESET_PERSPECTIVE.create(getActionBarConfigurer().getWindowConfigurer().getWindow()));
		windowMenu.addSeparator();
		windowMenu.add(this.workspacePreferencesAction);
	}

	/**
	 * Help contents, interactive guide, then About.
	 */
	private void X_fillHelpMenu(IMenuManager menuBar) {
		MenuManager helpMenu = new MenuManager(GHMessages.GHTesterActionBarAdvisor_help, HELP_MENU_CS_ACCESSIBLE_NAME, GHMessages.GHTesterActionBarAdvisor_help_mnemonic.charAt(0));
		menuBar.add(helpMenu);
		helpMenu.add(this.helpAction);
		helpMenu.add(this.guideAction);
		helpMenu.add(this.aboutAction);
		
	}


    /**
     * Binds keys with WHEN_IN_FOCUSED_WINDOW, so they fire wherever focus is inside the
     * component's window. Each run binding calls the shared action's runWithEvent, matching the
     * toolbar and menu behaviour.
     */
    public void addShortCutListenerToComponent( JComponent component) {
        ActionMap am = component.getActionMap();
        InputMap im = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        
    	im.put(this.runAction.getAccelerator(), "RUN");
		am.put("RUN", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				GHTesterActionBarAdvisor.this.runAction.runWithEvent(e);
			}
		});

        im.put(this.runEllipsisAction.getAccelerator(), "RUN ELLIPSIS");
		am.put("RUN ELLIPSIS", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				GHTesterActionBarAdvisor.this.runEllipsisAction.runWithEvent(e);
			}
		});

        im.put(this.reRunFailures.getAccelerator(), "RERUN");
		am.put("RERUN", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				GHTesterActionBarAdvisor.this.reRunFailures.runWithEvent(e);
			}
		});
		
		
		// Copy, cut and paste keys use the control mask from KeyUtils and are mapped to the
		// standard Swing TransferHandler actions.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyUtils.getPortableControlMask()), "COPY");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyUtils.getPortableControlMask()), "CUT");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlMask()), "PASTE");
		
		am.put("COPY", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				TransferHandler.getCopyAction().actionPerformed(e);
			}
		});

		am.put("CUT", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				TransferHandler.getCutAction().actionPerformed(e);
			}
		});
	
		am.put("PASTE", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				TransferHandler.getPasteAction().actionPerformed(e);
			}
		});
		
		
		// Ctrl+Tab is swallowed here
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyUtils.getPortableControlMask()), "WINDOW");
		// The bound action's body is empty, so Ctrl+Tab has no effect in this window.
		am.put("WINDOW", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {

            }
        });
        
        
        // The help key is registered on the same component as the other bindings.
        HelpGUIUtils.registerHelpKey(component);
    }
    
    /**
     * Walks up the parent chain until the model has an item for the node's ID. Example: C is
     * missing, its parent B is missing, B's parent A is present, so A's ID is returned; if the
     * chain runs out, or node is null to begin with, the result is null.
     */
    public static String getConcreteAncestor(IApplicationModel projectModel, IComponentNode node) {
    	while(node != null && projectModel.getItem(node.getID()) == null) {
    		node = node.getParent();
    	}
    	return node == null ? null : node.getID();
	}

    /**
     * Creates one provider per migration extension element from its providerClass attribute and
     * asks it for a menu action. On a CoreException the failure is logged, the remaining elements
     * are skipped, and the actions gathered so far are returned; no elements gives an empty list.
     */
    public List<IAction> getMigrationMenuActions(IWorkbenchWindow workbenchWindow, Project project) {

        IConfigurationElement[] elements = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.migrationActionProvider");
        List<IAction> migrationMenuActions = new ArrayList<>();
        try {
            for (IConfigurationElement e : elements) {
                final MigrationActionProvider migrationActionProvider = (MigrationActionProvider) e.createExecutableExtension("providerClass");
                migrationMenuActions.add(migrationActionProvider.getMenuAction(workbenchWindow, project));
            }
            return migrationMenuActions;
        } catch (CoreException e) {
            log.log(Level.SEVERE, "Could not load the Extension");
        }
        return migrationMenuActions;
        
    }

}

/*
 * Abstract Swing editor for a test definition that shows the test's steps as a tree, with action
 * editors either docked beside the tree in a split pane or opened on their own, as the workspace
 * preference decides. The constructor builds the tree, its controller and transfer handler, wires
 * mouse, key, selection and tree-model listeners, and subscribes to preference changes; dispose
 * unwinds these. The shared state is m_dockedSplitPane: while it is non-null the docked layout is
 * live, and applyEditorPanelPreference, getActionComponent and dispose create, reorient or drop
 * it. Any tree model change marks the editor dirty, and saving runs canSave and then doSave, which
 * pushes the properties, documentation and monitoring panels into the test. showEditor relies on
 * m_actionComp, which is set by getActionComponent, so getComponent must have run first.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.ui.EditorClosingListener;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.IEditorSite;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainer;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionEditorViewer;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestProperties;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.EditableResourceEditorInput;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.ActionEditorController;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.ActionEditorViewUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.CloseType;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.DockedViewHelper;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface.InputOutputInterfacePanel;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.guideaccessibles.OpenActionEditorReturnFeature;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageActionEditor;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessible;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibleFeature;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareAction;
import com.talnoro.interactiveguides.guideaccessibles.GuideAwareJPanel;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.lang.Visitor;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.BannerPanelAware;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IAdaptable;

/**
 * T is the concrete test definition type. As BannerPanelAware the host passes in its banner panel
 * through setBannerPanel, and as ActionDefinitionContainerEditor other code can open, find and
 * query action editors by action ID.
 */
@SuppressWarnings("serial")
public abstract class TestEditor<T extends TestDefinition> extends AbstractResourceViewer<T> implements BannerPanelAware, ActionDefinitionContainerEditor {

	/**
	 * Name of the child Config element under which saveState writes the divider location and from
	 * which restoreState and getPersistedDividerLocation read it.
	 */
	public static final String TEST_EDITOR_CONFIG = "testEditorConfig";

	/**
	 * Callback that notifyTestEditors applies to each open TestEditor in the active workbench
	 * page.
	 */
	public interface TestEditorAction {
		void performAction(TestEditor<?> testEditor);
	}

	/**
	 * Find action installed as the workbench FIND handler in init; its parent panel and search
	 * source are cleared whenever the docked editor is torn down.
	 */
	private final ShowFinderPanelAction m_showFinderPanelAction = new ShowFinderPanelAction();
	/**
	 * Node last selected through showEditor; getOldSelection drops it once the model no longer
	 * holds it.
	 */
	private TestNode m_oldSelection;
	private final TestTreeController m_controller;

    /**
     * Banner of the hosting editor part, set by setBannerPanel; the three default fields keep its
     * first icon, title and subtitle so X_updateBannerPanel() can restore them when the docked
     * editor is replaced or removed.
     */
    private BannerPanel           m_editorPartBannerPanel;
    private Icon                  m_editorPartBannerPanelDefaultIcon;
    private String                m_editorPartBannerPanelDefaultTitle;
    private String                m_editorPartBannerPanelDefaultSubTitle;
    /**
     * Documentation tab provider, created in the constructor, so doSave can call it without a null
     * check.
     */
    protected PageProvider        m_docs;
    /**
     * Component returned by the latest getActionComponent call; showEditor shows the wait cursor
     * on it.
     */
    private JComponent            m_actionComp;
    /**
     * Monitoring tab provider, created only in getComponent, which is why doSave checks it for
     * null.
     */
    private PageProvider          m_monitoring;

    /**
     * Created lazily by getInterfacePropertiesPanel and disposed in dispose only if it was ever
     * created.
     */
    private InputOutputInterfacePanel   m_propertiesPanel;

    /**
     * Opens, closes and tracks the action editors in both docked and separate mode.
     */
    private final ActionEditorController m_actionEditorController;
    private final TestProperties        m_props;
    /**
     * Non-null exactly while the docked layout is built; isActionEditorDocked reports this, not
     * the preference.
     */
    private DockedActionEditorSplitPane m_dockedSplitPane; //cannot be final as we call dispose and assign to null.
    /**
     * Shared with the controller and the split pane, and used by canSave and doSave to apply
     * docked changes.
     */
    private final DockedViewHelper m_dockedViewHelper = new DockedViewHelper(this);
    /**
     * Registered in the constructor and removed in dispose.
     */
    private final WorkspacePreferencesListener m_workspaceListener = new WorkspacePreferencesListener() {

		@Override
		public void preferencesChanged(final WorkspacePreferencesEvent event) {
			// Only a change to the actionEditor preference where old and new values differ leads
			// to reapplying the layout.
			if ("actionEditor".equals(event.getPreferenceName()) && event.getOldValue() != event.getNewValue()) {
				applyEditorPanelPreference();
			}
		}
	};
	/**
	 * Kept so that the tree-insert handler can pass it to added resources and dispose can release
	 * it directly.
	 */
	private final TestTree tree;
	private final TestEditorTreeSelectionListener m_treeSelectionListener;

    /**
     * The tree controller must exist before the transfer handler, which takes it. X_createActions
     * runs only after the tree and m_treeSelectionListener exist, because it attaches listeners to
     * both. The preference listener is registered last.
     */
    public TestEditor(final T test, final TestNode treeModel) {
		super(test);
		m_docs = DocumentationPanel.FACTORY.newInstance(this);
		m_actionEditorController = new ActionEditorController(this, m_dockedViewHelper);

        tree = new TestTree(treeModel, test.createTechnicalDescriptionGenerator(), test.getID());
        m_controller = new TestTreeController(tree);
        tree.setTransferHandler(new TestTreeTransferHandler(test.getProject(), test.getTagDataStore(), this, m_controller, test.getID()));

        m_treeSelectionListener = new TestEditorTreeSelectionListener(this);

		m_props = test.getTestProperties();
		X_createActions();

		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(m_workspaceListener);
	}

	public final TestTreeController getController() {
		return m_controller;
	}

	/**
	 * Walks the editors of the active page and casts each one to ResourceEditorPart; only viewers
	 * that are TestEditors receive the action.
	 */
	public static void notifyTestEditors(final TestEditorAction action) {
		final IWorkbenchPage workBenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		for (final IEditorPart editor : workBenchPage.getEditors()) {
			final ResourceViewer<?> resourceViewer = ((ResourceEditorPart) editor).getResourceViewer();
			if (resourceViewer instanceof TestEditor<?>) {
				action.performAction((TestEditor<?>) resourceViewer);
			}
		}
	}

	/**
	 * Steps in order: refuse while any action editor is dirty and let the controller switch once
	 * all are closed; return if the layout already matches; close open editors; then either
	 * reorient the split pane or tear it down and restore the banner; finally rebuild the viewer.
	 * When docking is switched on, m_dockedSplitPane is still null here, so the docked branch does
	 * nothing and the split pane is created lazily by X_getSplitPane.
	 */
	public void applyEditorPanelPreference() {
		if(!X_canCloseActionEditors()) {
			m_actionEditorController.switchWhenAllEditorsClosed();;
			return;
		}
		if (X_isPrefAlreadyApplied()) {
			return;
		}
		//when reversing pref if any real views are open fix them to the new empty area.
		//needs to be done before the new editor pane get se up.
		m_actionEditorController.closeEditors();

		if (TestEditorPreferencesAccessor.isActionEditorDocked()) {
			//docked: only the orientation may need updating
			if (m_dockedSplitPane != null) {
				m_dockedSplitPane.setOrientation(TestEditorPreferencesAccessor.getActionEditorPosition().getSplitPaneOrientation());
			}
		} else {
			//no longer docked: drop the split pane and restore the banner
			X_disposeDockedActionEditor();
			X_updateBannerPanel();
		}
		rebuildViewerComponent();
	}

	/**
	 * The tree view from the controller serves as the internal viewer component.
	 */
	@Override
	public JComponent getInternalViewerComponent(final Component parent) {
		return getController().getView();
	}

	/**
	 * Shows a message and returns false when any action editor has unsaved changes, so the layout
	 * is never switched under pending edits.
	 */
	private boolean X_canCloseActionEditors(){
		if(m_actionEditorController.hasDirtyEditors()){
			JOptionPane.showMessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), GHMessages.TestEditor_actionEditor);
			return false;
		}
		return true;
	}
	/**
	 * Example: the preference is docked, a split pane exists and its orientation equals the
	 * configured position's orientation, so this returns true and nothing is rebuilt. Undocked
	 * with no split pane also matches; every other combination needs work.
	 */
	private boolean X_isPrefAlreadyApplied(){
		//When true setup as they want
		if(TestEditorPreferencesAccessor.isActionEditorDocked() && m_dockedSplitPane != null && TestEditorPreferencesAccessor.getActionEditorPosition().getSplitPaneOrientation() == m_dockedSplitPane.getOrientation()){
			return true;
		}
		//When false setup has requested
		if(!TestEditorPreferencesAccessor.isActionEditorDocked() && m_dockedSplitPane == null){
			return true;
		}
		return false;
	}

	/**
	 * The panel is created and registered as resource changer "testInterfacePanelUpdated" only
	 * once, but its states are reloaded from m_props on every call, so a rebuilt tab shows the
	 * current properties.
	 */
	private InputOutputInterfacePanel getInterfacePropertiesPanel() {
		if (m_propertiesPanel == null) {
			m_propertiesPanel = new InputOutputInterfacePanel(getResource().getTagDataStore());
			this.registerResourceChanger("testInterfacePanelUpdated", m_propertiesPanel);
		}
		m_propertiesPanel.setStates(m_props);
		return m_propertiesPanel;
	}

	/**
	 * Docked: returns the split pane (creating it on first use) and opens the current selection
	 * without forcing, so a selected action without a viewer shows its html. Undocked: a fresh
	 * tree panel is built on every call.
	 */
	public JComponent getActionComponent() {
		if (TestEditorPreferencesAccessor.isActionEditorDocked()) {
			m_actionComp = X_getSplitPane();
			requestOpenSelection(false);
		} else {
			m_actionComp = X_getTestActionEditor();
		}
		return m_actionComp;
	}

	/**
	 * Built once, starting with the tree panel and the test's own welcome html. The stored divider
	 * location is applied before the divider listener is attached, so the initial placement
	 * happens without the listener.
	 */
	private JSplitPane X_getSplitPane() {
		if(m_dockedSplitPane == null){
			m_dockedSplitPane = new DockedActionEditorSplitPane(TestEditorPreferencesAccessor.getActionEditorPosition().getSplitPaneOrientation(), X_getTestActionEditor(), X_createHtmlPanel(null), this, m_dockedViewHelper);
			m_dockedSplitPane.setDividerLocation(m_dockedSplitPane.getSplitPaneDividerLocation());
			m_dockedSplitPane.addDividerListener();
		}
		return m_dockedSplitPane;
	}

	/**
	 * Shows the welcome html panel in the docked split pane if the docked editor can be closed.
	 */
	public void requestShowHtmlPanel(final String actionsHtmlFolderName, final boolean noPrompt) {
		if(X_canShowHtmlPanel(noPrompt)){
			X_showHtmlPanel(actionsHtmlFolderName);
		}
	}

	/**
	 * Returns false when undocked (no split pane) or when the docked editor cannot be closed; only
	 * then is the html panel kept out.
	 */
	private boolean X_canShowHtmlPanel(final boolean noPrompt) {
		if(m_dockedSplitPane == null) {
			return false;
		}
		if(!X_canCloseDockedEditor(noPrompt)) {
			//We must prompt to see if it can be applied before the new editor is added.
			return false;
		}
		return true;
	}

	/**
	 * Expects m_dockedSplitPane to be non-null. Returns true when nothing is docked, and otherwise
	 * only when the docked editor closed. noPrompt closes with CANCEL and
	 * otherwise with OK.
	 */
	private boolean X_canCloseDockedEditor(final boolean noPrompt) {
		//an empty docked area, or a docked editor that closes successfully, can be replaced
		if(m_dockedSplitPane.getActionEditor() == null || m_actionEditorController.closeEditor(m_dockedSplitPane.getActionEditor().getResource(),
				noPrompt ? CloseType.CANCEL :CloseType.OK)) {
			return true;
		}
		return false;
	}

	/**
	 * Restores the banner, adds the html panel on the editor's side, and puts the divider back at
	 * its captured location because adding a component can move it. The old editor is disposed
	 * only after its replacement is in place.
	 */
	private void X_showHtmlPanel(final String actionsHtmlFolderName) {
		if(m_dockedSplitPane == null) {
			return;
		}

		X_updateBannerPanel();

		final int dl = m_dockedSplitPane.getDividerLocation();
		m_dockedSplitPane.add(X_createHtmlPanel(actionsHtmlFolderName), TestEditorPreferencesAccessor.getActionEditorPosition().getSplitPaneAddLocation());
		m_dockedSplitPane.setDividerLocation(dl);

		m_dockedSplitPane.disposeCurrentEditor();
	}

	/**
	 * Loads welcome.html from the named folder under the plugin's resourceviewer html path, using
	 * the test's own folder when the name is null. On an IOException the failure is logged and the
	 * exception message becomes the panel text.
	 */
	private JPanel X_createHtmlPanel(String actionsHtmlFolderName) {
		final JPanel welcomePanel = new JPanel(new BorderLayout());
		final Color colour = new Color(236, 233, 216, 255);
		final JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane(null, colour, BorderFactory.createLineBorder(colour, 15));

		if (actionsHtmlFolderName == null) {
			actionsHtmlFolderName = getResource().getHtmlFolderName();
		}
		String html = null;
		try {
			html = StringUtils.stringFromFile("com.talnoro.ghTester", "html/com/talnoro/ghTester/gui/resourceviewer/" + actionsHtmlFolderName, "welcome.html", "UTF-8");
		} catch (final IOException e) {
			Logger.getLogger(TestEditor.class.getName()).log(Level.INFO, "Failed to get panel contents from file!", e);
			html = e.getMessage();
		}
		editorPane.setText(html);

		welcomePanel.add(new JScrollPane(editorPane), BorderLayout.CENTER);

		return welcomePanel;
	}

	/**
	 * Builds a new panel on each call, with the scrollable tree in the center and the toolbar at
	 * the top, and registers guide accessibles "steps", "toolbar" and "openselected".
	 */
	private JComponent X_getTestActionEditor() {
		final JComponent mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GuideAccessibles.setGuideAccessibleContainerName(mainPanel, "steps");

		final TestTree view = getController().getView();
		final GuideAwareJPanel tree = new GuideAwareJPanel(view) {
			@Override
			public void registerGuideAccessibles(final RegistrationContext context) {
				GuideAccessible openActionAccessible = new GuideAccessible(new GuideAwareAction() {
					@Override
					public void perform(final GuideContext context) {
						// Forced open of the selection; the guide then receives the ID of the
						// first selected node's resource, or no return value when nothing is
						// selected.
						requestOpenSelection(true);
						if (getController().getSelectedNodes().length != 0) {
							context.setReturnValue(getController().getSelectedNodes()[0].getResource().getID());
						}
					}
					@Override
					public boolean isEnabled() { return true; }
				});
				openActionAccessible.addFeature(GuideAccessibleFeature.RETURN, new OpenActionEditorReturnFeature(m_actionEditorController));
				context.register("openselected", openActionAccessible);
			}
		};
		final JScrollPane actionscroll = new JScrollPane(tree);
		// match the viewport background to the tree
		actionscroll.getViewport().setBackground(view.getBackground());
		mainPanel.add(actionscroll, BorderLayout.CENTER);

		final ToolBarPanel toolbarPanel = new ToolBarPanel(this);
		GuideAccessibles.setGuideAccessibleContainerName(toolbarPanel, "toolbar");
		GuideAccessibles.setGuideAccessible(toolbarPanel, "toolbar", new GuideAccessible(toolbarPanel));
		mainPanel.add(toolbarPanel, BorderLayout.NORTH);

		return mainPanel;
	}

	/**
	 * Subclasses may override this to return false; the base editor allows the action.
	 */
	protected boolean supportsEditTestDataWizardAction() {
		return true;
	}

	private void X_updateBannerPanel() {
		X_updateBannerPanel(m_editorPartBannerPanelDefaultIcon, m_editorPartBannerPanelDefaultTitle, m_editorPartBannerPanelDefaultSubTitle, m_editorPartBannerPanel);
	}

	/**
	 * Copies another panel's icon and titles onto the editor part banner; the helper does nothing
	 * when no banner has been set yet.
	 */
	@Override
	public void updateEditorPartBannerPanel(final BannerPanel from) {
		X_updateBannerPanel(from.getIcon(), from.getTitle(), from.getSubtitle(), m_editorPartBannerPanel);
	}

	private void X_updateBannerPanel(final Icon icon, final String title, final String subtitle, final BannerPanel bannerPanel) {
		if (bannerPanel != null) {
			bannerPanel.setIcon(icon);
			bannerPanel.setTitle(title);
			bannerPanel.setSubtitle(subtitle);
		}
	}

	/**
	 * CANCEL closes every action editor without saving. Nulling the split pane makes
	 * isActionEditorDocked return false from here on, and the find action is detached from the old
	 * panel.
	 */
	private void X_disposeDockedActionEditor() {
		//forces close no save and no undo of any editable actions.
		m_actionEditorController.closeEditors(CloseType.CANCEL);
		if (m_dockedSplitPane != null) {
			m_dockedSplitPane.dispose();
			m_dockedSplitPane = null;
		}
		m_showFinderPanelAction.setParentPanel(null);
		m_showFinderPanelAction.setSearchSource(null);
	}


	/**
	 * Double-click opens the selected nodes, a popup trigger shows the menu for the node under the
	 * pointer, Enter opens the selection, Delete deletes, Ctrl+Space shows the html panel,
	 * Ctrl+X/C/V go through the tree's action map, and every model change marks the editor dirty.
	 */
	private void X_createActions() {

		getController().getView().addMouseListener(new PopupAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				// Any throwable from opening is shown in an exception dialog parented to the
				// clicked component rather than leaving the mouse handler.
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					try {
						requestOpenAction(getController().getSelectedNodes());
					} catch (final Throwable t) {
						new GHExceptionDialog.Builder(t).parent(e.getComponent()).build();
					}
				} else {
					// Other clicks go to PopupAdapter's own handling.
					super.mouseClicked(e);
				}
			}

			@Override
			protected void popupPressed(final MouseEvent e) {
				final TestTree view = getController().getView();
				// The selection is adjusted for the click before the menu is built, so the menu
				// works on the updated selection.
				fixSelection(e, view);

				TestNode leadSelectedTreeNode = null;
				// A click on empty space gives a null path, and createPopupMenu then receives a
				// null node and builds the ordinary step menu.
				final TreePath path = view.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					leadSelectedTreeNode = (TestNode) path.getLastPathComponent();
				}

				final JPopupMenu menu = createPopupMenu(leadSelectedTreeNode, e);
				if (menu != null) {
					menu.show(view, e.getX(), e.getY());
				}
			}
		});

		getController().getView().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter is ignored while a tree cell is being edited, so it is left to the cell
				// editor.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && !getController().getView().isEditing()) {
					requestOpenSelection(true);
					e.consume();

				} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					// A new DeleteAction is built on each key press, so its enabled state is
					// checked at that moment; the key is consumed even when nothing is deleted.
					final DeleteAction deleteAction = new DeleteAction(TestEditor.this);
					if (deleteAction.isEnabled()) {
						deleteAction.delete();
					}
					e.consume();
				} else if (KeyUtils.isPortableControlDown(e) && e.getKeyCode() == KeyEvent.VK_SPACE) {
					// noPrompt is false, so a docked editor is closed with OK before the html
					// panel replaces it.
					requestShowHtmlPanel(null, false);
				}
			}
		});

		// action to cut a line from the tree
		getController().getView().getActionMap().put(CutAction.ACTION_NAME, new CutAction(this, true));  // CUT performed from via key stroke, not the menu
		getController().getView().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyUtils.getPortableControlMask()), CutAction.ACTION_NAME);

		// action to copy a line from the tree
		getController().getView().getActionMap().put(CopyAction.ACTION_NAME, new CopyAction(this, true));
		getController().getView().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyUtils.getPortableControlMask()), CopyAction.ACTION_NAME);

		// action to paste a line
		getController().getView().getActionMap().put(PasteAction.ACTION_NAME, new PasteAction(this, true));
		getController().getView().getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlMask()), PasteAction.ACTION_NAME);

		// and add a selection change listener to show the action editor panel
		// if a single item is selected
		getController().getView().addTreeSelectionListener(m_treeSelectionListener);

		// fire dirty if the tree is changed
		getController().addTreeModelListener(new TreeModelListener() {
			@Override
			public void treeNodesChanged(final TreeModelEvent e) {
				fireDirty();
			}
			@Override
			public void treeNodesInserted(final TreeModelEvent e) {
				// getChildren may be null. Inserted TestNodes are told they now belong to this
				// tree before dirty is fired.
				final Object[] children = e.getChildren();
				if (children != null) {
					// need to notify the edited items that they are on a tree
					for (final Object child : children) {
						if (child instanceof TestNode) {
							((TestNode) child).getResource().onAddedToTree(tree);
						}
					}
				}
				fireDirty();
			}
			@Override
			public void treeNodesRemoved(final TreeModelEvent e) {  //  e.getTreePath() is the ancestor of the removed nodes
				// Only when the event comes from a TestTreeModel, the editor of each removed node
				// is closed with CANCEL, so no editor stays open for an action no longer in the
				// test.
				fireDirty();

				if(e.getSource() instanceof TestTreeModel){
					for (final Object nodeObj: e.getChildren()){
						final TestNode node = (TestNode) nodeObj;
						final EditableResource resource = node.getResource();
						m_actionEditorController.closeEditor(resource, CloseType.CANCEL);
					}
				}
			}
			@Override
			public void treeStructureChanged(final TreeModelEvent e) {
				fireDirty();
			}
		});
	}

	/**
	 * Cases: docked with several nodes selected opens nothing; docked with none shows the test's
	 * html; docked with one node that has no viewer and no force shows that action's html;
	 * otherwise docked or forced opens. Example: undocked, Enter (force true) on one node calls
	 * requestOpenAction(node); undocked double-click without force does nothing here.
	 */
	public void requestOpenSelection(final boolean force) {
		final TestNode[] selectedNodes = getController().getSelectedNodes();
		TestNode selectedNode = null;

		// multiple selection while docked opens nothing
		if(selectedNodes.length > 1 && isActionEditorDocked()){
			return;
		}

		if(selectedNodes.length == 1) {
			selectedNode = selectedNodes[0];
		}

		// docked: open the editor if the action has one, otherwise show its html panel
		// not docked: open the editor only when explicitly forced
		if(isActionEditorDocked() && selectedNode == null){
			requestShowHtmlPanel(null, false);
		} else if(isActionEditorDocked() && !selectedNode.getResource().hasResourceViewer() && force == false){
			requestShowHtmlPanel(selectedNode.getResource().getHtmlFolderName(), false);
		} else if(isActionEditorDocked() || force){
			requestOpenAction(selectedNode);
		}
	}

	/**
	 * When docked, all open editors are closed first and nothing opens if any refuses. Then each
	 * non-null node whose resource has a viewer is opened through showEditor, and nodes without
	 * one are skipped.
	 */
	protected void requestOpenAction(final TestNode... nodes) {
		if(isActionEditorDocked() && !m_actionEditorController.closeEditors()) {
			//no op for the not docked as the individual editor prompt within showEditor.
			return;
		}
		for (final TestNode node : nodes) {
			if(node != null && node.getResource().hasResourceViewer() ) {
				showEditor(node.getResource().getID(), null);
			}
		}
	}

	/**
	 * The root gets the root menu only when the controller allows renaming and otherwise no menu
	 * at all; every other node, including null, gets the step menu.
	 */
	protected JPopupMenu createPopupMenu(final TestNode testNode, final MouseEvent e) {
		if (testNode == getController().getModel().getRoot()) {
			if (getController().canRename()) {
				final ActionTreePopupBuilder builder = new DefaultActionTreePopupBuilder(this, testNode, e);
				final ActionTreePopupDirector director = new ActionTreeRootPopupDirector();
				director.buildPopupMenu(builder);
				return builder.getPopupMenu();
			} else {
				return null;
			}
		}
		final ActionTreePopupBuilder builder = new DefaultActionTreePopupBuilder(this, testNode, e);
		final ActionTreePopupDirector director = new TestTreePopupDirector();
		director.buildPopupMenu(builder);
		return builder.getPopupMenu();
	}

	/**
	 * Saves the live divider location when docked, otherwise the persisted one (default 300), so
	 * an undocked editor keeps the earlier position for later.
	 */
	@Override
	public void saveState(final Config config) {
		int dl;
		if(m_dockedSplitPane != null) {
			dl = m_dockedSplitPane.getDividerLocation();
		} else {
			dl = getPersistedDividerLocation();
		}
		Config testEditorConfig = config.createNew(TEST_EDITOR_CONFIG);
		testEditorConfig.set("splitPaneDividerLocation", Integer.toString(dl));
		config.addChild(testEditorConfig);
	}

	/**
	 * Reads the editor part's persisted XML keyed by the editor descriptor ID. Example: a stored
	 * "450" returns 450, while "abc" throws NumberFormatException, which is caught and yields 300.
	 * The site not being an IEditorSite or the child being absent also gives 300, and the stream
	 * is closed in every case.
	 */
	public int getPersistedDividerLocation(){
		final IWorkbenchPersistanceManager persistanceManager = PlatformUI.getWorkbench().getPersistanceManager();
		SimpleXMLConfig xmlConfig = new SimpleXMLConfig();
		InputStream is = null;
		try{
			if(getSite() instanceof IEditorSite) {
				IEditorSite editorSite = (IEditorSite)getSite();
				String editorId = editorSite.getEditorDescriptor().getId();
				if(persistanceManager != null && persistanceManager.dataExists(editorId)){
					is = persistanceManager.getInputStream(editorId);
					xmlConfig.load(is);
				}
				Config testEditorConfig = xmlConfig.getChild(TEST_EDITOR_CONFIG);
				if(testEditorConfig != null){
					return Integer.parseInt(testEditorConfig.getString("splitPaneDividerLocation", Integer.toString(300)));
				}
			}
		} catch(Exception e){
			//fall back to the default location
		} finally{
			StreamUtils.closeQuietly(is);
		}
		return 300;
	}

	@Override
	public void restoreState(final Config config) {
		// Applied only while the docked split pane exists; the value is parsed without a default.
		Config config2 = config.getChild(TEST_EDITOR_CONFIG);
		if(config2 != null && m_dockedSplitPane != null) {
			m_dockedSplitPane.setDividerLocation(Integer.parseInt(config2.getString("splitPaneDividerLocation")));
		}
	}

	@Override
	public void init(final IAdaptable input, final IWorkbenchPartSite site) {
		// After the base init, the tree becomes the site's selection provider, the find action
		// handles FIND, and closing the editor part first closes every action editor.
		super.init(input, site);
		site.setSelectionProvider(new TestTreeSelectionProvider(this));

		// initial actions with short cut keys within an eclipse host
		site.getActionBars().setGlobalActionHandler(ActionFactory.FIND.getId(), new AbstractActionIActionAdapter(m_showFinderPanelAction));

		addEditorClosingListener(new EditorClosingListener() {
			@Override
			public void editorClosing() {
				m_actionEditorController.closeEditors();
			}
		}, input);
	}

	@Override
	public void dispose() {
		// Docked state is serialised before X_disposeDockedActionEditor nulls the split pane; the
		// preference listener, tree and controller are then released before the base dispose.
		ActionEditorViewUtils.serialiseDockedEditorState(this);
		X_disposeDockedActionEditor();
		if(m_propertiesPanel != null){
			m_propertiesPanel.dispose();
		}

		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(m_workspaceListener);

		tree.dispose();
		m_controller.dispose();

		super.dispose();
	}

	//lets save handling account for changes made in the docked action editor
	@Override
	public boolean canSave(){
		// Stops any edit in progress in the docked editor so its pending value counts in the
		// checks below.
		if(getDockedActionEditor() != null) {
			getDockedActionEditor().stopEditing();
		}

		// The helper chooses which of the two callbacks decides. In the manual case: APPLY or
		// APPLY_AND_RELOAD defers to the docked editor's canSave; with no docked editor it falls
		// through to DISCARD, which reopens the docked editor and allows the save; CANCEL blocks
		// it; any other choice allows it.
		return m_dockedViewHelper.handlePreferenceDelegator(new ApplyChangesStrategy() {

			@Override
			public boolean onApplyAuto() {
				final ActionEditor<?> auto = getDockedActionEditor();
				if (auto != null) {
					return auto.canSave();
				}
				return true;
			}

			@Override
			public boolean onApplyNonAuto() {
				final CommonUserOption userResponse = m_dockedViewHelper.getUserResponse();
				switch (userResponse) {
				case APPLY_AND_RELOAD:
				case APPLY:
					final ActionEditor<?> manual = getDockedActionEditor();
					if (manual != null) {
						return manual.canSave();
					}
					// falls through
				case DISCARD:
					m_dockedSplitPane.reopenEditor();
					break;
				case CANCEL:
					return false;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void doSave() {
		// The base save runs first, then the properties panel writes into m_props, the
		// documentation and monitoring pages apply their changes, and finally the docked view
		// helper applies docked edits and updates the tree.
		super.doSave();

		//push the panel values into the test properties
		if (m_propertiesPanel != null) {
			m_propertiesPanel.applyChanges(m_props);
		}
		m_docs.applyChanges();
		if (m_monitoring != null) {
			m_monitoring.applyChanges();
		}

		m_dockedViewHelper.applyChangesAndUpdateTree(getController());
	}

	@Override
	public JComponent getComponent(final Component parent) {
		// Tabs are added in the order steps, monitoring, properties, documentation. A new
		// monitoring provider is created on each call, and the guide accessibles find each tab by
		// its title.
		final JTabbedPane tabs = new JTabbedPane();

		final JComponent testScript = getActionComponent();
		final JScrollPane properties = new JScrollPane(getInterfacePropertiesPanel());
		properties.setBorder(null);
		final JComponent documentation = m_docs.getComponent();

		tabs.addTab(GHMessages.TestEditor_step, testScript);

		m_monitoring = TestMonitoringPageProviderFactory.getInstance().newInstance(this);
		final JComponent monitoring = m_monitoring.getComponent();

		tabs.addTab(m_monitoring.getName(), monitoring);

		tabs.addTab(GHMessages.TestEditor_prop, properties);

		tabs.addTab(m_docs.getName(), documentation);
		return new GuideAwareJPanel(tabs) {
			@Override
			public void registerGuideAccessibles(final RegistrationContext context) {
				context.register("stepstab", new GuideAccessible(tabs, tabs.indexOfTab(GHMessages.TestEditor_step)));
				context.register("monitoringtab", new GuideAccessible(tabs, tabs.indexOfTab(m_monitoring.getName())));
				context.register("monitoring", new GuideAccessible(monitoring));
				context.register("propertiestab", new GuideAccessible(tabs, tabs.indexOfTab(GHMessages.TestEditor_prop)));
				context.register("documentationtab", new GuideAccessible(tabs, tabs.indexOfTab(m_docs.getName())));
				context.register("steps", new GuideAccessible(testScript));
				context.register("properties", new GuideAccessible(properties));
				context.register("documentation", new GuideAccessible(documentation));
			}
		};
	}

	/** {@inheritDoc} */
    @Override
    public void setBannerPanel( final BannerPanel bannerPanel ) {
        // bannerPanel must be non-null; its current values become the defaults that
        // X_updateBannerPanel() restores.
        m_editorPartBannerPanel = bannerPanel;
        m_editorPartBannerPanelDefaultIcon = bannerPanel.getIcon();
        m_editorPartBannerPanelDefaultTitle = bannerPanel.getTitle();
        m_editorPartBannerPanelDefaultSubTitle = bannerPanel.getSubtitle();
    }

	public TestNode getOldSelection() {
		// Check that it is in the tree:
		boolean clear = false;
		if (m_oldSelection != null) {
			try {
				// getPath throwing IllegalStateException is taken to mean the node has left the
				// model, so the remembered selection is cleared and null returned.
				m_controller.getModel().getPath(m_oldSelection);
			} catch (final IllegalStateException e) {
				clear = true;
			}
		}
		if (clear) {
			m_oldSelection = null;
		}
		return m_oldSelection;
	}

	public DockedActionEditorSplitPane getDockedActionEditorSplitPane() {
		return m_dockedSplitPane;
	}

	public ActionEditor<?> getDockedActionEditor() {
		if (m_dockedSplitPane != null) {
			return m_dockedSplitPane.getActionEditor();
		}
		return null;
	}

	/**
	 * Returns whether this test editor is docked. For example if a test editor is open and, due to preferences changing,
	 * the test editor <i>used</i> to be docked but the preference has changed - this still returns true as the docked
	 * action editor split is still being displayed. The current docked preference has not been applied to the test
	 * editor yet.
	 */
	public boolean isActionEditorDocked(){
		if(m_dockedSplitPane != null){
			return true;
		}
		return false;
	}

	public EditState getEditState() {
		// Reads isDirty at the moment of each query rather than keeping a snapshot.
		return new EditState() {
			@Override
			public boolean isResourceModified() {
				return isDirty();
			}
		};
	}

	@Override
	public void showEditor(final String actionID) {
		showEditor(actionID, null);
	}

	@Override
	public void showEditor(final String actionId, final Object internalPath) {
		final TestDefinition test = (TestDefinition)getResource();
        // An unknown ID gives a null node and only toggles the cursor. The root is selected but
        // gets no editor; any other node is selected and then loaded with internalPath. The
        // finally block restores the default cursor even after the early returns.
        final TestNode testNode = test.getTestNodeFromID(actionId);

        try {
        	m_actionComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	if(testNode == null) {
        		return;
        	}
        	X_expandAndSelect(testNode);

        	if(testNode == getController().getModel().getRoot()) {
        		return;
        	}
        	m_actionEditorController.loadEditor(testNode.getResource(), internalPath);
        } finally{
        	m_actionComp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
	}


	@Override
	public boolean isEditorOpen(final ActionDefinition action){
		return m_actionEditorController.hasActiveEditor(action);
	}

	/**
	 * @param id - the id of the action that has the open editor.
	 * @return the open action editor for the action with the given id, or null if there is none.
	 */
	@Override
	public ActionEditor<?> getOpenEditor(final String id) {
		// Visits every open ActionEditor; when several share the ID the last one visited wins, and
		// null is returned when none matches.
		GetEditorVisitor visitor = new GetEditorVisitor(id);
		visitOpenEditors(ActionEditor.class, visitor);
		return visitor.getEditor();
	}
	/**
	 * Visitor that remembers an ActionEditor whose resource ID equals the requested one.
	 */
	private static class GetEditorVisitor implements Visitor<ActionEditor> {

		private final String id;
		private ActionEditor<?> editor = null;

		public GetEditorVisitor(String id){
			this.id = id;
		}

		@Override
		public void visit(ActionEditor visited) {
			if(visited.getResource().getID().equals(id)){
				this.editor = visited;
			}
		}

		public ActionEditor<?> getEditor() {
			return editor;
		}
	}

	private void X_expandAndSelect(final TestNode testNode) {
		// Remembering the node lets getOldSelection return it until it leaves the model.
		m_oldSelection = testNode;
		getController().setSelection(testNode, false);
	}

	/**
	 * @return the ids for open editors registered.
	 * @see ActionEditorController#getActiveEditorIds()
	 */
	public Collection<String> getActiveViewIds() {
		return m_actionEditorController.getActiveEditorIds();
	}

	public boolean closeView(final EditableResource resource, final CloseType type) {
		return m_actionEditorController.closeEditor(resource, type);
	}

	public void updateDockedEditorsMessageExpansionLevel() {
		// Checks the preference rather than the split pane; each open message editor's tree is
		// collapsed and then expanded from its root to the configured depth.
		if (!TestEditorPreferencesAccessor.isActionEditorDocked()) {
			return;
		}

		//re-apply the expansion level to every open message editor
		m_actionEditorController.visitOpenEditors(MessageActionEditorViewer.class, new Visitor<MessageActionEditorViewer>() {
			@Override
			public void visit(final MessageActionEditorViewer visitable) {
				// Read again for each editor with a default of "6"; "*", "0" or another non-numeric
				// value means unlimited.
				final int messageExpansionLevel = WorkspaceSettings.getInstance().getMaxDepth();
				final MessageActionEditor mae = visitable.getActionEditor();
				final JTree jtree = mae.getMessageEditorPanel().getTree().getTree();
				GeneralGUIUtils.collapseAllNodes(jtree);
				GeneralGUIUtils.expandToDepth(jtree, new TreePath(mae.getMessageModel().getRoot()), messageExpansionLevel);
			}
		});
	}

	/**
	 * Convenience method using the ActionEditorController to visit open editors of a type.
	 * @param type - the type of ActionEditor to visit.
	 * @see ActionEditorController#visitOpenEditors(Class, Visitor)
	 */
	public <C extends ActionEditor<?>> void visitOpenEditors(final Class<C> type, final Visitor<? super C> visitor){
		m_actionEditorController.visitOpenEditors( type, visitor);
	}

	@Override
	public void reload(final T testDefinition) {
		// A null definition is ignored. The docked action's ID is taken before this editor closes;
		// on the dispatch thread the part is closed without saving and, only if that succeeds,
		// reopened on the new definition with the same action shown. The call waits for that to
		// finish.
		if(testDefinition != null){
			final IWorkbenchPage page = getSite().getPage();
			final String actionId = X_getIdOfActionInDockedEditor(this);

			GeneralGUIUtils.executeInDispatchThreadAndWait(new Runnable() {
				@Override
				public void run() {
					if (page.closeEditor(page.findEditor(new EditableResourceEditorInput(getResource())), false)) {
						final IEditorPart editorPart = page.openEditor(new EditableResourceEditorInput(testDefinition), testDefinition.getType());
						if(actionId != null) {
							Object resourceViewer = ((ResourceEditorPart) editorPart).getResourceViewer();
							((ActionDefinitionContainerEditor)resourceViewer).showEditor(actionId);
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when nothing is docked; otherwise the docked editor's resource is cast to
	 * ActionDefinition for its ID.
	 */
	private static String X_getIdOfActionInDockedEditor(final TestEditor<?> testEditor) {
		final ActionEditor<?> actionEditor = testEditor.getDockedActionEditor();
		if(actionEditor != null){
			return ((ActionDefinition)actionEditor.getResource()).getID();
		}
		return null;
	}

	public ShowFinderPanelAction getFinderPanelAction() {
		return m_showFinderPanelAction;
	}

	/**
	 * Supplied by each concrete test editor.
	 */
	public abstract ActionDefinitionContainer getActionDefinitionRegistryType();

	public void addTreeSelectionListener(final TreeSelectionListener listener) {
		getController().getView().addTreeSelectionListener(listener);
	}

	/**
	 * Passed to the selection listener to turn on or off whether selection changes open action
	 * editors.
	 */
	public void setOpenSelectionChanges(final boolean openSelectionChanges) {
		m_treeSelectionListener.setOpenSelectionChanges(openSelectionChanges);
	}

}

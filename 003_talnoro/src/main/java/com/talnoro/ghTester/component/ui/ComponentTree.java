/*
 * A Swing JTree that shows a project's component hierarchy through a chain of filter models, and
 * routes keyboard, mouse, drag-and-drop and popup-menu input to a pluggable input strategy. The
 * constructor wraps the supplied model in a VirtualFolderFilterModel and then a
 * DotPrefixFilterModel, installs the result, and listens for later "model" property changes. On
 * each such change it moves the expand-and-select listener to the new model and re-applies the
 * stored UI state. Per-node decisions are made by whatever IComponentTreeInputStrategy is current
 * when the event arrives, so a later setInputStrategy call takes effect at once. saveState and
 * restoreState keep the link-with-editor flag, filter and search settings in Config children, and
 * dispose removes the listeners and filters registered here.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater;
import com.talnoro.ghTester.applicationmodel.ui.NullApplicationModelUIStateUpdater;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.IComponentTreeModelEventFilter;
import com.talnoro.ghTester.component.model.filters.DotPrefixFilterModel;
import com.talnoro.ghTester.component.model.filters.UserFilterUtils;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContextListener;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchFilterUtils;
import com.talnoro.ghTester.search.ui.SearchResourceProperties;
import com.talnoro.lang.Provider;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 *  A standard tree displaying a hierarchical model of components.
 *
 */
public class ComponentTree extends JTree {
    public static final String	TREE = "componenttree";
    public static final String	USERFILTER_CHANGED = "userfilterchanged";
    /**
     * Property name fired by setLinkWithEditorOn, so listeners can follow the link-with-editor
     * toggle.
     */
    public static final String IS_LINK_WITH_EDITOR_ON_FIELD_NAME	= "linkWithEditorOn";


    /**
     * Names of the child Config nodes written by saveState and read back by restoreState; the two
     * methods must use the same keys.
     */
    private static final String FILTER = "filter";
    private static final String SEARCH = "search";


    /**
     * Action-map key for the Enter binding installed by registerEnterToOpenResource.
     */
    private static final String	OPEN_ACTION_ID = "com.talnoro.componentTree.open";
    private static final String	LINK_WITH_EDITOR_STATE = "linkWithEditorState";

    /**
     * The DotPrefixFilterModel installed at construction and returned by getUnfilteredModel;
     * getModel instead returns whatever model is currently set on the tree, which can differ after
     * a later setModel call.
     */
    private final 		ComponentTreeModel m_model;
    private final IWorkbenchPage						m_workbenchPage;
    /**
     * Never null: without a state model it is a Null updater, so isUpdating and stopUpdating can
     * be called without checks.
     */
    private final 		ApplicationModelUIStateUpdater m_stateController;
    private final 		ISelectionProvider m_selectionProvider;
    private IComponentTreeInputStrategy					m_inputStrategy	= new DefaultComponentTreeInputStrategy();
    private boolean										m_linkWithEditorOn	= false;
    private FilterProperties							m_filterProps;
    private SearchResourceProperties					m_searchProps	= new SearchResourceProperties();
    private final Project								m_project;
    private final WorkspaceTaskContext						m_context;
    /**
     * Id that setSelectedNode could not find yet; when a node with this id is inserted, the
     * insertion listener selects it. Null means nothing is pending.
     */
    private volatile String								m_selectWhenAdded;

    private boolean										m_hiddenTypesVisible	= false;

    private final ExpandAndSelectComponentModelListener m_expandAndSelectComponentModelListener = new ExpandAndSelectComponentModelListener();

    /**
     * Inner model of the filter chain, kept so dispose can release it.
     */
    private VirtualFolderFilterModel m_disposeModel;
	/**
	 * View activated again after each mouse click; while it is null no view is activated.
	 */
	private String m_containerViewFrameID;

	private final WorkspaceTaskContextListener m_workspaceTaskContextListener;

    public ComponentTree(IWorkbenchPage workbenchPage, WorkspaceTaskContext context, Project project,
    					 ComponentTreeModel model,ApplicationModelUIStateModel stateModel,
                         List<String> leafTypes, TreeCellRenderer renderer ) {

        // Starts with no model, so JTree does not build its default sample model; the real
        // filtered model is set below once it exists.
        super((TreeModel) null);

        if(project==null){
            throw new IllegalArgumentException("Project can not be null");
        }

        m_workbenchPage = workbenchPage;
        m_context = context;
        m_project = project;

        m_stateController = 	stateModel == null ? new NullApplicationModelUIStateUpdater() :
        						new ComponentTreeUIStateModelUpdater(this, stateModel);

        // Chain of models: the caller's model, then virtual-folder filtering, then dot-prefix
        // filtering on top.
        m_disposeModel = new VirtualFolderFilterModel(
        		ComponentTreeUtils.getEditableResourceResolver(project),
        		ComponentTree.this, model,leafTypes);
        m_model = new DotPrefixFilterModel(m_disposeModel);

        // This first setModel runs before the "model" listener below is registered, so
        // X_addListeners attaches the expand-and-select listener to this model itself.
        setModel(m_model);

        this.m_selectionProvider = new ComponentTreeSelectionProvider(this);

        // The task-context filter listener exists only with a context; dispose removes it under
        // the same check.
        if(m_context != null){
            m_workspaceTaskContextListener = new ComponentTreeWorkspaceContextFilterListener(this);
            m_context.addWorkspaceTaskContextListener(m_workspaceTaskContextListener);
        } else {
        	m_workspaceTaskContextListener = null;
        }

        // On a model swap, the expand-and-select listener moves from the old model to the new one.
        // The state updater is paused while the tree is initialised from the stored state model,
        // and restarted only if it had been running, so its running state is the same afterwards.
        addPropertyChangeListener("model", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getOldValue() instanceof ComponentTreeModel) {
                    ((ComponentTreeModel) evt.getOldValue()).removeComponentModelListener(m_expandAndSelectComponentModelListener);
                }
                if (evt.getNewValue() instanceof ComponentTreeModel) {
                    ((ComponentTreeModel) evt.getNewValue()).addComponentModelListener(m_expandAndSelectComponentModelListener);
                }
                boolean isUpdating = m_stateController.isUpdating();
                if(isUpdating){
                    m_stateController.stopUpdating();
                }
                try{
                    ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(ComponentTree.this,getTreeStateModel());
                }finally{
                    if(isUpdating){
                        m_stateController.startUpdating();
                    }
                }
            }
        });

        // No click count matches -1, so mouse clicks never expand or collapse nodes; double-clicks
        // go to the strategy's action in the mouse listener instead.
        setToggleClickCount(-1);

        setCellRenderer(renderer);

        // The handler gets a Provider rather than the strategy itself, so each transfer uses the
        // strategy that is current at that moment.
        setTransferHandler(new ComponentTreeTransferHandler(ComponentTreeUtils.getIFileResolver(project), new Provider<IComponentTreeInputStrategy>() {

            @Override
            public IComponentTreeInputStrategy get() {
                return getInputStrategy();
            }
        }));
        setDragEnabled(true);
        // DropMode.ON makes drops land on existing nodes, not in the gaps between rows.
        setDropMode(DropMode.ON);

        X_installMappings();
        X_addListeners();
    }

    public IWorkbenchPage getWorkBenchPage(){
    	return m_workbenchPage;
    }

    public IWorkbenchWindow getWorkbenchWindow(){
    	return getWorkBenchPage().getWorkbenchWindow();
    }

    public ISelectionProvider getSelectionProvider(){
        return m_selectionProvider;
    }

    public ApplicationModelUIStateUpdater getStateModelUpdater(){
        return this.m_stateController;
    }

    public ApplicationModelUIStateModel getTreeStateModel(){
        // Returns null when the tree was built without a state model.
        if(m_stateController instanceof ComponentTreeUIStateModelUpdater){
            return ((ComponentTreeUIStateModelUpdater)m_stateController).getModel();
        } else {
            return null;
        }
    }

    /**
     * Returns the model for the tree, filtered by the current filtering criteria.
     */
    @Override
	public final ComponentTreeModel getModel() {
        // Assumes every model set on the tree is a ComponentTreeModel; any other model makes this
        // cast fail.
        return (ComponentTreeModel) super.getModel();
    }

    public final ComponentTreeModel getUnfilteredModel(){
        return m_model;
    }

    public IComponentTreeInputStrategy getInputStrategy() {
        return m_inputStrategy;
    }

    public void setInputStrategy(IComponentTreeInputStrategy inputStrategy) {
        // Passing null restores the default strategy, so m_inputStrategy is never null.
        if (inputStrategy == null) {
            inputStrategy = new DefaultComponentTreeInputStrategy();
        }
        this.m_inputStrategy = inputStrategy;
    }

    private final IAction X_createDoubleClickAction(final IComponentTreeInputStrategy strategy) {

        // Uses the strategy's override action when it has one, otherwise the shared "OPEN" action
        // for this tree.
        if (strategy.getOverideDoubleClickAction() != null) {
            return strategy.getOverideDoubleClickAction();
        } else {
           return CommonActionFactory.getInstance().createAction("OPEN", this);
        }
    }

    public void setLinkWithEditorOn(boolean isLinkWithEditorOn) {
        boolean oldValue = this.m_linkWithEditorOn;
        this.m_linkWithEditorOn = isLinkWithEditorOn;
        // Listeners are notified only when the value really changes, since equal old and new
        // values fire no event.
        firePropertyChange(IS_LINK_WITH_EDITOR_ON_FIELD_NAME, oldValue, this.m_linkWithEditorOn);
    }

    private List<IComponentNode> getSelectedNodes() {
    	return ComponentTreeUtils.convertPathToNode(getSelectionPaths());
    }

    @Deprecated
    public List<IComponentNode> getLeadSelectionNodes() {
    	return ComponentTreeUtils.convertPathToNode(GeneralGUIUtils.getLeadSelectionPaths(this));
    }


    /**
     * Looks the id up among visible nodes of the current model. If found, it selects the node's
     * path (scrolling to it when asked) and clears any pending id. If not, the id is kept so the
     * insertion listener can select it later. Example: setSelectedNode("x", false) before "x" is
     * loaded stores "x"; inserting a node with id "x" then calls setSelectedNode("x", true), which
     * selects and scrolls.
     */
    public void setSelectedNode(String id, boolean ensureVisible) {

        ComponentTreeModel currentModel = getModel();

        IComponentNode node = currentModel.getVisibleNode(id);

        if (node != null) {
            TreePath path = currentModel.getPath(node);
            if(path!=null){
                setSelectionPath(path);

                if (ensureVisible) {
                    scrollPathToVisible(path);
                }
            }
            // The pending id is cleared even when the node has no path in the model, so it is not
            // retried.
            m_selectWhenAdded = null;
        }else{
            m_selectWhenAdded=id;
        }
    }

    public void registerEnterToOpenResource() {

        // Enter creates a fresh "OPEN" action on each press, so it always acts on the selection at
        // that moment.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), OPEN_ACTION_ID);

        getActionMap().put(OPEN_ACTION_ID, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CommonActionFactory.getInstance().createAction("OPEN", ComponentTree.this).run();
            }
        });
    }

    public void dispose() {
        // Removes the listener from the current model, which is the model it was moved to by the
        // "model" listener.
        getModel().removeComponentModelListener(m_expandAndSelectComponentModelListener);
        SearchFilterUtils.removeSearchFilter(this);
        UserFilterUtils.removeUserFilter(this);
        m_disposeModel.dispose();

        // Stops the state updater so it no longer follows this tree after disposal.
        if(m_stateController.isUpdating()){
            m_stateController.stopUpdating();
        }

        if(m_context != null){
            m_context.removeWorkspaceTaskContextListener(m_workspaceTaskContextListener);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // State management methods
    //

    public void saveState( Config config ) {
        config.set(LINK_WITH_EDITOR_STATE, m_linkWithEditorOn);

        // A filter child is written only when filter properties exist, which needs a task context
        // or an earlier setFilterProperties call.
        if (getFilterProperties() != null) {
            Config filterConfig = config.createNew( FILTER );
            getFilterProperties().saveState( filterConfig );
            config.addChild( filterConfig );
        }


        // Search settings are always saved, because m_searchProps is never null.
        Config searchConfig = config.createNew( SEARCH );
        m_searchProps.saveState( searchConfig );
        config.addChild( searchConfig );
    }

    public void restoreState( Config config ) {
        // A missing config turns linking on, while a config without the key turns it off, so the
        // two defaults differ.
        if (config == null) {
            setLinkWithEditorOn(true);
            return;
        }
        setLinkWithEditorOn(config.getBoolean(LINK_WITH_EDITOR_STATE, false));

        Config filterConfig = config.getChild(FILTER);
        // Saved filter settings are restored only if filter properties exist, and the user filter
        // is applied only when the restored settings actually filter.
        if (filterConfig != null && getFilterProperties() != null) {
            getFilterProperties().restoreState( filterConfig );
            if(getFilterProperties().isFiltering()){
                UserFilterUtils.applyUserFilter(this);
            }
        }

        Config searchConfig = config.getChild( SEARCH );
        if( searchConfig != null ) {
            m_searchProps.restoreState( searchConfig );
        }
    }

    private void X_installMappings() {
        ActionMap actionMap = getActionMap();
        InputMap inputMap = getInputMap();

        // Binds cut, copy and paste to this tree's transfer handler.
        GeneralGUIUtils.registerDnDBindings(this, new GeneralGUIUtils.DnDType[] { GeneralGUIUtils.DnDType.Cut,
                GeneralGUIUtils.DnDType.Copy, GeneralGUIUtils.DnDType.Paste });

        actionMap.put("DELETE", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the strategy's delete override if it has one, otherwise the shared "DELETE"
                // action.
                if (getInputStrategy().getOverideDeleteAction() == null) {
                	 CommonActionFactory.getInstance().createAction("DELETE", ComponentTree.this).runWithEvent(e);
                } else {
                    getInputStrategy().getOverideDeleteAction().runWithEvent(e);
                }
            }
        });

        actionMap.put("RENAME", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

            	List<IComponentNode> selectedNodes = getSelectedNodes();
            	// Rename applies only to a single selected node; an empty selection or a multiple
            	// one does nothing.
            	if (selectedNodes.size() != 1) {
            		return;
            	}

                if (getInputStrategy().canRename(selectedNodes.get(0))) {
                	 CommonActionFactory.getInstance().createAction("RENAME", ComponentTree.this).runWithEvent(e);
                }
            }
        });

        // Delete and F2 are both bound in the focused-component input map, so they fire only while
        // the tree has focus.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DELETE");
        getInputMap(ComponentTree.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),"RENAME");
    }

    private void X_addListeners() {

        addTreeExpansionListener(SwingFactory.createEmptyContainerRendererHack(this));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // A double left-click runs the open action if the strategy allows it, or else
                    // may open the node's editor dialog.
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        IComponentNode node = getClickedComponent(e);
                        if (node != null) {
                            if (getInputStrategy().canDoubleClick(node)) {
                                X_createDoubleClickAction(getInputStrategy()).run();
                            } else if (getInputStrategy().offerPerspectiveChange(node)) {
                                X_offerPerspectiveChange(node);
                            }
                        }
                    } else if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e) && m_linkWithEditorOn) {
                        IComponentNode node = getClickedComponent(e);
                        if (node != null && getInputStrategy().canLinkWithEditor(node)) {
                        	getWorkBenchPage().setActiveDocument(node.getID());
                        }
                    }

                    // Re-activate the containing view once the click has been processed
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (m_containerViewFrameID != null) {
                                getWorkBenchPage().setActiveView(m_containerViewFrameID);
                            }
                        }
                    });
                } catch (Throwable t) {
                    GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(t)
                        .parent(ComponentTree.this));
                }
            }

            private IComponentNode getClickedComponent(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // Assumes every node in the model is an IComponentNode.
                    return (IComponentNode) path.getLastPathComponent();
                } else {
                    return null;
                }
            }

            private void X_offerPerspectiveChange(IComponentNode node) {
                // The editor is shown only when it is a JDialog; any other kind of editor is
                // ignored.
                Object dialog = ResourceViewerUtils.getEditor(getApplicationModel().getItem(node.getID()));
                if (dialog instanceof JDialog) {
                    ((JDialog) dialog).setVisible(true);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because the popup trigger comes on different
                // events depending on the platform.
                X_showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                X_showPopup(e);
            }

            private void X_showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int x = e.getX();
                    int y = e.getY();
                    // Right-clicking an unselected row makes it the only selection, while
                    // right-clicking a selected row keeps a multi-selection so the menu acts on
                    // all of it.
                    TreePath path = getClosestPathForLocation(x, y);
                    if (!isPathSelected(path)) {
                        setSelectionPath(path);
                    }
                    X_showMenu(e);
                }
            }
        });

        // Attaches the listener to the model installed in the constructor, which the "model"
        // listener did not see.
        getModel().addComponentModelListener(m_expandAndSelectComponentModelListener);
    }

    /**
     * Gets the menu through the strategy, and if there is one, shows it at the point of the mouse event.
     *
     * @param e
     *            the event
     */
    private void X_showMenu(MouseEvent e) {
        try {
            IMenuCreator menuCreator = getInputStrategy().getMenuPopulator(ComponentTree.this, getSelectedNodes());
            if (menuCreator != null) {
                JMenu menu = new JMenu();
                menuCreator.fill(menu);
                // A menu left empty by the strategy is not shown.
                if (menu.getItemCount() != 0) {
                    menu.getPopupMenu().show(ComponentTree.this, e.getX(), e.getY());
                }
            }
        } catch (RuntimeException e1) {
            GHExceptionDialog.showDialog(new GHExceptionDialog.Builder(e1)
                .parent(ComponentTree.this));
        }
    }

    public FilterProperties getFilterProperties() {
        // Created lazily from the task context; without a context this stays null until
        // setFilterProperties is called.
        if( m_filterProps == null && m_context != null ) {
            m_filterProps = FilterProperties.create(m_context);
        }
        return m_filterProps;
    }

    public void setFilterProperties( FilterProperties props ) {
        // Null is rejected so that a tree that has filter properties keeps them.
        if( props == null )
            throw new IllegalArgumentException( "Cannot set a null FilterProperties on a ComponentTree." );

        m_filterProps = props;
    }

    public SearchResourceProperties getSearchProperties() {
        return m_searchProps;
    }

    public void setSearchProperties( SearchResourceProperties props ) {
        // Null is rejected, which keeps saveState able to write search settings at any time.
        if( props == null )
            throw new IllegalArgumentException( "Cannot set a null SearchResourceProperties on a ComponentTree." );

        m_searchProps = props;
    }

    public IApplicationModel getApplicationModel() {
        return getProject().getApplicationModel();
    }

    public WorkspaceTaskContext getWorkspaceTaskContext(){
        return m_context;
    }

    public Project getProject() {
        return m_project;
    }

    /**
     * Returns the state of whether to show hidden types.
     * If not initialised, this will return false
     * @return State of hidden types
     */
    public boolean getHiddenTypesVisible() {
        return m_hiddenTypesVisible;
    }

    /**
     * Set the state for hidden types,
     * This is a configuration state that is not serialised to a config object.
     * @param visible  the state of the type visibility
     */
    public void setHiddenTypesVisible( boolean visible ) {
        this.m_hiddenTypesVisible =  visible;
    }

    /**
     * Handles only node insertions; updates, structure changes and removals are ignored.
     */
    private final class ExpandAndSelectComponentModelListener implements IComponentTreeModelEventFilter {
        @Override
        public void fireNodeInsertedEvent(IComponentNode parent, IComponentNode node, Object source) {

        	ComponentTreeModel currentModel = getModel();

        	TreePath parentPath = currentModel.getPath(parent);
            if (parentPath != null) {
                // Expands the parent of each inserted node, so new children appear at once; a
                // parent with no path in the current model is skipped.
                expandPath(parentPath);
            }

            // Completes a selection deferred by setSelectedNode once the awaited node arrives.
            if(node.getID().equals(m_selectWhenAdded)){
            	setSelectedNode(m_selectWhenAdded,true);
            }
        }

		@Override
		public void fireNodeUpdatedEvent(IComponentNode parent, IComponentNode node, Object source) {
		}
		@Override
		public void fireNodeStructureChangedEvent(IComponentNode parent, IComponentNode node, Object source) {
		}
		@Override
		public void fireNodeRemovedEvent(IComponentNode parent, IComponentNode node, Object source) {
		}
    }

	/**
	 * Sets the view that each mouse click activates again; null stops the re-activation.
	 */
	public void setContainerViewFrameID(String containerViewFrameID) {
		m_containerViewFrameID = containerViewFrameID;
	}
}

/*
 * Builds and runs a diagram view of an application model on an ILOG diagrammer inside a Swing
 * panel. createPartControl builds the diagrammer, its selection provider, keyboard and workbench
 * actions, state-model updater, finder and a resource-change refresher, in that order.
 * buildViewToolbarItems then adds the interaction and zoom actions, and an interactor listener
 * keeps their checked state in step with the diagrammer's active interactor. Mouse handlers open
 * the clicked item or a transport bound to it, and build the right-click menu from a shared list
 * of decorators. restoreState and saveState start and stop state-model updates, and dispose
 * persists the layout and dependency model.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.AbstractActionIActionAdapter;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.utils.UIUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.AbstractView;
import com.talnoro.ghTester.architectureschool.ui.views.logical.ApplicationItemMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.CopyAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.DocumentationMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.EditingMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.InfrastructureBindingsMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.JGitMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalDeleteAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalResourceContributedMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewTransferHandler;
import com.talnoro.ghTester.architectureschool.ui.views.logical.OpenBoundResourceAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.OpenLogicalResourceAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.OperationResourceUIContribution;
import com.talnoro.ghTester.architectureschool.ui.views.logical.PasteAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.RecordMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.DiagrammerInteractionAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.LayoutNodesAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.LogicalViewShowFinderPanelAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions.ZoomAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DependencyLinkInteractor;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DependencyMenuCreator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DependencyMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.DiagramDependencyDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies.FilterAction;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.menufactories.WorkspaceTaskContextMenuDecorator;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SelectionProviderResourceSelection;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.diagrammer.application.IlvDiagrammerTable;
import ilog.views.diagrammer.application.IlvDiagrammerTree;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;
import ilog.views.sdm.util.IlvSDMDropTarget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.CoreException;

public class DiagramView extends AbstractView{

	/**
	 * Cap for zooming in, applied to both the X and Y axes of the diagram view in
	 * X_buildDiagrammer.
	 */
	public static final double MAXIMUM_ZOOM_FACTOR = 5.0d;
	public DiagramView(final LogicalViewPart viewPart){
		super(viewPart);
	}
	
	/**
	 * Shared by every instance and passed in this order to buildContextMenu each time a popup
	 * opens.
	 */
	private static final LogicalRightClickMenuDecorator[] s_menuDecorators = new LogicalRightClickMenuDecorator[] {
		new ApplicationItemMenuDecorator(), 
		new LogicalResourceContributedMenuDecorator(), 
		new OperationResourceUIContribution(), 
		new InfrastructureBindingsMenuDecorator(),
		new WorkspaceTaskContextMenuDecorator(),
		new DependencyMenuDecorator(),
		new EditingMenuDecorator(),
		new DocumentationMenuDecorator(),
		new RecordMenuDecorator(),
		new JGitMenuDecorator()
		};
	
	/**
	 * Set by X_buildDiagrammer during createPartControl; most other members dereference it, so
	 * they need createPartControl to have run first.
	 */
	private IlvDiagrammer diagrammer;
	private LogicalNodeController m_logicalNodeController;
	
	// actions
	private DiagrammerInteractionAction m_selectAction;
	/**
	 * The four interaction actions are created in buildViewToolbarItems and read by the interactor
	 * listener from createPartControl when the interactor changes.
	 */
	private DiagrammerInteractionAction m_panAction;
	private DiagrammerInteractionAction m_zoomAction;
	private ZoomAction m_fitToContentsZoomAction;
	/**
	 * Created in createPartControl, not with the other zoom actions, because the finder action
	 * takes it there and buildViewToolbarItems later adds this same instance to the toolbar.
	 */
	private ZoomAction m_zoomInAction;
	
	private LayoutNodesAction m_layoutNodesAction;
	
	private DiagrammerInteractionAction m_createLinkAction;
	
	/**
	 * Interactor used by m_createLinkAction; the interactor listener matches against it by
	 * identity to check or uncheck that action.
	 */
	private DependencyLinkInteractor m_dependencyLinkInteractor;
	/**
	 * Started by restoreState and stopped by saveState and dispose.
	 */
	private LogicalViewStateUIModelUpdater m_stateModelUpdater;
	
	private DiagramDependencyDecorator m_dependencyDecorator;
	
	private LogicalDeleteAction m_deleteAction;
	
	/**
	 * Registered as a resource-change listener in createPartControl and removed in dispose; it
	 * works from the same dependency filter that the filter-properties getter and setter use.
	 */
	private DiagramPropertiesRefresher m_refresher;
	
	private PasteAction pasteAction;
	
	private CopyAction copyAction;

	/**
	 * Package-private; installed as the global find handler and disposed in dispose.
	 */
	LogicalViewShowFinderPanelAction findAction;
	
	@Override
	public LogicalDeleteAction getDeleteAction() {
		return this.m_deleteAction;
	}

	@Override
	public void createPartControl(JPanel panel) {
		// The order matters: the selection provider needs the diagrammer, X_buildDiagrammerActions
		// reads the selection provider from the view site, and the state updater and finder need
		// the controller made inside X_buildDiagrammer.
		final GHTesterWorkspace workspace = getWorkspace();
		X_buildDiagrammer(workspace);
		
		getViewSite().setSelectionProvider(new DiagrammingSelectionProvider(workspace, diagrammer));
		
		X_buildDiagrammerActions();
		
		m_stateModelUpdater = new LogicalViewStateUIModelUpdater(diagrammer, getStateModel(), this);
		
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(diagrammer), BorderLayout.CENTER);
		
		LogicalViewSearchSource searchSource = new LogicalViewSearchSource(workspace.getProject().getApplicationModel(), diagrammer);
		
		// The zoom-in action is made here, before the finder takes it; buildViewToolbarItems, which
		// runs later, adds the same action to the toolbar.
		m_zoomInAction = new ZoomAction(diagrammer, ZoomAction.IN);
		findAction = new LogicalViewShowFinderPanelAction(panel, searchSource, this.m_zoomInAction, diagrammer, this.m_stateModelUpdater, getStateModel(), this.m_logicalNodeController);
		
		UIUtils.installGlobalFindAction(getViewSite().getActionBars(), findAction);
		
		// Keeps the toolbar toggles in step with the active interactor: the old interactor's
		// action is unchecked and the new one's checked, and a change to no interactor falls back
		// to select mode by running the select action.
		this.diagrammer.getView().addInteractorListener(new InteractorListener() {
			@Override
			public void interactorChanged(InteractorChangedEvent event) {
				IlvManagerViewInteractor before = event.getOldValue();
				IlvManagerViewInteractor after = event.getNewValue();
				
				apply(DiagramView.this.diagrammer, before, false);
				if(after == null){
					DiagramView.this.m_selectAction.run();
				}
				else{
					apply(DiagramView.this.diagrammer, after, true);
				}
				
			}
			
			// Compares by identity against the four interactors the toggle actions drive; any
			// other interactor leaves every action as it is.
			private void apply(IlvDiagrammer diagrammer, IlvManagerViewInteractor interactor, boolean checked){
				if(interactor == diagrammer.getSelectInteractor()){
					DiagramView.this.m_selectAction.setChecked(checked);
				}
				else if(interactor == diagrammer.getPanInteractor()){
					DiagramView.this.m_panAction.setChecked(checked);
				}
				else if(interactor == diagrammer.getZoomInteractor()){
					DiagramView.this.m_zoomAction.setChecked(checked);
				}
				else if(interactor == DiagramView.this.m_dependencyLinkInteractor){
					DiagramView.this.m_createLinkAction.setChecked(checked);
				}
			}

		});
		
		m_refresher = new DiagramPropertiesRefresher(diagrammer, getDependencyDecorator().getDependencyFilter());
		workspace.getProject().getWorkspace().addResourceChangeListener(m_refresher);
	}

	@Override
	public void selectApplicationItem(IApplicationItem item){
		// Looks the item up by its ID among the diagram's nodes; the final true differs from the
		// call in selectAndShow, which omits it.
		LogicalViewUtils.selectIDInDiagram(diagrammer.getEngine(), this.m_logicalNodeController, item.getID(), true);
	}
	
	@Override
	public void dispose() {
		// All steps share one try, so a failure at any step skips the ones after it, including
		// persistViewState, and is only logged as a warning.
		try{
			m_stateModelUpdater.stopUpdating();
			getWorkspace().getProject().getWorkspace().removeResourceChangeListener(this.m_refresher);
			m_logicalNodeController.dispose();
			this.m_dependencyDecorator.dispose();
			this.findAction.dispose();
			persistViewState();
		} catch (final Throwable e) {
			Logger.getLogger(DiagramView.class.getName()).log(Level.WARNING, "Logical view model not saved", e);
		}
	}
	
	@Override
	public void persistViewState() throws CoreException {
		// Writes the node layout and then the dependency model; either may throw CoreException to
		// the caller, and dispose catches it.
		m_logicalNodeController.saveLayout();
		this.m_dependencyDecorator.saveModel();
	}
	
	@Override
	public void saveState(Config state){
		// Only stops the state-model updater; the given Config is not read or written here.
		this.m_stateModelUpdater.stopUpdating();
	}
	
	@Override
	public void restoreState(Config state){
		// Loads node state from the state model into the diagram before updates start, so the load
		// itself is not echoed back into the model; any failure is logged and updating is not
		// started.
		try{
			LogicalViewUtils.initialiseDiagrammerFromApplicationModelUIStateModel(diagrammer.getEngine(), m_logicalNodeController, getStateModel());
			m_stateModelUpdater.startUpdating();
		}
		catch (final Throwable e){
			Logger.getLogger(DiagramView.class.getName()).log(Level.WARNING, "Logical view model not restored", e);
		}
		
	}
	public DiagramDependencyDecorator getDependencyDecorator(){
		return this.m_dependencyDecorator;
	}
	
	public LogicalNodeController getLogicalNodeController(){
		return this.m_logicalNodeController;
	}
	
	/**
	 * Set the fixedPosition property for all nodes in the given
	 * diagrammer to {@code fixed}; used to prevent the layout from changing
	 * existing node positions during the layout operation.
	 * 
	 * @param fixed true if fixed, else false
	 */
	private void X_setFixedNodes(IlvDiagrammer diagrammer, boolean fixed) {
		// Walks every object in the diagrammer and sets the property on each node, skipping links.
		for (Iterator<?> objects = diagrammer.getAllObjects(); objects.hasNext();) {
			Object object = objects.next();
			if (!diagrammer.isLink(object)) {
				diagrammer.setObjectProperty(object, "fixedPosition", fixed);
			}
		}
	}
	
	/**
	 * Layout the given items; all other nodes keep their current positions.
	 * 
	 * @param newNodes
	 *            items to be laid out
	 */
	private void X_layoutItems(Iterable<Object> newNodes) {
		// Lays out only newNodes: with fixed nodes preserved, every node is marked fixed, the new
		// ones are unfixed, and a full layout then moves only the unfixed ones.
		IlvGraphLayout graphLayout = diagrammer.getEngine().getNodeLayoutRenderer().getGraphLayout();
		boolean preserveFixedLinks = graphLayout.isPreserveFixedNodes();
		// The layout's own preserve-fixed-nodes flag is switched on only if it was off, and
		// switched back off afterwards, so its setting is the same after the call as before.
		if (preserveFixedLinks == false) {
			graphLayout.setPreserveFixedNodes(true);
		}
		
		X_setFixedNodes(diagrammer, true);
		X_setFixedNodes(diagrammer.getEngine().getModel(), false, newNodes);
		diagrammer.layoutAllNodes();
		// Every node ends with fixedPosition false, whatever value it had before this method ran.
		X_setFixedNodes(diagrammer, false);
		if (preserveFixedLinks == false) {
			graphLayout.setPreserveFixedNodes(false);
		}

	}

	/**
	 * Works on the model and only on the given objects, so nodes outside nodesToUpdate keep the
	 * fixed value set by the previous pass.
	 */
	private void X_setFixedNodes(IlvSDMModel model, boolean fixed, Iterable<Object> nodesToUpdate) {
		for(Object node : nodesToUpdate) {
			if (!model.isLink(node)) {
				model.setObjectProperty(node, "fixedPosition", fixed);
			}
		}
	}

	public IlvDiagrammer getDiagrammer(){
		return this.diagrammer;
	}
	
	

	@Override
	public List<IApplicationItem> getSelectedApplicationItems() {
		final Iterator<?> selectedItems = diagrammer.getSelectedObjects();
		return X_getItems(selectedItems);
	}

	@Override
	public List<IApplicationItem> getAllItems() {
		final Iterator<?> selectedItems = diagrammer.getAllObjects();
		return X_getItems(selectedItems);
	}
	
	/**
	 * Skips links and maps each node's "id" property to an item in the project's application
	 * model; a null iterator gives an empty list, and the list keeps the iterator's order with no
	 * filtering of what getItem returns.
	 */
	private List<IApplicationItem> X_getItems(Iterator<?> diagramObjects){
		List<IApplicationItem> itemList = new ArrayList<IApplicationItem>();
		if (diagramObjects == null) {
			return itemList;
		}
		
		while (diagramObjects.hasNext()) {
			final Object next = diagramObjects.next();
			if (diagrammer.isLink(next)) {
				continue;
			}
			
			String resourceID = (String) diagrammer.getObjectProperty(next, "id");
			IApplicationItem item = getWorkspace().getProject().getApplicationModel().getItem(resourceID);
			itemList.add(item);
		}
		
		return itemList;
	}
	
	
	@Override
	public void buildViewToolbarItems(IToolBarManager toolBarManager){
		
		// Toolbar order: add-dependency, filter, then select, zoom in, zoom out, zoom to box, fit
		// to contents, pan, then layout, with separators between the groups.
		toolBarManager.addSeparator();
		
		// Created here rather than in createPartControl, so the interactor listener finds
		// m_createLinkAction and the other toggles only after this method has run.
		m_dependencyLinkInteractor = new DependencyLinkInteractor(getWorkspace());
		m_createLinkAction = new DiagrammerInteractionAction(m_dependencyLinkInteractor, diagrammer, "common/16x16_add_dependency.png",GHMessages.LogicalViewPart_addADependency); //$NON-NLS-1$
		m_createLinkAction.setGuideAccessibleName("link");
		toolBarManager.add(m_createLinkAction);
		
		toolBarManager.addSeparator();
		
		final FilterAction filterAction = new FilterAction(getWorkspace(), this, getUnfilteredTreeModel());
		filterAction.setStyle(IAction.AS_PUSH_BUTTON);
		filterAction.setMenuCreator(new DependencyMenuCreator(this, filterAction));
		filterAction.setGuideAccessibleName("filter");
		toolBarManager.add(filterAction);

		toolBarManager.addSeparator();
		
		m_selectAction = new DiagrammerInteractionAction(diagrammer.getSelectInteractor(), diagrammer, "com/talnoro/ghTester/images/16x16_select_item.png",GHMessages.LogicalViewPart_selectObjects); //$NON-NLS-1$
		m_selectAction.setGuideAccessibleName("select");
		// Starts checked because X_buildDiagrammer turns on select mode, so select is the active
		// interaction when the view opens.
		m_selectAction.setChecked(true);
		
		toolBarManager.add(m_selectAction);
		
		// Reuses the instance created in createPartControl, so this must run after
		// createPartControl.
		m_zoomInAction.setGuideAccessibleName("zoomin");
		toolBarManager.add(m_zoomInAction);
		
		ZoomAction zoomOutAction = new ZoomAction(diagrammer, ZoomAction.OUT);
		zoomOutAction.setGuideAccessibleName("zoomout");
		toolBarManager.add(zoomOutAction);
		m_zoomAction = new DiagrammerInteractionAction(diagrammer.getZoomInteractor(), diagrammer, "com/talnoro/ghTester/images/16x16_zoom_to_box.png",GHMessages.LogicalViewPart_zoomBox); //$NON-NLS-1$
		
		m_zoomAction.setGuideAccessibleName("zoom");
		toolBarManager.add(m_zoomAction);
		m_fitToContentsZoomAction = new ZoomAction(diagrammer, ZoomAction.FIT);
		m_fitToContentsZoomAction.setGuideAccessibleName("fittocontents");
		toolBarManager.add(m_fitToContentsZoomAction);
		m_panAction = new DiagrammerInteractionAction(diagrammer.getPanInteractor(), diagrammer, "com/talnoro/ghTester/images/16x16_pan.png",GHMessages.LogicalViewPart_pan); //$NON-NLS-1$
		
		m_panAction.setGuideAccessibleName("pan");
		toolBarManager.add(m_panAction);
		
		toolBarManager.addSeparator();
		
		m_layoutNodesAction = new LayoutNodesAction(diagrammer);
	
		m_layoutNodesAction.setGuideAccessibleName("layoutnodes");
		toolBarManager.add(m_layoutNodesAction);
		
		
	}
	
	private void installTransferHandler(GHTesterWorkspace workspace) {
		// Swing transfers go through the transfer handler; external drops onto the diagram view
		// use a separate drop target.
		final LogicalViewTransferHandler transferHandler = new LogicalViewTransferHandler(this, workspace);
		diagrammer.setTransferHandler(transferHandler);
		
		new IlvSDMDropTarget(getDiagrammer().getEngine(), getDiagrammer().getView()) {
			@Override
			public void drop(DropTargetDropEvent dtde) {
		        // Only drops whose action includes copy or move are accepted, and their
		        // transferable is handed to the transfer handler as an external source.
		        if ((dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
		        	dtde.acceptDrop(dtde.getDropAction());
		        	transferHandler.importExternalSyncSource(dtde.getTransferable());
		        }
			}
		}.setEnabled(true);
	}

	private void X_buildDiagrammer(final GHTesterWorkspace workspace) {
		IlvSDMModel model = X_createModel();
		// One-element array handed to the node controller, which may set it to TRUE; it is read at
		// the end of this method to decide on a full layout.
		Boolean[] doLayout = new Boolean[]{Boolean.FALSE};
		IlvSDMView view = X_createView(model);

		diagrammer = new IlvDiagrammer(view);
		// Needs the diagrammer field, so it cannot run before the assignment above.
		installTransferHandler(workspace);


		m_logicalNodeController = new LogicalNodeController(workspace, diagrammer, doLayout);
		diagrammer.getEngine().setDropToGroupEnabled(true);
		// Lets the controller lay out just the nodes it passes in, through X_layoutItems, leaving
		// the other nodes where they are.
		m_logicalNodeController.setLayoutAction(new Visitor<Iterable<Object>>() {
			@Override
			public void visit(final Iterable<Object> objs) {
				X_layoutItems(objs);
			}
		});

		// A failure to resolve or set the base URL is printed and the build continues without it.
		try {
			diagrammer.getEngine().setBaseURL(X_getBaseURL().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Registers the name "SubGraph" for the local subgraph renderer class.
		IlvRendererUtil.addRendererAlias("SubGraph", DiagrammingSubgraphRenderer.class.getName());
	
		// add popup support and selection listeners
		diagrammer.setSelectMode(true);
		diagrammer.getView().setMaxZoomXFactor(MAXIMUM_ZOOM_FACTOR);
		diagrammer.getView().setMaxZoomYFactor(MAXIMUM_ZOOM_FACTOR);
		// Wheel zooming is on with its direction inverted, and both axes stop at
		// MAXIMUM_ZOOM_FACTOR.
		diagrammer.getView().setWheelZoomingEnabled(true);
		diagrammer.getView().setWheelZoomingInverted(true); 
		diagrammer.setStickyModes(true);
		diagrammer.setScrollable(true);
		// Single selection uses Shift and adding to the selection uses the portable control mask
		// from KeyUtils.
		diagrammer.getSelectInteractor().setObjectInteractorEnabled(false);
		diagrammer.getSelectInteractor().setMultipleSelectionModifier(
				KeyUtils.getPortableControlDownMask());
		diagrammer.getSelectInteractor().setSelectionModifier(KeyEvent.SHIFT_DOWN_MASK);
		
		// when nodes are selected, bring them and their children to the top so they are not obscured by other nodes
		diagrammer.getEngine().getGrapher()
			.addManagerTreeSelectionListener(new ManagerSelectionListener() {
	
			// Acts only on SELECTED events; deselection leaves the drawing order unchanged.
			public void selectionChanged(ManagerSelectionChangedEvent evt) {
				if (evt.getType() == ManagerSelectionChangedEvent.SELECTED) {
					DiagrammerUtils.bringNodeToTop(diagrammer.getEngine(), evt.getGraphic());
				}
			}
		});
		
		// Popup menu
		diagrammer.getSelectInteractor().addMouseListener(
			new PopupAdapter() {
			
				@Override
				public void mouseClicked(MouseEvent me){
					// A left double-click on a node opens it; links and empty space are ignored.
					final IlvPoint clickPosition = getPoint(me);
					Object object = getObjectAtPoint(diagrammer, clickPosition);
					if (SwingUtilities.isLeftMouseButton(me) && 
							me.getClickCount() == 2 && 
							object != null && 
							!diagrammer.isLink(object))
					{
						Action openAction = findOpenAction(object);
						openAction.actionPerformed(null);
					}
					// The transport-click flags are cleared after findOpenAction has read them, so
					// a flag set on one click does not choose the open action for a later one.
					if (object != null){
						diagrammer.setObjectProperty(object, "inTransportClicked", null);
						diagrammer.setObjectProperty(object, "outTransportClicked", null);
					}
				}
	
				// Decides what to open: an in-transport click opens the transport in the item's
				// "invoke" property, then an out-transport click uses "reply"; any other case
				// opens the item itself, passing its ID as both item and resource.
				private Action findOpenAction(Object object) {
					IApplicationModel model = workspace.getProject().getApplicationModel();
					String applicationItemID = (String)diagrammer.getObjectProperty(object, "id");
					IApplicationItem item = model.getItem(applicationItemID);
					String property = (String)diagrammer.getObjectProperty(object, "inTransportClicked");
					if ("BUTTON_CLICKED".equals(property)) {
						Project project = getWorkspace().getProject();
						
						EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();
						// With no "invoke" value, the code moves on to the out-transport check
						// and, failing that, to opening the item.
						String transportId = cache.getProperty(item.getID(), "invoke");
						if (transportId != null) {
							String physicalId = null;
							// A binding in the current environment gives a physical ID, which
							// opens the bound resource; without an environment or binding the
							// logical transport is opened.
							Environment env = project.getEnvironmentRegistry().getEnvironment();
							if (env != null) {
								physicalId = env.getBinding(transportId);
							}
							
							if (physicalId != null) {
								return new OpenBoundResourceAction("", item.getID(), transportId, physicalId, DiagramView.this, model);
							}
							
							return new OpenLogicalResourceAction("", item.getID(), transportId, DiagramView.this, model);
						}
					}
		
					property = (String)diagrammer.getObjectProperty(object, "outTransportClicked");
					if ("BUTTON_CLICKED".equals(property)) {
						Project project = getWorkspace().getProject();
						
						EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();
						// Same steps as the in-transport case, reading the "reply" property
						// instead of "invoke".
						String transportId = cache.getProperty(item.getID(), "reply");
						if (transportId != null) {
							String physicalId = null;
							Environment env = project.getEnvironmentRegistry().getEnvironment();
							if (env != null) {
								physicalId = env.getBinding(transportId);
							}
							
							if (physicalId != null) {
								return new OpenBoundResourceAction("", item.getID(), transportId, physicalId, DiagramView.this, model);
							}
							
							return new OpenLogicalResourceAction("", item.getID(), transportId, DiagramView.this, model);
						}
					}
					
					return new OpenLogicalResourceAction("", item.getID(), item.getID(), DiagramView.this, model);
				}
	
				@Override
				protected void popupPressed(MouseEvent e) {
					// Right-clicking an unselected node replaces the selection with it;
					// right-clicking a selected node keeps the existing multiple selection so the
					// menu applies to all of it.
					Object object = getObjectAtPoint(diagrammer, getPoint(e));
					
					if (object != null) {
						if (!diagrammer.isSelected(object)) 
						{
							diagrammer.deselectAll();
						}
						diagrammer.setSelected(object, true);
					}
					
					if (s_menuDecorators.length > 0){
						// A new menu is built for each popup, so decorators see the selection as
						// it stands now.
						final JPopupMenu menu = new JPopupMenu();
						buildContextMenu(menu, s_menuDecorators);
						menu.show(diagrammer, e.getX(), e.getY() );
					}
				}
	
				private Object getObjectAtPoint(IlvDiagrammer diagrammer, IlvPoint point) {
					// The final true is passed to the engine's lookup as it stands.
					return diagrammer.getEngine().getObject(point, diagrammer.getView(), true);
				}
				
				private IlvPoint getPoint(final MouseEvent e) {
					return new IlvPoint(e.getX(), e.getY());
				}
			});
		
		try {
			// Progress goes to the "com.talnoro.stats" logger; a failure is logged as severe and
			// the view carries on without the stylesheet.
			Logger.getLogger("com.talnoro.stats").log(Level.INFO, "Applying stylesheet for Logical view...");
			URL url = X_getCSSURL();
			diagrammer.setStyleSheet(url);
			Logger.getLogger("com.talnoro.stats").log(Level.INFO, "...done applying stylesheet for Logical view");
		} catch(Exception ex) {
			Logger.getLogger("com.talnoro.stats").log(Level.SEVERE, "...failed to apply stylesheet for Logical view", ex);
		}
		
		diagrammer.setEditingAllowed(true);
		// Editing is allowed while the diagrammer's undo manager is off.
		diagrammer.getUndoManager().setEnabled(false);
	
	
		// Built after the node controller, which it takes as an argument; the refresher and the
		// filter getters in this class read its filter.
		m_dependencyDecorator = new DiagramDependencyDecorator(workspace, diagrammer, m_logicalNodeController);
		
		// Done for the initial view here and again, later on the event thread, for each view the
		// grapher reports as changed.
		replaceExpandCollapseInteractor(view);
		diagrammer.getEngine().getGrapher().addManagerViewsListener(new ManagerViewsChangedListener(){

			@Override
			public void viewChanged(final ManagerViewsChangedEvent evt){
				final IlvManagerView v = evt.getManagerView();
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						replaceExpandCollapseInteractor(v);
						
					}
				});
			}});
		
		if (doLayout[0]){
			diagrammer.layoutAllNodes();
		}
		
		diagrammer.fitToContents();
	}

	private void replaceExpandCollapseInteractor(IlvManagerView view) {
		// Removes each of the library's expand/collapse mouse listeners from the view before
		// adding NoRightClickExpandCollapseInteractor in their place.
		for (MouseListener l : view.getMouseListeners()) {
			if (l instanceof IlvSubGraphRenderer.ExpandCollapseInteractor){
				view.removeMouseListener(l);
			}
		}
		view.addMouseListener(new NoRightClickExpandCollapseInteractor());
	}

	private IlvSDMModel X_createModel() {
		return new IlvDefaultSDMModel();
	}

	private IlvSDMView X_createView(IlvSDMModel model) {
		IlvSDMView view = new IlvSDMView(model);
		// Views that throw UnsupportedOperationException for these settings are returned with
		// their defaults.
		try {
			view.setBackground(Color.white);
			view.setDropEnabled(true);
		} catch (UnsupportedOperationException e) {
			/* ignored where the view does not support these settings */
		}
		return view;
	}
	
	private void X_buildDiagrammerActions() {
		
		// Runs after the selection provider is set, since copy, open and delete all take it from
		// the view site.
		copyAction = new CopyAction(this.diagrammer, this.getViewSite( ).getSelectionProvider( ));
		pasteAction = new PasteAction(diagrammer);
		final OpenAction openAction = new OpenAction(this.getViewSite( ).getPage( ).getWorkbenchWindow( ), new SelectionProviderResourceSelection(this.getViewSite( ).getSelectionProvider( )), true);
		m_deleteAction = new LogicalDeleteAction(this.getWorkspace( ).getProject( ), this.getViewSite( ).getPage( ).getWorkbenchWindow( ).getFrame( ), this.getViewSite( ).getSelectionProvider( ), getDependencyDecorator( ));
		
		// Bound when focus is anywhere inside the diagrammer; the copy and paste keys use each
		// action's NAME value as the map key, so input and action maps must use the same value.
		InputMap im = diagrammer.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyUtils.getPortableControlDownMask()), this.copyAction.getValue(Action.NAME));
		
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlDownMask()), this.pasteAction.getValue(Action.NAME));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete.selection");
		
		ActionMap am = diagrammer.getActionMap();
		am.put(this.copyAction.getValue(Action.NAME), this.copyAction);
		am.put(this.pasteAction.getValue(Action.NAME), this.pasteAction);
		// The delete action is wrapped as a Swing action with the shared delete icon so the Delete
		// key can reach it.
		am.put("delete.selection", new SwingAbstractActionIActionWrapper(m_deleteAction, SharedImages.DELETE.getFullPath( )));
		
		IActionBars actionBars = getViewSite( ).getActionBars( );
		
		// The workbench's copy, paste, open and delete commands go to the same actions as the
		// keys; the Swing actions are adapted to the IAction interface.
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId( ), new AbstractActionIActionAdapter(pasteAction));
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId( ), new AbstractActionIActionAdapter(copyAction));
		actionBars.setGlobalActionHandler(ActionFactory.OPEN.getId( ), openAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId( ), m_deleteAction);
		
		addDebugPanelEasterEgg();
	}

	private void addDebugPanelEasterEgg() {
		// This binds Shift plus the portable control key plus
		// D. It opens a dialog showing an IlvDiagrammerTree and an IlvDiagrammerTable.
		diagrammer.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.SHIFT_DOWN_MASK + KeyUtils.getPortableControlDownMask()), "easter.egg");
		
		// The tree and table in the dialog are new, empty components.
		diagrammer.getActionMap().put("easter.egg", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPanel panel = new JPanel();
				panel.add(new JScrollPane(new IlvDiagrammerTree()), BorderLayout.WEST);
				panel.add(new JScrollPane(new IlvDiagrammerTable()), BorderLayout.CENTER);
				JOptionPane.showConfirmDialog(diagrammer, panel);
			}
		});
	}
	
	private URL X_getCSSURL() throws Exception {
		// Both resource paths are resolved inside the "com.talnoro.ghTester" bundle; a failure
		// surfaces as the declared Exception.
		return GeneralUtils.getResourceURL("com.talnoro.ghTester", "com/talnoro/ghTester/architectureschool/logical/logical.css"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private URL X_getBaseURL() throws Exception {
		return GeneralUtils.getResourceURL("com.talnoro.ghTester", "archives/com/talnoro/ghTester/diagramming/");
	}
	
	@Override
	public WorkbenchWindowContext getWorkbenchWindowContext(){
		// Builds a new context on every call from the workspace and the diagrammer.
		return new DiagrammingWorkbenchWindowContext(getWorkspace(), diagrammer);
	}
	
	@Override
	public List<Dependency> getSelectedDependencies(){
		// Delegates to the dependency decorator, which owns dependency selection.
		return getDependencyDecorator().getSelectedDependencies();
	}

	@Override
	public Properties getDependencyFilterProperties() {
		// Reads and writes the same filter instance the refresher was given in createPartControl.
		return getDependencyDecorator().getDependencyFilter().getProperties();
	}

	@Override
	public void setDependencyFilterProperties(Properties props) {
		getDependencyDecorator().getDependencyFilter().setProperties(props);
	}
	
	@Override
	public JComponent getParentComponent(){
		return diagrammer;
	}

	@Override
	public void selectAndShow(final String id, final IApplicationItem... modifiedItems) {
		// Each modified item is nudged through the node controller before the given ID is
		// selected.
		for (IApplicationItem item: modifiedItems) {
			m_logicalNodeController.nudge(item);
		}
		
		LogicalViewUtils.selectIDInDiagram(this.diagrammer.getEngine(), m_logicalNodeController, id);
		
	}
}

/*
 * Configures the physical component tree: which nodes open on double-click, what their context
 * menus hold, and how dropped nodes are copied. The constructor copies the domain model's physical
 * type names into a set, and that set alone decides double-click support. Double-click opens the
 * selected item in a dialog editor and, unless the dialog was cancelled, refreshes the node 200 ms
 * later on the Swing thread. Context menus are rebuilt on each request from the given node list.
 * Grouping nodes get a New submenu; other nodes get copy, paste, disconnect, rebuild and delete
 * entries, and Git checkout and commit entries follow when the project has a repository.
 */
package com.talnoro.ghTester.architectureschool.ui.views.physical;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.ContributionManager;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IActions;
import com.talnoro.eclipse.jface.action.IContributionItem;
import com.talnoro.eclipse.jface.action.IContributionManager;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.Disconnector;
import com.talnoro.ghTester.architectureschool.model.DisconnectorManager;
import com.talnoro.ghTester.architectureschool.ui.actions.DisconnectAction;
import com.talnoro.ghTester.architectureschool.ui.actions.RebuildItemAction;
import com.talnoro.ghTester.component.ui.CommonActionFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.transfer.ComponentNodeImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.actions.PhysicalDeleteAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.ui.view.SyncSourceURLImportSupport;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuUtils;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PhysicalInputStrategy extends DefaultComponentTreeInputStrategy {
	/**
	 * Physical type names are copied once at construction, so types added to the domain model
	 * later are not recognised by this instance.
	 */
	private final Set<String> s_types = new HashSet<String>();
	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchWindow m_workbenchWindow;
	private final ComponentTree m_tree;
	private final IViewSite m_viewSite;


	public PhysicalInputStrategy(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow, ComponentTree componentTree, IViewSite viewSite) {

		m_workspace = workspace;
		m_workbenchWindow = workbenchWindow;
		m_tree = componentTree;
		m_viewSite = viewSite;

		// Copying the Iterable into a HashSet lets each double-click check be a hash lookup
		// instead of a scan.
		final Iterable<String> physicalTypes = DomainModelManager.getInstance().getPhysicalTypes();
		for (String physicalType : physicalTypes) {
			s_types.add(physicalType);
		}
	}

	@Override
	public IMenuCreator getMenuPopulator(ComponentTree tree, List<IComponentNode> nodes) {
		return new ArchitectureSchoolPhysicalMenuDecorator(nodes);
	}

	@Override
	public boolean canDoubleClick(IComponentNode node) {
		// Only nodes whose type is one of the recorded physical types can be double-clicked.
		return s_types.contains(node.getType());
	}

	@Override
	public boolean canRename(IComponentNode node) {
		// Renaming is refused for every node, while deletion is allowed for every node and carried
		// out by the action from getOverideDeleteAction.
		return false;
	}

	@Override
	public boolean canDelete(IComponentNode node) {
		return true;
	}

	@Override
	public Action getOverideDoubleClickAction() {
		return new OpenInDialogAction();
	}

	@Override
	public Action getOverideDeleteAction() {
		// A new delete action is built on each call, bound to the tree's current project and using
		// the window frame as the parent for its dialogs.
		return new PhysicalDeleteAction(m_tree.getProject(), m_workbenchWindow.getFrame(), m_tree);
	}



	@Override
	public boolean supportsDragAndDrop() {
		return true;
	}

	@Override
	protected Iterable<ComponentTreeTransferHandler.ImportSupport> getImportSupportList() {
		// A fresh list is built on each call, holding the copy-on-drop support first and the
		// sync-source URL import second.
		final List<ComponentTreeTransferHandler.ImportSupport> importSupport = new ArrayList<>();
		importSupport.add(new UnconnectedResourcesImportSupport());
		importSupport.add(new SyncSourceURLImportSupport(m_workspace, m_workbenchWindow, m_viewSite));
		return importSupport;
	}

	/**
	 * Handles drops of tree nodes by copying each dropped resource as a new item without its
	 * children.
	 */
	private static class UnconnectedResourcesImportSupport extends ComponentNodeImportSupport
	{
		@Override
		protected IComponentNode retargetNode( final ComponentTree tree,
				final List<IComponentNode> sourceNodes,
				IComponentNode targetNode )
		{
			targetNode = super.retargetNode(tree, sourceNodes, targetNode);

			// A drop onto the virtual folder with this ID is redirected to its parent, so the copy
			// is added under a real node.
			if ("__UNCONNECTED_VIRTUAL_FOLDER__".equals(targetNode.getID())) {
				targetNode = targetNode.getParent(); // take the parent in case focus was set onto the virtual folder
			}

			return targetNode;
		}

		@Override
		protected boolean copyChildNodes(IComponentNode sourceNode) {
			return false; // child nodes are not copied
		}

		/**
		 * Clones the source's editable resource, gives the clone a unique "Copy" name through
		 * reflection, and adds it under the target using its display description, minus the file
		 * extension, as the item name. Sources with no editable resource are skipped without a
		 * message. Any failure is shown in an error dialog instead of being thrown, and true is
		 * returned in every case.
		 */
		@Override
		protected boolean X_copyNode( final ComponentTree tree,
				final IComponentNode sourceNode,
				final IComponentNode targetNode,
				final List<IComponentNode> targetChildren,
				final boolean multiple)
		{
			try {
				final IApplicationModel model = tree.getApplicationModel();
				final EditableResource srcER = model.getEditableResource(sourceNode.getID());
				if (srcER != null) {
					final String newName = createCopyName(model, srcER);
					EditableResource newItem = srcER.clone();
					// getMethod throws NoSuchMethodException when the clone's class has no public
					// setName(String), which sends control to the catch block below.
					Method setName = newItem.getClass().getMethod("setName", String.class);
					if (setName != null) {
						setName.invoke(newItem, newName);
					}

					model.addItem(targetNode.getID(), FileUtilities.trimExtension(EditableResourceUtils.getDisplayDescription(newItem)), newItem);
				}

			} catch (Exception e) {
				GeneralGUIUtils.showError(new StringBuilder("Error occurred while copying node(s): ").append(e.getMessage()).toString(),
						GeneralGUIUtils.getWindowForParent(tree));
			}

			return true;
		}

		/**
		 * Builds "<name> Copy" and, while that name is taken by an item of the same type, tries
		 * "<name> Copy (2)", "(3)" and so on. For example, source "Server" with "Server Copy" and
		 * "Server Copy (2)" already present yields "Server Copy (3)". A source class without a
		 * public getName throws, and the copy fails in X_copyNode.
		 */
		private String createCopyName(IApplicationModel model, EditableResource srcER) throws Exception {
			String baseName = "";
			final Set<String> existingNames = new HashSet<String>();

			final Method method = srcER.getClass().getMethod("getName");
			if (method != null) {
				baseName = (String) method.invoke(srcER);
				
				model.getItemsOfType(srcER.getType()).forEach(item->{
					EditableResource itemER = model.getEditableResource(item.getID());
					try{
					existingNames.add((String) method.invoke(itemER));
					}catch(Exception e){
					// names that cannot be read are skipped
					}
				});
			}

			baseName = baseName + " Copy";
			// The counter starts at 2 because the unnumbered name counts as the first copy.
			int counter = 2;
			String newName = baseName;
			while (existingNames.contains(newName)) {
				newName = baseName + " (" + (counter++) + ")";
			}
			return newName;
		}
	}

	/**
	 * Double-click action that opens the first selected node's item in a dialog editor using the
	 * default descriptor.
	 */
	private class OpenInDialogAction extends Action {
		@Override
		public void run() {
			// run passes a null event; runWithEvent never reads it.
			runWithEvent(null);
		}

		@Override
		public void runWithEvent(ActionEvent event) {
			IComponentNode node = (IComponentNode) ((IStructuredSelection) m_tree.getSelectionProvider().getSelection()).getFirstElement();
			//we need to reload the application item from the application model at this time
			//DO NOT TRY AND OPTIMISE BY USING THE APP ITEM IN THE COMPONENT NODE.
			IApplicationItem appItemSelected = null;
			// An empty selection leaves both node and item null, and nothing is opened.
			if (node != null) {
				appItemSelected = m_workspace.getProject().getApplicationModel().getItem(node.getID());
			}
			if (appItemSelected != null) {
				final ResourceViewerUtils.DialogResourceEditor dialogEditor = ResourceViewerUtils.getDialogEditor(m_viewSite, appItemSelected, "default.descriptor");
				// If no dialog editor is returned for the item, nothing is shown.
				if (dialogEditor != null) {
					dialogEditor.setVisible(true);
					if (!dialogEditor.wasCancelled()) {
						// The refresh runs on a timer thread after 200 ms and then uses
						// invokeAndWait to move onto the Swing event thread, because the tree
						// model must be changed there.
						Timer timer = new Timer();
										//refresh the node shortly after the dialog has closed
										timer.schedule(new TimerTask() {
											@Override
											public void run() {
												try {
													SwingUtilities.invokeAndWait(() -> m_tree.getModel().nodeChanged(m_tree, node));
												} catch (InvocationTargetException | InterruptedException e) {
													Logger.getLogger(PhysicalInputStrategy.class.getName()).log(Level.SEVERE, null, e);
													// Restores the interrupt flag that catching
													// InterruptedException cleared, so the timer thread
													// still sees the interrupt.
													if ( e instanceof InterruptedException ) {
														Thread.currentThread().interrupt();
													}
												}
											}
										}, 200);
					}
				}
			} 
		}
	}
	/**
	 * Context-menu builder for the nodes given to getMenuPopulator. It keeps its own copy of the
	 * list, so later changes to the caller's list do not affect it.
	 */
	private class ArchitectureSchoolPhysicalMenuDecorator implements IMenuCreator {
		private final List<IComponentNode> m_componentNodes = new ArrayList<IComponentNode>();

		public ArchitectureSchoolPhysicalMenuDecorator(List<IComponentNode> nodes) {
			
			for(IComponentNode node: nodes){
				m_componentNodes.add(node);
			}
			
		}

		@Override
		public void fill(JMenu menu) {
			// Only the first node decides the menu contents; an empty list throws
			// IndexOutOfBoundsException here.
			IComponentNode node = m_componentNodes.get(0);
			final String itemType = node.getType();
			final String itemID = node.getID();

			if (itemType.equals("physical_grouping_resource")) {
				X_createAddItemsSubMenu(menu, node);

			} else {

				menu.add(X_createMenuItem(CommonActionFactory.getInstance().createAction("COPY", m_tree)));
				menu.add(X_createMenuItem(CommonActionFactory.getInstance().createAction("PASTE", m_tree)));
				
				X_addDisconnectAction(menu, itemID, itemType);

				// These three server types get a plain rebuild entry, while database connections
				// go through a confirmation check first.
				if ("iprocess_connection_resource".equals(itemType) || "mywebmethods_server_resource".equals(itemType) || "amx_bpm_server_resource".equals(itemType)) {
					X_addRebuildAction(menu, itemID);
				} else if (itemType.equals("database_connection_resource")) {
					X_addDBRebuildAction(menu, itemID);
				}

				// The separator is added only when entries already precede Delete, so the menu
				// never starts with a separator.
				if (menu.getPopupMenu().getComponentCount() != 0) {
					menu.addSeparator();
				}
				// Delete comes from the tree's current input strategy; with this strategy
				// installed, that is a PhysicalDeleteAction.
				menu.add(new SwingAbstractActionIActionWrapper(m_tree.getInputStrategy().getOverideDeleteAction(), SharedImages.DELETE.getFullPath()));
			}

			// The SCM entries are added on both branches, for grouping and non-grouping nodes
			// alike.
			if (JGitProjectStatusUtil.hasRepository(m_tree.getProject())) {
				// Add SCM operations
				MenuUtils.separator(menu);
				MenuUtils.add(menu, m_tree, "JGIT_CHECKOUT");
				MenuUtils.add(menu, m_tree, "JGIT_COMMIT");
			}
		}

		private void X_addRebuildAction(JMenu menu, final String itemID) {
			final RebuildItemAction rebuildItemAction = new RebuildItemAction(m_workspace, m_workbenchWindow, itemID);
			menu.add(new SwingAbstractActionIActionWrapper(rebuildItemAction, "com/talnoro/ghTester/images/rebuild.gif"));
		}

		/**
		 * The database rebuild entry appears only when the item has a connection pool in the
		 * current environment and stored-procedure retrieval is enabled. The action asks for
		 * confirmation with a large-schema warning before it runs the rebuild.
		 */
		private void X_addDBRebuildAction(JMenu menu, final String itemID) {
			final DbConnectionPool pool = DomainModelUtils.getInstanceForPhysical(m_workspace.getProject().getDbConnectionPoolRegistry(m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID()), itemID);
			if (pool != null && pool.getParameters().isStoredProceduresRetrievalEnabled()) {
				final RebuildItemAction rebuildItemAction = new RebuildItemAction(m_workspace, m_workbenchWindow, itemID) {
					@Override
					public void runWithEvent(ActionEvent event) {
						boolean cont = GeneralGUIUtils.showWarningWithOption(GHMessages.PhysicalInputStrategy_rebuildingALargeDBSchema, GHMessages.PhysicalInputStrategy_rebuildDBSchema, m_workbenchWindow.getFrame());
						if (cont) {
							super.runWithEvent(event);
						}
					}
				};
				// The same flag was checked above, so the action is always enabled when it is
				// added.
				rebuildItemAction.setEnabled(pool.getParameters().isStoredProceduresRetrievalEnabled());
				menu.add(new SwingAbstractActionIActionWrapper(rebuildItemAction, "com/talnoro/ghTester/images/rebuild.gif"));
			}
		}

		private void X_addDisconnectAction(JMenu menu, final String itemID, final String itemType) {
			try {
				// The disconnector is looked up by item type. Types without one, or whose context
				// hides it for the current selection, get no Disconnect entry.
				final Disconnector disconnector = DisconnectorManager.getInstance().getInstance(itemType);
				ISelection selection = m_tree.getSelectionProvider().getSelection();
				if (disconnector != null && disconnector.getContext().isVisable(selection)) {
					if (menu.getPopupMenu().getComponentCount() != 0) {
						menu.addSeparator();
					}
					menu.add(IActions.adapt(new JMenuItem(), new DisconnectAction(disconnector, selection, m_workspace.getProject().getApplicationModel().getEditableResource(itemID), menu)));
				}
			} catch (Exception ex) {
				// Checked exceptions are wrapped so they can propagate out of fill.
				throw new RuntimeException(ex);
			}
		}

		/**
		 * Builds the New submenu. Tagged menu contributions for the default descriptor are
		 * gathered into a temporary ContributionManager, and each collected item then fills the
		 * submenu in iteration order.
		 */
		private void X_createAddItemsSubMenu(final JMenu menu, final IComponentNode compNode) {

			
			final WorkbenchWindowContext modelComponent = new PhysicalTreeWorkbenchWindowContext(m_workspace, m_workbenchWindow, m_tree, m_viewSite);
			final JMenu newMenu = new JMenu(GHMessages.PhysicalInputStrategy_new);

			
			IContributionManager menuContributionManager = new ContributionManager() {

				// Left empty because the manager only collects the contribution items and is never
				// updated.
				protected void doUpdate(boolean force) {
				}
			};
			com.talnoro.ghTester.architectureschool.ui.views.MenuUtils.buildTaggedMenus(m_viewSite.getPage().getWorkbenchWindow(), m_workspace, m_viewSite, modelComponent, menuContributionManager, "default.descriptor");
			Iterator<IContributionItem> items = menuContributionManager.getItems();
			while (items.hasNext()) {
				IContributionItem contributionItem = items.next();
				contributionItem.fill(newMenu);
			}

			menu.add(newMenu);
		}

		
	}

	/**
	 * Wraps a JFace-style action in a Swing menu item, copying its text, icon, enabled state and
	 * tooltip once, so later changes to the action are not shown. A click forwards the Swing event
	 * to runWithEvent.
	 */
	private JMenuItem X_createMenuItem(final IAction action) {
		final JMenuItem item = new JMenuItem(action.getText());
		if (action.getImageDescriptor() != null) {
			item.setIcon(new ImageIcon(action.getImageDescriptor().createImage()));
		}
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.runWithEvent(e);
			}
		});
		item.setEnabled(action.isEnabled());
		item.setToolTipText(action.getToolTipText());
		return item;
	}

}

/*
 * Mirrors the logical part of a project's application model as nodes in a diagram and keeps them
 * current. The constructor builds the node tree from the working logical root, restores saved
 * positions from Diagrams/logical.props, and then registers for application model, project and
 * task context events. Model events then add, remove, rename, move or redecorate nodes, found
 * through a map from item ID to diagram object ID. Added nodes are queued and handed to a
 * pluggable layout action when a batch ends. dispose must be called to unregister the three
 * listeners, and saveLayout writes positions back.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.applicationmodel.impl.ApplicationModelEventImpl;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContextListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.model.IlvPreorderEnumeration;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSDMRenderer;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;

public class LogicalNodeController implements ProjectListener, WorkspaceTaskContextListener {

	/**
	 * Grouping items never get a node of their own; their children are attached to the nearest
	 * non-grouping ancestor's node instead.
	 */
	private static final List<String> EXCLUDED_TYPES = Collections.singletonList("grouping_resource");

	private static final Logger log = Logger.getLogger(LogicalNodeController.class.getName());

	/**
	 * Maps an application item ID to the diagram model's ID for that item's node. Entries are
	 * added only in X_addItemToDiagrammer and the whole map is dropped when the logical root
	 * changes; every lookup from an event goes through getObjectForResourceID and this map.
	 */
	private final Map<String, String> m_objectIdFromResourceId = new HashMap<String, String>();

	private final IlvDiagrammer m_diagrammer;

	private final IlvSDMModel m_model;

	/**
	 * Saved node positions keyed by item ID, each value an "x,y" string; loaded once in the
	 * constructor and passed back to the helper that saves the layout.
	 */
	private final Properties m_persistedXYCoordsForContextProperties = new Properties();

	private final TagReplacer m_tagReplacer;

	private final IApplicationModelListener m_listener;

	private final Project m_project;

	private final WorkspaceTaskContext m_taskContext;

	/**
	 * Optional callback that receives the nodes added during a batch; when null, queued nodes are
	 * discarded at the end of the batch.
	 */
	private Visitor<Iterable<Object>> m_layoutAction;
	/**
	 * Nodes created by ITEM_ADDED events and not yet laid out. Nodes added outside a batch also
	 * collect here until the next batch end or setLayoutAction.
	 */
	private final Collection<Object> m_layoutLater = new ArrayList<>();

	/**
	 * A node property that defines if the logical node has contains any children
	 * nodes.
	 */
	private static final String NODEPROPERTY_HASCHILDREN = "hasChildren";

	private static final URL NO_TRANSPORT_ICON = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/32x32_warning.png");
	private static final URL MEP_IN_ONLY_ICON = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/32x32_exchangepattern1.png");
	private static final URL MEP_OUT_ONLY_ICON = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/32x32_exchangepattern1.png");
	private static final URL MEP_IN_OUT_PUBLISH_ICON = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/32x32_exchangepattern2.png");
	private static final URL MEP_IN_OUT_ICON = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/32x32_exchangepattern3.png");

	/**
	 * Creates a new LogicalNodeController
	 * 
	 * @param workspace
	 *            The workspace whose project the logical nodes are to support
	 * @param diagrammer
	 *            The diagrammer that is to manage the logical nodes.
	 * @param doLayout
	 *            The flag that indicates whether or not the nodes from the tree
	 *            need to be laid out in the diagrammer. True => yes, they need to
	 *            be laid out; false => no, they don't need to be laid out.
	 */
	public LogicalNodeController(final GHTesterWorkspace workspace, final IlvDiagrammer diagrammer, Boolean[] doLayout) {
		// doLayout is an out parameter: when it is non-null, X_loadModel writes into element 0
		// whether a fresh layout is needed.
		this.m_project = workspace.getProject();
		this.m_taskContext = workspace.getWorkspaceTaskContext();
		this.m_tagReplacer = new TagDataStoreTagReplacer(new ProjectTagDataStore(m_project));
		this.m_diagrammer = diagrammer;
		this.m_model = diagrammer.getEngine().getModel();

		// Positions are read before the first load so that loaded nodes take their saved
		// coordinates instead of positions relative to their parent.
		m_persistedXYCoordsForContextProperties.putAll(DiagrammerUtils.loadDiagramProperties(workspace.getProject().getRoot().getFile("Diagrams/logical.props")));
		DiagrammerUtils.gitignore(m_project, "Diagrams/logical.props");
		// The model is loaded before any listener is registered, so the initial population never
		// passes through the event handlers below.
		X_loadModel(m_persistedXYCoordsForContextProperties, doLayout);
		
		
		// Dispatches each application model event by type to the matching handler. Any exception
		// is caught and printed, so one bad item does not stop later events. START and END batch
		// events toggle model adjustment and flush the layout queue.
		m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				try {
					if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.START_BATCH_MODE) {
						X_processStartBatchMode();
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.END_BATCH_MODE) {
						X_processEndBatchMode();
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED) {
						X_processCreatedEvent(event, m_layoutLater);
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED) {
						X_processRemovedEvent(event);
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED) {
						X_processRenamedEvent(event);
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED) {
						X_processUpdatedEvent(event);
					}
					else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED) {
						X_processMovedEvent(event);
					}
				} 
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Registration order does not matter here, but all three registrations are undone in
		// dispose.
		m_project.getApplicationModel().addListener(m_listener, IApplicationModel.ALL_EVENTS, IApplicationModel.ALL_ITEMS);
		m_project.addProjectListener(this);
		m_taskContext.addWorkspaceTaskContextListener(this);
	}

	public void saveLayout() throws CoreException {
		// Uses the same properties object that was loaded at construction, so positions for items
		// outside the current context are passed back to the save helper as well.
		DiagrammerUtils.saveModelLayout(m_project.getRoot().getFile("Diagrams/logical.props"), m_model, m_persistedXYCoordsForContextProperties);
		DiagrammerUtils.gitignore(m_project, "Diagrams/logical.props");
	}
	
	/**
	 * Find the diagram node that corresponds to the given resource id
	 * 
	 * @param resourceID
	 *            The resourceID of a diagram node
	 * @return The diagram node corresponding to the resourceID or null if the
	 *         resourceID is unknown or does not correspond to any of the diagram
	 *         nodes
	 */
	public Object getObjectForResourceID(final String resourceID) {
		// Two-step lookup: item ID to diagram ID through the map, then diagram ID to object
		// through the model. It returns null for items that never produced a node, such as
		// grouping or schema items.
		final String objectId = m_objectIdFromResourceId.get(resourceID);
		if (objectId != null) {
			return m_model.getObject(objectId);
		}
		return null;
	}

	// WorkspaceTaskContextListener INTERFACE IMPLEMENTATION
	@Override
	public void contextLogicalRootIDCleared() {
		// A cleared root is handled exactly like a change; the reload reads whatever root ID the
		// task context now reports.
		contextLogicalRootIDUpdated();
	}

	@Override
	public void contextLogicalRootIDUpdated() {
		final IlvSDMModel model = m_model;
		// The flag returned by beginAdjustment is handed back in finally, so the engine leaves
		// adjustment mode even if the reload throws.
		final boolean enable = DiagrammerUtils.beginAdjustment(m_diagrammer.getEngine());
		try {
			final List<Object> objects = new ArrayList<Object>();
			// The helper fills objects with the diagram objects to remove, given the model and the
			// saved coordinates; the objects are removed only after the collection is complete, so
			// the model is not changed while it is being read.
			DiagrammerUtils.populatePropsFromObjectProps(objects, model, m_persistedXYCoordsForContextProperties);
			for (final Object object : objects) {
				model.removeObject(object);
			}

			// The map must be cleared because every node it pointed to has just been removed; the
			// reload then repopulates it. A null doLayout means no layout flag is reported.
			m_objectIdFromResourceId.clear();
			X_loadModel(m_persistedXYCoordsForContextProperties, null);
		} finally {
			DiagrammerUtils.completeAdjustment(m_diagrammer.getEngine(), enable);
		}
	}

	// ProjectListener INTERFACE IMPLEMENTATION
	@Override
	public void projectEvent(ProjectEvent event) {
		if (event.getType() == ProjectEvent.Type.ENVIRONMENT_CHANGED) {
			// The tooltip refresh is posted to the dispatch thread instead of running on the
			// thread that delivered the project event.
			GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
				@Override
				public void run() {
					X_processEnvironmentChanged();
				}
			});
		}
	}

	// --------------------------------------------------------
	// ----------------- Resource cleanup ---------------------
	// --------------------------------------------------------

	/**
	 * Releases all the data structures and resources being used by this instance.
	 * Object instances cannot be used once this method has been called.
	 */
	public void dispose() {
		// After this call the controller receives no more callbacks, but the nodes it created stay
		// in the diagram model.
		m_project.getApplicationModel().removeListener(m_listener);
		m_project.removeProjectListener(this);
		m_taskContext.removeWorkspaceTaskContextListener(this);
	}

	/**
	 * Nudges the node, force refresh the tool tip in particular
	 */
	public void nudge(final IApplicationItem applicationItem) {
		// Sends a synthetic ITEM_CHANGED event through the same wrapped listener, so the item's
		// tooltip and operation decorations are rebuilt exactly as for a real change.
		m_listener.applicationItemEvent(new ApplicationModelEventImpl(null, ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, applicationItem, null));
	}

	public void setLayoutAction(Visitor<Iterable<Object>> action) {
		// Nodes queued before the new action was set are dropped, so an action never receives
		// nodes that were added before it was installed.
		m_layoutLater.clear();
		m_layoutAction = action;
	}
	private void X_processStartBatchMode() {
		// Marks the diagram model as adjusting for the length of a batch of application model
		// events.
		m_model.setAdjusting(true);		
	}
	
	private void X_processEndBatchMode() {
		m_model.setAdjusting(false);
		// nodes that were added to the model but not laid out are now laid out
		List<Object> toLayout = new ArrayList<>(m_layoutLater);
		if (m_layoutAction != null) {
			m_layoutAction.visit(toLayout);
		}
		m_layoutLater.clear();		
	}

	private void X_processUpdatedEvent(final ApplicationModelEvent event) {
		// A change to the currently selected environment can alter the binding text of any node,
		// so the whole diagram is redecorated instead of a single node.
		if (event.getItem().getID().equals(m_project.getEnvironmentRegistry().getEnvironmentID())) {
			// if the environment changes, we will need to update nodes related to bound infrastructure components
			X_processEnvironmentChanged();
		} else {
			final IApplicationItem item = event.getItem();
			final String type = item.getType();
			final Object object = getObjectForResourceID(item.getID());
			// An infrastructure component's text appears in the tooltip of its own node and in the
			// transport decorations of operations that refer to it, so both are refreshed. Changes
			// to other item types do nothing here.
			if ("infrastructure_component_resource".equals(type)) {
				X_updateNodeToolTip(object, item);

				// The invoke/reply operations for this infrastructure component may need to be refreshed
				final IApplicationModel model = m_project.getApplicationModel();
				// Only items of type operation_resource that refer to this component are
				// redecorated; a null list means there is nothing further to update.
				final List<String> ids = model.getReferersOfType(item.getID(), "operation_resource");
				if (ids != null) {
					for (final String id : ids) {
						final IApplicationItem opItem = model.getItem(id);
						final Object node = getObjectForResourceID(id);
						X_updateNodeToolTip(node, opItem);
					}

					return;
				}
			} else if ("operation_resource".equals(type)) {
				X_updateNodeToolTip(object, item);
			}
		}
	}

	private void X_processEnvironmentChanged() {
		// the environment has changed so we may need to update some nodes
		final IlvPreorderEnumeration enumeration = new IlvPreorderEnumeration(m_model);
		while (enumeration.hasMoreElements()) {
			final Object object = enumeration.nextElement();
			if (!m_model.isLink(object)) {
				final String resourceID = (String) m_model.getObjectProperty(object, "id");
				final IApplicationItem item = m_project.getApplicationModel().getItem(resourceID);
				if (item != null) {
					X_updateNodeToolTip(object, item);
				}
			}
		}
	}


	private void X_processRenamedEvent(final ApplicationModelEvent event) {
		Object object = getObjectForResourceID(event.getItem().getID());
		if (object != null) {
			X_updateNodeNameAndToolTip(object, event.getItem());
		}
	}

	private void X_processRemovedEvent(final ApplicationModelEvent event) {
		Object object = getObjectForResourceID(event.getItem().getID());
		if (object != null) {
			// The parent is captured before removal so that its hasChildren flag can be recomputed
			// afterwards; a top-level node has no parent node, and setHasChildrenProperty ignores
			// it.
			IlvDefaultSDMNode parentNode = (IlvDefaultSDMNode) m_model.getParent(object);
			// Removes the node together with all of its descendants, children first.
			X_recursivelyRemoveObjectAndChildren(object);
			setHasChildrenProperty(parentNode, true);
		}
	}

	private void X_processCreatedEvent(final ApplicationModelEvent event, Collection<Object> layoutLater) {
		Object groupParent = null;
		// The diagram parent skips any grouping ancestors. groupParent stays null for a top-level
		// item, and the new node then becomes a root node of the diagram.
		IApplicationItem parent = X_getDiagramParent(event);
		if (parent != null) {
			groupParent = getObjectForResourceID(parent.getID());
		}
		// No coordinates are passed, so the new node is placed relative to its parent rather than
		// at a saved position.
		Object obj = X_addItemToDiagrammer(event.getItem(), groupParent, null);
		if (layoutLater != null && obj != null) {
			layoutLater.add(obj);
		}
		setHasChildrenProperty(groupParent, true);
	}

	private void X_processMovedEvent(final ApplicationModelEvent event) {
		Object movedItem = getObjectForResourceID(event.getItem().getID());
		if (movedItem != null) {
			// Both the old and the new parent have their hasChildren flag recomputed, because the
			// move can empty one and fill the other.
			IlvDefaultSDMNode oldParent = (IlvDefaultSDMNode) m_model.getParent(movedItem);
			m_model.removeObject(movedItem);
			setHasChildrenProperty(oldParent, true);

			// The new parent is the node of the nearest ancestor whose type is not excluded, so
			// moving an item into a grouping item attaches it to that grouping item's parent node.
			Object newParent = getParent(event.getItem(), EXCLUDED_TYPES);

			m_model.addObject(movedItem, newParent, null);
			setHasChildrenProperty(newParent, true);
		}
	}

	private Object getParent(IApplicationItem applicationItem, List<String> excludedTypes) {
		// Recurses up past excluded ancestors; unlike X_getDiagramParent it has no stop at the
		// logical root or at a null parent.
		if (excludedTypes.contains(applicationItem.getParent().getType())) {
			return getParent(applicationItem.getParent(), excludedTypes);
		} else {
			return getObjectForResourceID(applicationItem.getParent().getID());
		}
	}

	private IApplicationItem X_getDiagramParent(final ApplicationModelEvent event) {
		IApplicationItem parent = event.getItem().getParent();
		// Climbs past grouping ancestors but stops at the logical root or at null. For Root >
		// Group > Item the result is Root, whose ID has no node in the map, so the caller gets a
		// null parent.
		while (parent != null && !parent.getID().equals(ApplicationModelRoot.LOGICAL.getRootID()) && parent.getType().equals("grouping_resource")) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * Load the model into the diagram.
	 *
	 * @param xAndYCoordinates
	 *            The persisted node positions, keyed by resource id
	 * @param doLayout
	 *            Whether or not to run layout the first time the model is populated (normally layout is needed if diagram is opened for the first time)
	 */
	private void X_loadModel(Properties xAndYCoordinates, Boolean[] doLayout) {
		// The tree is read from the working logical root that the task context currently reports;
		// when that item does not exist nothing is added, but the layout flag is still set.
		final IApplicationItem logicalRoot = m_project.getApplicationModel().getItem(m_taskContext.getWorkingLogicalRootID());
		if (logicalRoot != null) {
			Collection<IApplicationItem> children = logicalRoot.getChildren();
			final boolean enable = DiagrammerUtils.beginAdjustment(m_diagrammer.getEngine());
			try {
				X_recursivelyAddItemsToDiagrammer(children, null, xAndYCoordinates);
			} finally {
				DiagrammerUtils.completeAdjustment(m_diagrammer.getEngine(), enable);
			}
		}
		if (doLayout != null) {
			// Layout is requested only when there are no saved positions at all. For example, a
			// missing or empty logical.props yields true, while a single saved entry yields false.
			doLayout[0] = xAndYCoordinates == null || xAndYCoordinates.isEmpty();
		}
	}

	private Object X_addItemToDiagrammer(final IApplicationItem item, final Object groupParent, final Properties xAndYCoordinates) {
		final String itemType = item.getType();

		Object node = null;

		// Returning the incoming parent lets the caller attach a grouping item's children directly
		// to that parent.
		if (EXCLUDED_TYPES.contains(itemType)) {
			return groupParent;
		}

		// Nodes are made only for logical types that are not schema templates; every other type
		// returns null, and its whole subtree is skipped during loading.
		if (DomainModelManager.getInstance().isLogicalType(itemType) && !EditableResourceManagerUtils.getTemplateIDsOfGroup("Schemas").contains(itemType)) {
			node = m_model.createNode("node");
			final String itemId = item.getID();
			m_model.setObjectProperty(node, "id", itemId);

			// The load path passes the saved positions, and the event path passes null, so newly
			// created items are positioned relative to their parent.
			if (xAndYCoordinates != null) {
				setXandY(m_model, node, xAndYCoordinates.get(itemId));
			} else {
				DiagrammerUtils.setXandYRelativeToParent(m_model, groupParent, node);
			}


			m_model.setObjectProperty(node, "componentType", itemType);
			m_model.setObjectProperty(node, "sub", "false");

			// Infrastructure components are drawn as sub-components: their icon and
			// subComponentType come from the physical infrastructure type cached for the item, not
			// from the logical type.
			if ("infrastructure_component_resource".equals(itemType)) {
				final String physicalType = m_project.getEditableResourcePropertyCache().getProperty(itemId, "physicalInfrastructureType");
				m_model.setObjectProperty(node, "sub", "true");
				m_model.setObjectProperty(node, "subComponentType", physicalType);
				m_model.setObjectProperty(node, "iconPath", DiagrammerUtils.getIconURL(physicalType));
			} else {
				m_model.setObjectProperty(node, "iconPath", DiagrammerUtils.getIconURL(itemType));
			}

			X_updateNodeNameAndToolTip(node, item);

			m_model.addObject(node, groupParent, null);
			// Registers the node so that later events for this item can find it; the key is the
			// item ID and the value is the ID the model assigned to the node.
			m_objectIdFromResourceId.put(itemId, m_model.getID(node));
		}

		return node;
	}

	private static void setXandY(IlvSDMModel model, Object object, Object obj) {
		String val;
		String[] splitVal;
		// Accepts only a String of exactly two comma-separated parts. For example, "120,45" sets x
		// to "120" and y to "45", while a missing entry or "1,2,3" leaves the node without
		// coordinates.
		if (obj instanceof String) {
			val = (String) obj;
			splitVal = val.split(","); // $NON-NLS-1$
			if (splitVal != null && splitVal.length == 2) {
				model.setObjectProperty(object, "x", splitVal[0]);
				model.setObjectProperty(object, "y", splitVal[1]);
			}
		}
	}

	private void X_recursivelyAddItemsToDiagrammer(final Collection<IApplicationItem> children, final Object groupParent, Properties xAndYCoordinates) {
		if (children == null) {
			return;
		}

		// Example: Root > Group G > Component C > Operation O. G is excluded and returns the null
		// top-level parent, so C becomes a top-level node and O is nested under C. A schema item
		// returns null and is not a group, so its children are skipped.
		for (final IApplicationItem child : children) {
			Object object = X_addItemToDiagrammer(child, groupParent, xAndYCoordinates);
			// Children are visited only when their parent produced a node or is a grouping item,
			// which passes its own parent through (null at top level).
			if ((object != null || EXCLUDED_TYPES.contains(child.getType())) && child.getChildren() != null && child.getChildren().size() > 0) {
				X_recursivelyAddItemsToDiagrammer(child.getChildren(), object, xAndYCoordinates);
			}
		}
	}

	private void X_recursivelyRemoveObjectAndChildren(Object object) {
		// Children are removed before their parent so that every descendant is taken out of the
		// model by an explicit call.
		Enumeration<?> children = m_model.getChildren(object);
		if (children != null) {
			while (children.hasMoreElements()) {
				Object childObject = children.nextElement();
				X_recursivelyRemoveObjectAndChildren(childObject);
			}
		}
		m_model.removeObject(object);
	}

	private void X_updateNodeNameAndToolTip(final Object node, final IApplicationItem applicationItem) {
		m_model.setObjectProperty(node, "name", applicationItem.getName());
		X_updateNodeToolTip(node, applicationItem);
	}

	private void X_updateNodeToolTip(final Object node, final IApplicationItem applicationItem) {
		// Every node's main tooltip is rebuilt; operations also get their exchange pattern and
		// transport decorations refreshed.
		final String itemText = X_createNodeToolTip(applicationItem);
		m_model.setObjectProperty(node, "tooltip", itemText);

		// update the mep and transport tooltips as well..
		if ("operation_resource".equals(applicationItem.getType())) {
			decorateOperation(node, applicationItem);
		}
	}

	private void decorateOperation(final Object node, final IApplicationItem item) {
		final EditableResourcePropertyCache cache = m_project.getEditableResourcePropertyCache();
		final IApplicationModel model = m_project.getApplicationModel();
		final String operationId = item.getID();

		final String mepString = cache.getProperty(operationId, "mep");
		m_model.setObjectProperty(node, "mep", mepString);
		// valueOf requires the cached mep property to name an MEPType constant; a null or unknown
		// value throws, and inside the event listener that exception is caught and printed.
		final MEPType mepType = MEPType.valueOf(mepString);
		m_model.setObjectProperty(node, "mepTooltip", mepType.getDisplayName());
		
		Object mepIcon = "";
		// Any pattern not listed here, IN_OUT for example, falls to the default icon.
		switch (mepType) {
		case IN_OUT_PUBLISH:
			mepIcon = MEP_IN_OUT_PUBLISH_ICON;
			break;
		case IN_ONLY:
			mepIcon = MEP_IN_ONLY_ICON;
			break;
		case OUT_ONLY:
			mepIcon = MEP_OUT_ONLY_ICON;
			break;
		default:
			mepIcon = MEP_IN_OUT_ICON;
			break;
		}
		m_model.setObjectProperty(node, "mepIcon", mepIcon);

		String tooltip = "";
		Object icon = "";
		// there is always an in transport unless mep == out only
		if (!MEPType.OUT_ONLY.equals(mepType)) {
			icon = NO_TRANSPORT_ICON;
			String transportId = cache.getProperty(operationId, "invoke");
			// Starts from the warning icon, which is kept unless the invoke transport resolves to
			// an existing item.
			if (transportId != null) {
				final IApplicationItem transportItem = model.getItem(transportId);
				if (transportItem != null) {
					tooltip = X_createNodeToolTip(transportItem);
					// The icon type is the physical infrastructure type, or failing that one of
					// four listed template types; otherwise null is passed to getIconURL.
					String transportType = cache.getProperty(transportId, "physicalInfrastructureType");
					if (transportType == null) {
						String templateType = cache.getProperty(transportId, "template_type");
						if ("file_contents_transport".equals(templateType) || "wmis_service_component".equals(templateType) ||
								"sap_service_component".equals(templateType) || "bw_project_resource".equals(templateType)) {
							transportType = templateType;
						}
					}
					icon = DiagrammerUtils.getIconURL(transportType);
				}
			}
			// An empty tooltip means the transport was unset or missing. IN_OUT gets the plain
			// no-transport text, and every other pattern that reaches here gets the
			// no-publish-transport text.
			if (tooltip == null || tooltip.isEmpty()) {
				if (MEPType.IN_OUT.equals(mepType)) {
					tooltip = GHMessages.LogicalNodeController_noTransport;
				} else {
					tooltip = GHMessages.LogicalNodeController_noPublishTransport;
				}
			}
		}

		m_model.setObjectProperty(node, "inTransportTooltip", tooltip);
		m_model.setObjectProperty(node, "inTransportIcon", icon);

		tooltip = "";
		icon = "";
		// op with mep != in only should have a subscribe transport too
		if (MEPType.IN_OUT_PUBLISH.equals(mepType) || MEPType.OUT_ONLY.equals(mepType)) {
			tooltip = GHMessages.LogicalNodeController_noSubscribeTransport;
			icon = NO_TRANSPORT_ICON;
			String transportId = cache.getProperty(operationId, "reply");
			if (transportId != null) {
				final IApplicationItem transportItem = model.getItem(transportId);
				if (transportItem != null) {
					tooltip = X_createNodeToolTip(transportItem);
					String transportType = cache.getProperty(transportId, "physicalInfrastructureType");
					if (transportType == null) {
						String templateType = cache.getProperty(transportId, "template_type");
						if ("file_contents_transport".equals(templateType) || "wmis_service_component".equals(templateType) ||
								"sap_service_component".equals(templateType) || "bw_project_resource".equals(templateType)) {
							transportType = templateType;
						}
					}
					icon = DiagrammerUtils.getIconURL(transportType);
				}
			}
		}
		m_model.setObjectProperty(node, "outTransportTooltip", tooltip);
		m_model.setObjectProperty(node, "outTransportIcon", icon);
	}

	private String X_createNodeToolTip(final IApplicationItem applicationItem) {
		String name = applicationItem.getName();
		final String type = LogicalComponentUtils.getLogicalItemType(applicationItem, m_project);
		// Only types that have a logical binding type show binding information; all other items
		// use their plain name.
		if (DomainModelManager.getInstance().getLogicalBindingType(type) != null) {
			final String binding = m_project.getEnvironmentRegistry().getEnvironment().getBinding(applicationItem.getID());
			if (binding == null) {
				// An item with no binding in the current environment gets the "not currently
				// bound" text built from its name.
				return MessageFormat.format(GHMessages.LogicalNodeController_isNotCurrentlyBound, name);
			} else {
				String property = m_project.getEditableResourcePropertyCache().getProperty(binding, "selfDescribing");
				try {
					// Tags in the bound resource's self-describing text are expanded against the
					// project's tag data store; if a tag is unknown, the raw text is kept and the
					// exception is logged at fine level.
					property = String.valueOf(m_tagReplacer.processTaggedString(property));
				} catch (TagNotFoundException e) {
					Logger.getLogger(LogicalNodeController.class.getName()).fine(e.toString());
				}
				// When the bound resource has no self-describing text, the plain name is returned.
				if (property != null) {
					return MessageFormat.format(GHMessages.LogicalNodeController_boundTo, name, property);
				}
			}
		}
		return name;
	}

	/**
	 * Sets the {@link #NODEPROPERTY_HASCHILDREN} property on a passed node. The
	 * value is set to the size of the object's children array; 0=false, non-zero
	 * (i.e. >0)=true.
	 * 
	 * @param object
	 *            The object for which to set the property. If this value is null,
	 *            or if it is not an instance of {@link IlvDefaultSDMNode}, this
	 *            method will take no action.
	 * @param refresh
	 *            If this value is true this causes the diagrammer to be
	 *            refreshed. This value will act only when the property is set
	 *            such that the true/false state has been modified.
	 */
	private void setHasChildrenProperty(final Object object, final boolean refresh) {
		if (object == null || !(object instanceof IlvDefaultSDMNode)) {
			return;
		}

		// The property is absent (null) on a node that has never been checked, so the first call
		// always stores a value. After that, the model is written and refreshed only when the flag
		// actually changes.
		final Boolean oldHasChildren = (Boolean) m_model.getObjectProperty(object, NODEPROPERTY_HASCHILDREN);
		final Boolean newHasChildren = ((IlvDefaultSDMNode) object).getChildrenCount() != 0;
		if (oldHasChildren != newHasChildren) {
			m_model.setObjectProperty(object, NODEPROPERTY_HASCHILDREN, newHasChildren);
			if (refresh) {
				try {
					// Find the subgraph renderer before the refresh
					DiagrammingSubgraphRenderer preRefreshRenderer = null;
					DiagrammingSubgraphRenderer postRefreshRenderer = null;

					// Refreshing the diagrammer can replace the SubGraph renderer, so the instance
					// is captured before and after the refresh to tell whether it changed.
					IlvSDMRenderer foundRenderer = IlvRendererUtil.getRenderer(m_diagrammer.getEngine(), "SubGraph");
					if (foundRenderer instanceof DiagrammingSubgraphRenderer) {
						preRefreshRenderer = (DiagrammingSubgraphRenderer) foundRenderer;
					}

					m_diagrammer.refresh();

					// There is a new subgraph renderer after the refresh - replace listeners
					foundRenderer = IlvRendererUtil.getRenderer(m_diagrammer.getEngine(), "SubGraph");
					if (foundRenderer instanceof DiagrammingSubgraphRenderer) {
						postRefreshRenderer = (DiagrammingSubgraphRenderer) foundRenderer;
					}
					if (preRefreshRenderer != null && postRefreshRenderer != null && preRefreshRenderer != postRefreshRenderer) {
						// Listeners are moved from the old renderer to its replacement only when
						// both are DiagrammingSubgraphRenderer instances and differ.
						preRefreshRenderer.copyAndClearListeners(postRefreshRenderer);
					}
				} catch (final Exception e) {
					// A failed refresh is logged and not rethrown, so the property change above
					// still stands.
					log.log(Level.SEVERE, "Caught exception refreshing view", e);
				}
			}
		}
	}

}

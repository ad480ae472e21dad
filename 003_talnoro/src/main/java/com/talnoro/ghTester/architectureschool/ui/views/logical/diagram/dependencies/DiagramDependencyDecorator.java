/*
 * Keeps the dependency links of a logical diagram in step with the application model's
 * direct-reference table. At construction it computes direct references for every testable
 * definition and subscribes to application-model events, link-filter changes, task-context changes
 * and diagram selection. Each of these subscriptions ends in X_updateDiagramDependencies, which
 * rebuilds the link set. With nodes selected, every link is removed and recreated from the
 * selected nodes' referrers and from the references reachable from them, up to a
 * preference-controlled depth; with nothing selected, a link survives only if the table still
 * holds it. Dragging a link end to another node writes the change back into the resources'
 * dependency sets. Filter properties are read from and saved to Diagrams/logicalFilters.props.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.LinkFilterModelListener;
import com.talnoro.ghTester.architectureschool.ui.views.logical.DependencySelection;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.DiagrammerUtils;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalNodeController;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.gui.resourceviewer.probetree.OperationDependencyUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContextListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMEngineSelectionEvent;
import ilog.views.sdm.event.SDMEngineSelectionListener;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.model.IlvDefaultSDMNode;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.core.runtime.CoreException;

public class DiagramDependencyDecorator implements LinkFilterModelListener, WorkspaceTaskContextListener, DependencySelection {
	private static final Logger log = Logger.getLogger( DiagramDependencyDecorator.class.getName() );

	/**
	 * Type name passed to createLink for every link this class builds.
	 */
	private static final String LINK_TYPE = "link";  //$NON-NLS-1$
	/**
	 * Tag of the diagram nodes that linkDestinationChanged deletes once a link has been dropped
	 * onto them.
	 */
	private static final String ANCHOR_TYPE = "anchor"; //$NON-NLS-1$

	private final GHTesterWorkspace m_workspace;
	private final IlvDiagrammer m_diagrammer;
	private final IApplicationModel m_applicationModel;
	private final LogicalNodeController m_logicalDiagrammingMediator;
	/**
	 * Only read back by isLinkLayerVisible; the visibility itself is applied through the filter's
	 * override.
	 */
	private boolean m_linkLayerVisible = true;
	private final DependencyFilterModel m_dependencyFilter;
	private final HighlightSelection m_highlightSelection;
	/**
	 * Used to ask whether a selected node is expanded, which decides if its children count as
	 * selected.
	 */
	private final IlvSubGraphRenderer m_renderer;
	private final IApplicationModelListener m_listener;

	public DiagramDependencyDecorator(final GHTesterWorkspace workspace, IlvDiagrammer diagrammer, LogicalNodeController logicalDiagrammingMediator) {
		m_workspace = workspace;
		m_logicalDiagrammingMediator = logicalDiagrammingMediator;
		m_applicationModel = workspace.getProject().getApplicationModel();
		m_diagrammer = diagrammer;
		// The renderer is looked up by the name "SubGraph", and the cast assumes that this
		// renderer is an IlvSubGraphRenderer.
		m_renderer = (IlvSubGraphRenderer) IlvRendererUtil.getRenderer( m_diagrammer.getEngine(), "SubGraph" ); //$NON-NLS-1$

		// saveModel writes back to the same project-relative file, so filter settings persist
		// between sessions.
		m_dependencyFilter = new DependencyFilterModel( DiagrammerUtils.loadDiagramProperties(workspace.getProject().getRoot().getFile("Diagrams/logicalFilters.props")) ); //$NON-NLS-1$

		// Fills the direct-reference table before the first layout and before any listener can
		// trigger a rebuild that reads it.
		X_loadModel();

		diagrammer.layoutLinks();

		// Dispatches on the event type; any type other than added, removed, renamed or changed is
		// ignored.
		m_listener = IApplicationModelListeners.inEventDispatchThread(new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(ApplicationModelEvent event) {
				if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED) {
					X_processCreatedEvent(event);
				} else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED) {
					X_processRemovedEvent(event);
				} else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED) {
					X_processRenamedEvent(event);
				} else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED) {
					X_processUpdatedEvent(event);
				}
			}
		});
		// Registered for all events on all items; dispose removes this same listener object.
		workspace.getProject().getApplicationModel().addListener(m_listener, IApplicationModel.ALL_EVENTS, IApplicationModel.ALL_ITEMS);

		m_dependencyFilter.addLinkFilterModelListener( this );

		m_highlightSelection = new HighlightSelection();
		diagrammer.getEngine().addSDMEngineSelectionListener( m_highlightSelection );

		workspace.getWorkspaceTaskContext().addWorkspaceTaskContextListener( this );

		// Only link reconnection events act here; the four other callbacks are empty.
		diagrammer.getEngine().getModel().addSDMModelListener( new SDMModelListener() {
			@Override public void objectRemoved(SDMModelEvent arg0) {}
			@Override public void objectAdded(SDMModelEvent arg0) {}

			@Override
			public void linkSourceChanged(SDMModelEvent event) {
				IlvSDMModel model = event.getModel();
				Object linkObject = event.getObject();
				// The link's fromResourceID property is the value X_addLinkFromSourceToTarget
				// stored at creation, and this handler does not update it, so it names the source
				// the link had before the drag.
				String oldSourceId = (String) model.getObjectProperty(linkObject, "fromResourceID"); //$NON-NLS-1$
				Object newSource = model.getFrom(linkObject);
				String newSourceId = (String) model.getObjectProperty(newSource, "id"); //$NON-NLS-1$
				String targetId = (String) model.getObjectProperty(linkObject, "toResourceID"); //$NON-NLS-1$

				// If any of the three IDs is missing (for example, a link lacking the resource-ID
				// properties), the model is left untouched.
				if (oldSourceId != null && targetId!=null && newSourceId != null) {
					// The target ID is taken out of the old source's dependency set and put into
					// the new source's set, saving each resource separately; both resources must
					// be AbstractTestableDefinition or the casts fail.
					AbstractTestableDefinition resource = (AbstractTestableDefinition) m_applicationModel.getEditableResource(oldSourceId);
					Set<String> deps = resource.getDependencies().mutable();
					deps.remove(targetId);
					m_applicationModel.saveEditableResource(oldSourceId, resource);

					resource = (AbstractTestableDefinition) m_applicationModel.getEditableResource(newSourceId);
					deps = resource.getDependencies().mutable();
					deps.add(targetId);
					m_applicationModel.saveEditableResource(newSourceId, resource);
				}
			}

			@Override
			public void linkDestinationChanged(SDMModelEvent event) {
				IlvSDMModel model = event.getModel();
				Object linkObject = event.getObject();
				// toResourceID still holds the target from before the drag, because it is only
				// written when the link is created.
				String oldTargetId = (String) model.getObjectProperty(linkObject, "toResourceID"); //$NON-NLS-1$
				Object newTarget = model.getTo(linkObject);
				String newTargetId = (String) model.getObjectProperty(newTarget, "id"); //$NON-NLS-1$
				String sourceId = (String) model.getObjectProperty(linkObject, "fromResourceID"); //$NON-NLS-1$

				if (oldTargetId != null && sourceId!=null && newTargetId != null) {
					AbstractTestableDefinition resource = (AbstractTestableDefinition) m_applicationModel.getEditableResource(sourceId);
					Set<String> deps = resource.getDependencies().mutable();
					// Removing before adding turns {A,B} with old target B and new target C into
					// {A,C}; if C equals B, the set ends as it began.
					deps.remove(oldTargetId);
					deps.add(newTargetId);
					m_applicationModel.saveEditableResource(sourceId, resource);
				}

				// This removal runs even when the dependency update above was skipped for missing
				// IDs.
				if (newTarget instanceof IlvDefaultSDMNode && ANCHOR_TYPE.equals(((IlvDefaultSDMNode)newTarget).getTag())) {
					model.removeObject(newTarget);
				}
			}

			@Override public void dataChanged(SDMModelEvent arg0) {}
			@Override public void adjustmentFinished(SDMModelEvent arg0) {}
		} );
	}

	public void saveModel() throws CoreException {
		// Any CoreException from writing the file reaches the caller.
		DiagrammerUtils.saveDiagramProperties(m_workspace.getProject().getRoot().getFile("Diagrams/logicalFilters.props"), m_dependencyFilter.getProperties());//$NON-NLS-1$
	}

	@Override
	public List<Dependency> getSelectedDependencies() {
		List<Dependency> selectedDependencies = new ArrayList<Dependency>();
		Iterator<?> selectedObjects = m_diagrammer.getSelectedObjects();
		if (selectedObjects != null) {
			while (selectedObjects.hasNext()) {
				Object next = selectedObjects.next();
				if (m_diagrammer.isLink(next)) {
					String fromID = (String) m_diagrammer.getObjectProperty(next,"fromResourceID"); //$NON-NLS-1$
					String toID = (String) m_diagrammer.getObjectProperty(next,"toResourceID"); //$NON-NLS-1$
					Dependency dep = new Dependency(fromID, toID);
					selectedDependencies.add(dep);
				}
			}
		}
		return selectedDependencies;
	}

	public boolean isLinkLayerVisible() {
		return m_linkLayerVisible;
	}

	public void setLinkLayerVisible( boolean visible ) {
		m_linkLayerVisible = visible;
		// The override is handed to the filter model; this class does not rebuild links here
		// itself.
		m_dependencyFilter.setVisibleOverride(visible);
	}

	public DependencyFilterModel getDependencyFilter() {
		return m_dependencyFilter;
	}
	/**
	 * Clearing the root is handled exactly like changing it: a full rebuild.
	 */
	@Override
	public void contextLogicalRootIDCleared() {
		contextLogicalRootIDUpdated();
	}
	@Override
	public void contextLogicalRootIDUpdated() {
		filterModelChanged();
	}
	/**
	 * This entry point logs failures instead of throwing, so an error while rebuilding does not
	 * propagate back into the notifying filter model.
	 */
	@Override
	public void filterModelChanged() {
		try {
			X_updateDiagramDependencies();
		} catch (Exception e) {
			log.log( Level.SEVERE, "Caught unexpected exception while updating dependencies", e); //$NON-NLS-1$
		}
	}

	/**
	 * For a changed testable definition, recomputes and stores its direct operation references,
	 * then rebuilds; changes to any other item type trigger no rebuild.
	 */
	private void X_processUpdatedEvent(ApplicationModelEvent event) {
		if (AbstractTestableDefinition.isAssignableFrom(event.getItem().getType())) {
			Set<String> updateDirectList = OperationDependencyUtils.getDirectOperationReferences(m_applicationModel, event.getItem().getID(), m_workspace.getProject().getEditableResourcePropertyCache(), true, false);
			m_applicationModel.addDirectReference(event.getItem().getID(), updateDirectList);
			X_updateDiagramDependencies();
		}
	}

	/**
	 * A rename does not rebuild the diagram; it only recomputes the tooltip and direction of each
	 * link whose stored from or to ID equals the renamed item's ID, reading the current node
	 * names.
	 */
	private void X_processRenamedEvent(ApplicationModelEvent event) {
		for (Iterator<?> allObjects = m_diagrammer.getAllObjects(); allObjects.hasNext();) {
			Object diagramObject = allObjects.next();
			if (m_diagrammer.isLink( diagramObject ) && X_isLinkConnectedTo(diagramObject, event.getItem().getID())) {
				String toResourceID = (String) m_diagrammer.getObjectProperty( diagramObject, "toResourceID" ); //$NON-NLS-1$
				Object targetObject = m_diagrammer.getTargetNode( diagramObject );
				Object sourceObject = m_diagrammer.getSourceNode( diagramObject );

				decorateLink( diagramObject, toResourceID, targetObject, sourceObject );
			}
		}
	}

	/**
	 * Sets the link's tooltip and its "dependency" direction. The plain tooltip shows source name,
	 * target name and the target's logical type. If the target has a non-empty "mep" property, the
	 * transport variant is used instead: mep equal to OUT_ONLY takes the transport ID from
	 * "reply", any other value from "invoke".
	 */
	private void decorateLink(Object link, String targetID, Object targetObject,
			Object sourceObject) {
		String sourceObjectName = (String) m_diagrammer.getObjectProperty( sourceObject, "name" ); //$NON-NLS-1$
		String targetObjectName = (String) m_diagrammer.getObjectProperty( targetObject, "name" ); //$NON-NLS-1$
		String targetLogicalType = LogicalComponentUtils.getLogicalItemType(targetID, m_workspace.getProject());
		EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().getDescriptor(targetLogicalType, "logical.descriptor"); //$NON-NLS-1$
		// A registered descriptor replaces the raw logical type with its display type; otherwise
		// the raw type is shown.
		if (descriptor!=null){
			targetLogicalType = descriptor.getDisplayType();
		}
		String toolTip = MessageFormat.format(GHMessages.DiagramDependencyDecorator_toolTip, sourceObjectName, targetObjectName, targetLogicalType);
		String dependencyType = "out"; //$NON-NLS-1$
		EditableResourcePropertyCache cache = m_workspace.getProject().getEditableResourcePropertyCache();
		String mep = cache.getProperty(targetID, "mep"); //$NON-NLS-1$
		if(mep!=null && mep.length()>0){
			String transportId;
			if(MEPType.OUT_ONLY.name().equals(mep)){
				transportId = cache.getProperty(targetID, "reply" ); //$NON-NLS-1$
			}else{
				transportId = cache.getProperty(targetID, "invoke" ); //$NON-NLS-1$
			}
			// Known transport: its name comes from the transport's "selfDescribing" property and
			// its type is shown as a display type when a descriptor exists.
			if(transportId!=null){
				String transportName = cache.getProperty(transportId, "selfDescribing"); //$NON-NLS-1$
				String transportType = LogicalComponentUtils.getLogicalItemType(transportId, m_workspace.getProject());
				descriptor = EditableResourceManager.getInstance().getDescriptor(transportType, "logical.descriptor"); //$NON-NLS-1$
				if (descriptor!=null){
					transportType = descriptor.getDisplayType();
				}
				toolTip = MessageFormat.format(GHMessages.DiagramDependencyDecorator_toolTipWithKnownTransport, sourceObjectName, targetObjectName, transportName, transportType);
			}else{
				toolTip = MessageFormat.format(GHMessages.DiagramDependencyDecorator_toolTipWithUnknownTransport, sourceObjectName, targetObjectName);
			}
		}
		// "in" only when the target is selected and the source is not; both selected or neither
		// selected gives "out".
		if( !m_diagrammer.isSelected( sourceObject ) && m_diagrammer.isSelected( targetObject ) ) {
			dependencyType = "in"; //$NON-NLS-1$
		}
		m_diagrammer.setObjectProperty( link, "tooltip", toolTip ); //$NON-NLS-1$
		m_diagrammer.setObjectProperty( link, "dependency", dependencyType ); //$NON-NLS-1$
	}

	/**
	 * True when either stored end ID equals the given ID; ObjectUtils.equals treats two nulls as
	 * equal, so null IDs compare without throwing.
	 */
	private boolean X_isLinkConnectedTo(Object link, String id) {
		Object fromResourceID = m_diagrammer.getObjectProperty(link, "fromResourceID"); //$NON-NLS-1$
		Object toResourceID = m_diagrammer.getObjectProperty(link, "toResourceID"); //$NON-NLS-1$

		if(!ObjectUtils.equals(fromResourceID, id) && !ObjectUtils.equals(toResourceID, id)) {
			return false;
		}

		return true;
	}

	/**
	 * Removed testable definitions lose their direct-reference entries; a rebuild follows for
	 * every removed item, whatever its type.
	 */
	private void X_processRemovedEvent(ApplicationModelEvent event) {
		if (AbstractTestableDefinition.isAssignableFrom(event.getItem().getType())) {
			m_applicationModel.removeDirectReferencesOf(event.getItem().getID());
		}
		X_updateDiagramDependencies();
	}

	/**
	 * New testable definitions get their direct references computed first, so the rebuild that
	 * follows can draw their links.
	 */
	private void X_processCreatedEvent(ApplicationModelEvent event) {
		if (AbstractTestableDefinition.isAssignableFrom(event.getItem().getType())) {
			X_addNewOperation(event.getItem());
		}
		X_updateDiagramDependencies();
	}

	/**
	 * Rebuilds inside a begin/complete adjustment pair; the finally block passes the flag from
	 * beginAdjustment back so the adjustment ends even if the rebuild throws.
	 */
	private void X_updateDiagramDependencies() {
		boolean enable = DiagrammerUtils.beginAdjustment(m_diagrammer.getEngine());
		try {
			// First pass: every link is recorded (selected ones separately) and each selected node
			// is added with, if collapsed, all its descendants.
			Set<Object> existingLinks = new HashSet<Object>();
			Set<Object> selectedObjects = new HashSet<Object>();
			Set<Object> selectedLinkObjects = new HashSet<Object>();

			Iterator<?> allObjects = m_diagrammer.getAllObjects();
			while (allObjects.hasNext()) {
				Object object = allObjects.next();
				if (m_diagrammer.isLink(object)) {
					if( m_diagrammer.isSelected( object ) ) {
						selectedLinkObjects.add( object );
					}
					existingLinks.add( object );
				} else if (m_diagrammer.isSelected(object)) {
					X_recurseSelectionOfObject(selectedObjects, object);
				}
			}

			// Selected links are remembered by their end node IDs, not by object, because the link
			// objects may be removed and recreated below.
			Set<Link> selectedLinks = new HashSet<Link>();
			for (Object object : selectedLinkObjects) {
				Object sourceNode = m_diagrammer.getSourceNode( object );
				Object targetNode = m_diagrammer.getTargetNode( object );
				String sourceID = (String)m_diagrammer.getObjectProperty(sourceNode, "id"); //$NON-NLS-1$
				String targetID = (String)m_diagrammer.getObjectProperty(targetNode, "id"); //$NON-NLS-1$
				selectedLinks.add( new Link(sourceID, targetID) );
			}

			// With any node selected, every existing link is hidden and removed, and only the
			// links the selection needs are rebuilt.
			if (!selectedObjects.isEmpty()) {
				for (Object link : existingLinks) {
					m_diagrammer.setObjectProperty(link, "visibility", Boolean.FALSE); //$NON-NLS-1$
					m_diagrammer.removeObject(link);
				}

				// Example: "2" draws references out to two hops. A negative value other than -1,
				// such as "-3", only moves further from 0 when decremented, so it also means no
				// limit.
				String depth = WorkspacePreferences.getInstance().getPreference("diagramming.dependency.depth.preference", "0"); //$NON-NLS-1$ //$NON-NLS-2$
				int maxDependencyDepth = 0;
				try {
					maxDependencyDepth = Integer.valueOf(depth);
				} catch (Exception e) {
					// an unparsable preference keeps the default depth
				}

				// a depth of 0 means no limit, which the recursion expects as -1
				if (maxDependencyDepth == 0) {
					maxDependencyDepth = -1;
				}

				X_createNewLinksRequiredForCurrentSelection( selectedObjects, maxDependencyDepth );
			} else {
				// No node selected: links are not recreated, only pruned against the
				// direct-reference table.
				X_manageLinksWithNoObjectSelection(existingLinks);
			}


			// Final pass: any link, new or kept, whose end IDs match a link selected before the
			// rebuild is selected again, with its direction property cleared.
			allObjects = m_diagrammer.getAllObjects();
			while (allObjects.hasNext()) {
				Object object = allObjects.next();
				if (m_diagrammer.isLink(object)) {
					Object sourceNode = m_diagrammer.getSourceNode( object );
					Object targetNode = m_diagrammer.getTargetNode( object );
					String sourceID = (String)m_diagrammer.getObjectProperty(sourceNode, "id"); //$NON-NLS-1$
					String targetID = (String)m_diagrammer.getObjectProperty(targetNode, "id"); //$NON-NLS-1$

					Link link = new Link(sourceID, targetID);
					if (selectedLinks.contains(link)) {
						m_diagrammer.setSelected(object, true);
						m_diagrammer.setObjectProperty(object, "dependency", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		} finally {
			DiagrammerUtils.completeAdjustment(m_diagrammer.getEngine(), enable);
		}
	}

	/**
	 * Adds the object; if the renderer reports it as not expanded, adds its descendants
	 * recursively, so hidden children's links are drawn too. A null children iterator ends the
	 * recursion.
	 */
	private void X_recurseSelectionOfObject(Collection<Object> selectedObjects, Object object) {
		selectedObjects.add(object);

		boolean expanded = m_renderer.isExpanded( m_diagrammer.getEngine(), object );
		if( ! expanded ) {
			for (Iterator<?> children = m_diagrammer.getChildren( object ); children != null && children.hasNext();) {
				Object object2 = children.next();
				X_recurseSelectionOfObject(selectedObjects, object2);
			}
		}
	}

	/**
	 * Value key for a source/target ID pair; equals and hashCode compare both IDs, with nulls
	 * allowed, so two links between the same IDs count as one.
	 */
	private static class Link {
		private final String m_sourceID;
		private final String m_targetID;

		public Link(String sourceID, String targetID) {
			m_sourceID = sourceID;
			m_targetID = targetID;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((m_sourceID == null) ? 0 : m_sourceID.hashCode());
			result = prime * result + ((m_targetID == null) ? 0 : m_targetID.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Link other = (Link) obj;
			if (m_sourceID == null) {
				if (other.m_sourceID != null)
					return false;
			} else if (!m_sourceID.equals(other.m_sourceID))
				return false;
			if (m_targetID == null) {
				if (other.m_targetID != null)
					return false;
			} else if (!m_targetID.equals(other.m_targetID))
				return false;
			return true;
		}
	}

	/**
	 * A link stays only when both end nodes exist and the source's direct references are non-null
	 * and contain the target; a missing end or a null reference set removes it.
	 */
	private void X_manageLinksWithNoObjectSelection(Collection<?> existingLinkObjects) {
		for (Object link : existingLinkObjects) {
			Object sourceNode = m_diagrammer.getSourceNode(link);
			Object targetNode = m_diagrammer.getTargetNode(link);
			boolean removeFromDiagram = true;
			if (sourceNode != null && targetNode !=null) {
				String sourceID = (String)m_diagrammer.getObjectProperty(sourceNode, "id"); //$NON-NLS-1$
				String targetID = (String)m_diagrammer.getObjectProperty(targetNode, "id"); //$NON-NLS-1$
				Set<String> list = m_applicationModel.getDirectReferences(sourceID);
				if (list != null) {
					removeFromDiagram = !list.contains(targetID);
				}
			}
			if (removeFromDiagram) {
				m_diagrammer.setObjectProperty(link, "visibility", Boolean.FALSE); //$NON-NLS-1$
				m_diagrammer.removeObject(link);
			}
		}
	}

	/**
	 * The two sets are shared across all selected nodes, so a link reached from two selected nodes
	 * is created once and each resource is expanded at most once per rebuild. Incoming links are
	 * made for every selected node; outgoing traversal happens only when the node's componentType
	 * is a testable definition.
	 */
	private void X_createNewLinksRequiredForCurrentSelection(
			Collection<Object> selectedObjects, int maxDependencyDepth) {
		Set<Link> objectsLinksAlreadyCreated = new HashSet<Link>();
		Set<String> dependenciesAlreadyVisited = new HashSet<String>();
		for (Object selectedObject : selectedObjects) {
			String resourceID = (String)m_diagrammer.getObjectProperty(selectedObject, "id"); //$NON-NLS-1$
			String resourceType = (String)m_diagrammer.getObjectProperty(selectedObject, "componentType"); //$NON-NLS-1$

			X_createLinksForDependenciesOnResource(resourceID, selectedObject, objectsLinksAlreadyCreated);

			if (AbstractTestableDefinition.isAssignableFrom(resourceType)) {
				X_createLinksForDependenciesFromResource(resourceID, selectedObject, objectsLinksAlreadyCreated, dependenciesAlreadyVisited, maxDependencyDepth);
			}
		}
	}

	private void X_createLinksForDependenciesFromResource(String resourceID,
			Object selectedObject, Collection<Link> objectsLinksAlreadyCreatedFor,
			Set<String> dependenciesAlreadyVisited, int maxDependencyDepth) {
		// Depth 0 stops here; the unlimited value -1 is never decremented, so it never reaches 0.
		if (maxDependencyDepth == 0) {
			return;
		}

		// Marked before the loop so a cycle such as A to B to A stops, while the link from B back
		// to A is still drawn.
		dependenciesAlreadyVisited.add(resourceID);

		Set<String> list = m_applicationModel.getDirectReferences(resourceID);

		if (list != null) {
			// Copied so that the transport removals below do not change the model's own set.
			// Whatever IDs the invoke, reply and stub properties hold are never drawn as links.
			list = new HashSet<String>(list);
			EditableResourcePropertyCache cache = m_workspace.getProject().getEditableResourcePropertyCache();
			list.remove(cache.getProperty(resourceID, "invoke")); //$NON-NLS-1$
			list.remove(cache.getProperty(resourceID, "reply")); //$NON-NLS-1$
			list.remove(cache.getProperty(resourceID, "stub")); //$NON-NLS-1$

			for (String dependency : list) {
				// A dependency with no node on the diagram gets no link and is not traversed
				// further.
				Object targetObject = m_logicalDiagrammingMediator.getObjectForResourceID(dependency);
				if (targetObject != null) {
					X_addLinkFromSourceToTarget(resourceID, selectedObject, dependency, targetObject, objectsLinksAlreadyCreatedFor);

					if (!dependenciesAlreadyVisited.contains(dependency)) {
						// Example: starting at 2, the selected node's links are drawn, its targets
						// are visited with 1 and draw theirs, and their targets receive 0 and
						// return, giving two hops.
						int tmpDepth = maxDependencyDepth;
						if (tmpDepth != -1) {
							tmpDepth--;
						}

						X_createLinksForDependenciesFromResource(dependency, targetObject, objectsLinksAlreadyCreatedFor, dependenciesAlreadyVisited, tmpDepth);
					}
				}
			}
		}
	}

	/**
	 * Incoming links cover direct referrers only, one level deep and unaffected by the depth
	 * preference; referrers with no node on the diagram are skipped.
	 */
	private void X_createLinksForDependenciesOnResource(String resourceID,
			Object selectedObject, Collection<Link> objectsLinksAlreadyCreatedFor) {
		Set<String> referers = m_applicationModel.getDirectReferers(resourceID);
		for (String operationID : referers) {
			Object sourceObject = m_logicalDiagrammingMediator.getObjectForResourceID(operationID);
			if (sourceObject != null) {
				X_addLinkFromSourceToTarget(operationID, sourceObject, resourceID, selectedObject, objectsLinksAlreadyCreatedFor);
			}
		}
	}

	/**
	 * Computes direct references for every item whose type is assignable to
	 * AbstractTestableDefinition; a null result from the model leaves the table unchanged.
	 */
	private void X_loadModel() {
		EditableResourceManager manager = EditableResourceManager.getInstance();
		Collection<IApplicationItem> itemsOfType = m_applicationModel.getItemsOfType(manager.getResourceTypesAssignableFrom(AbstractTestableDefinition.class));
		if( itemsOfType != null ) {
			for( IApplicationItem operationItem : itemsOfType ) {
				X_addNewOperation(operationItem);
			}
		}
	}

	/**
	 * Shared by the initial load and the item-added handler; the item-changed handler repeats the
	 * same computation inline.
	 */
	private void X_addNewOperation(IApplicationItem operationItem) {
		Set<String> directList = OperationDependencyUtils.getDirectOperationReferences(m_applicationModel, operationItem.getID(), m_workspace.getProject().getEditableResourcePropertyCache(), true, false);
		m_applicationModel.addDirectReference(operationItem.getID(), directList);
	}

	/**
	 * Returns without doing anything when the ID pair was already created during this rebuild.
	 * Otherwise the new link gets the resource-ID properties that the reconnection, rename and
	 * selection code read later, plus its filter visibility and decoration, and only then is it
	 * added under the source node's parent.
	 */
	private void X_addLinkFromSourceToTarget(String sourceID, Object sourceObject,
			String targetID, Object targetObject, Collection<Link> existingLinks) {
		if( existingLinks.add( new Link(sourceID, targetID) ) ) {
			IlvSDMModel model = m_diagrammer.getEngine().getModel();
			Object createLink = model.createLink( LINK_TYPE );
			model.setFrom( createLink, sourceObject );
			model.setTo( createLink, targetObject );
			m_diagrammer.setObjectProperty( createLink, "fromResourceID",sourceID ); //$NON-NLS-1$
			m_diagrammer.setObjectProperty( createLink, "toResourceID",targetID ); //$NON-NLS-1$
			boolean visibleForDependency = m_dependencyFilter.getDependencyVisibility(sourceID, targetID);
			m_diagrammer.setObjectProperty(createLink, "visibility", visibleForDependency); //$NON-NLS-1$

			decorateLink(createLink, targetID, targetObject, sourceObject);

			Object parentObject = m_diagrammer.getParent( sourceObject );
			model.addObject(createLink, parentObject, sourceObject);
		}
	}

	/**
	 * Rebuilds only when the event's object ends up selected; deselecting does not rebuild. While
	 * the rebuild runs, the flag makes any further selection event, such as one from its own
	 * setSelected calls, return at once.
	 */
	public class HighlightSelection implements SDMEngineSelectionListener {
		private boolean m_ignoreSecondSelectionEventDueToPropertySetting = false;

		@Override
		public void selectionChanged(SDMEngineSelectionEvent event) {
			if( m_ignoreSecondSelectionEventDueToPropertySetting ) {
				return;
			}

			if( ! m_diagrammer.isSelected(event.getDataObject()) ) {
				return;
			}

			m_ignoreSecondSelectionEventDueToPropertySetting = true;
			X_updateDiagramDependencies();
			m_ignoreSecondSelectionEventDueToPropertySetting = false;
		}
	}

	/**
	 * Removes only the application-model and task-context listeners; the engine selection listener
	 * and the model listener added in the constructor are not removed here.
	 */
	public void dispose() {
		m_workspace.getProject().getApplicationModel().removeListener(m_listener);
		m_workspace.getWorkspaceTaskContext().removeWorkspaceTaskContextListener(this);
	}

}

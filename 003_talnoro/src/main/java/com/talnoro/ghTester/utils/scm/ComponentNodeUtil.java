/*
 * Works out how each node of the component trees stands against its Git upstream (ahead, behind,
 * diverged or unchanged) and puts a matching overlay on the node's tree icon. newResults collects
 * the paths touched by ahead and behind commits and the index diff sets, then starts ComputeStates
 * on a new thread. That thread gives each application item's files a state and rolls the states up
 * through the logical and physical trees. It then replaces the contents of the shared mapResults
 * under that map's lock and refreshes the views. Icon rendering reads mapResults through
 * getSCMStatus and caches each decorated icon per base icon and state.
 */
package com.talnoro.ghTester.utils.scm;

import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.ui.views.physical.PhysicalView;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.DecoratedIcon;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Registers itself with LifeCycleManagerPlugin as an update listener from its constructor, so
 * building INSTANCE is what subscribes it.
 */
public final class ComponentNodeUtil extends LifeCycleManagerPlugin.DefaultIJGitUpdateListener {
	// FIXME Do we really need a singleton ??? Seems more a decorator to me
	public static final ComponentNodeUtil INSTANCE = new ComponentNodeUtil();
	
	/**
	 * NOT_COMPUTED and NO_CHANGES both reach the default branch of the static getDecoratedIcon, so
	 * neither one adds an overlay.
	 */
	enum STATE {
		NO_CHANGES,
		AHEAD,
		BEHIND,
		DIVERGE,
		NOT_COMPUTED;
	}
	
	/**
	 * Maps node IDs to their last published state. ComputeStates.run replaces its contents
	 * wholesale, and both the writer and getSCMStatus synchronize on this map.
	 */
	private final Map<String, STATE> mapResults = new HashMap<String, STATE>();
	
	/**
	 * Overlays that are drawn at the upper-left corner of a node's own icon.
	 */
	private static final ImageIcon GITAHEAD_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/overlay/asset-1.png");
	private static final ImageIcon GITBEHIND_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/overlay/asset-2.png");
	private static final ImageIcon GITDIVERGE_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/overlay/asset-3.png");
	
	/**
	 * Caches keyed by the base icon, one per state, so each decorated icon is built once per base
	 * icon and then reused.
	 */
	private static final Map<Icon, Icon> AheadIconMap = new HashMap<Icon, Icon>();
	private static final Map<Icon, Icon> BehindIconMap = new HashMap<Icon, Icon>();
	private static final Map<Icon, Icon> DivergeIconMap = new HashMap<Icon, Icon>();
	
	private static final String UNCONNECTED_VIRTUAL_FOLDER_ID_ICON_PATH = "com/talnoro/ghTester/images/newfolder.gif";

	
	private ComponentNodeUtil() {
		LifeCycleManagerPlugin.addListener(this);
	}
	
	/**
	 * Without a repository the answer is NOT_COMPUTED. Otherwise it is the published state, and an
	 * ID missing from the map also gets NOT_COMPUTED, whether or not the map is empty.
	 */
	public STATE getSCMStatus(String nodeID, Project project) {
		if (!JGitProjectStatusUtil.hasRepository(project)) {
			return STATE.NOT_COMPUTED;
		}
		synchronized (mapResults) {
			if (mapResults.get(nodeID) != null) {
				return mapResults.get(nodeID);
			}
			
			if (mapResults.isEmpty()) {
				return STATE.NOT_COMPUTED;
			}
		}
		
		return STATE.NOT_COMPUTED;
	}
	
	/**
	 * Returns null for a null icon. The state must be non-null, because a switch on a null enum
	 * throws NullPointerException. For example, the first AHEAD call for icon X builds and stores
	 * a DecoratedIcon, and later AHEAD calls for X return that same instance.
	 */
	public static Icon getDecoratedIcon(STATE state, Icon icon) {
		if (icon == null) return null;
		
		Icon gitIcon = null;
		switch (state) {
		case AHEAD:
			gitIcon = AheadIconMap.get(icon);
			if (gitIcon == null) {
				gitIcon = new DecoratedIcon(icon, GITAHEAD_ICON, DecoratedIcon.Location.UPPER_LEFT);
				AheadIconMap.put(icon, gitIcon);
			}
			break;
		case BEHIND:
			gitIcon = BehindIconMap.get(icon);
			if (gitIcon == null) {
				gitIcon = new DecoratedIcon(icon,GITBEHIND_ICON, DecoratedIcon.Location.UPPER_LEFT);
				BehindIconMap.put(icon, gitIcon);
			}
			break;
		case DIVERGE:
			gitIcon = DivergeIconMap.get(icon);
			if (gitIcon == null) {
				gitIcon = new DecoratedIcon(icon, GITDIVERGE_ICON, DecoratedIcon.Location.UPPER_LEFT);
				DivergeIconMap.put(icon, gitIcon);
			}
			break;
		default:
			return icon;
		}

		return gitIcon;
	}
	
	/**
	 * Decorates only inside a ComponentTree, and only when no view is current or the current view
	 * is the logical, physical or test factory view. Every other case gets the plain icon loaded
	 * from iconPath.
	 */
	public Icon getDecoratedIcon(JTree tree, IComponentNode node, Project m_project, String iconPath) {
		if (tree instanceof ComponentTree) {
			// The unconnected virtual folder has no icon path of its own, so it falls back to the
			// new-folder image.
			if (iconPath == null && "__UNCONNECTED_VIRTUAL_FOLDER__".equals(node.getID())) {
				iconPath = UNCONNECTED_VIRTUAL_FOLDER_ID_ICON_PATH;
			}
			IViewPart testFactoryViewPart = ViewPartUtil.getTestFactoryViewPart();
			IViewPart logicalViewPart = ViewPartUtil.getLogicalViewPart();
			IViewPart physicalViewPart = ViewPartUtil.getPhysicalViewPart();
			IViewPart currentViewPart = ViewPartUtil.getCurrentViewPart();
			if (currentViewPart == null) {
				return getDecoratedIcon(INSTANCE.getSCMStatus(node.getID(), m_project), GeneralGUIUtils.getIcon(iconPath));
			}
	
			if (currentViewPart.equals(logicalViewPart) || currentViewPart.equals(physicalViewPart) || currentViewPart.equals(testFactoryViewPart)) {
				return getDecoratedIcon(INSTANCE.getSCMStatus(node.getID(), m_project), GeneralGUIUtils.getIcon(iconPath));
			}
		}
		return GeneralGUIUtils.getIcon(iconPath);
	}

	/**
	 * The ahead and behind sets are consulted only once JGitProjectInformation holds a computed
	 * status; until then both lookups report false. searchBehind selects which set is searched.
	 */
	private static boolean hasBeenChangedCompareToUpstreamRepository(IFile target, boolean searchBehind, Set<String> ahead, Set<String> behind) {
		if (JGitProjectInformation.INSTANCE.getAlreadyComputedStatus() != null) {
			return isContained(target, searchBehind ? behind : ahead);
		}
		return false;
	}
	
	/**
	 * Tests whether any set entry is a substring of the target's normalized OS location. On a
	 * match the entry is removed, and the method returns at once, so the loop never continues
	 * after the set has changed. Each entry therefore matches at most one file. For example, with
	 * location ".../P/data/L/config.a.xml" and entry "P/data/L/config.a.xml", the result is true
	 * and the entry is consumed.
	 */
	private static boolean isContained(IFile target, Set<String> revs) {
		String targetPath = JGitFileUtil.normalizePath(target.getLocation().toOSString());
		for (String path : revs) {
			if (targetPath.contains(path)) {
				revs.remove(path);
				return true;
			}
		}
		return false;
	}
	// based on the context menu View Delta discovered that GIT does not return a list of deleted folders (it draws a structure of a binary tree to create it)
	// so we just take the deleted files and if one of them matched these folders, we take other files in the same folder with config. prefix and we create
	// the same logical model as in BEHIND scenario
	private static Set<String> getRelatedFilesInSameDirectory(final String projectName, IFile target, Set<String> files) {
		// Only targets named "config.*" look for related files. Each deleted path gets the project
		// name as a prefix if it lacks it, and its directory, with a leading '/', must end with
		// the target's parent path. Example: project "P", target parent "/P/data/L", deleted
		// "data/L/x.tsq" becomes "P/data/L/x.tsq", whose directory "/P/data/L" matches, so the
		// file is added.
		final Set<String> relatedFiles = new HashSet<String>();

		// we have only virtual folder to update
		if (!target.getName().startsWith("config.")) {
			return relatedFiles;
		}
		String targetDir = target.getParent().getFullPath().toString();

		for (String file : files) {
			if (!file.contains(projectName)) {
				file = projectName + "/" + file;
			}
			int index =  file.lastIndexOf('/');
			if (index != -1) {
				String deletedDir = '/' + file.substring(0, index);
				if (deletedDir.endsWith(targetDir)) {
					relatedFiles.add(file);
				}
			}
		}
		return relatedFiles;
	}
	
	/**
	 * Maps a file extension to a virtual template name. Adding the local ID to that name gives the
	 * ID of a virtual folder node.
	 */
	private static HashMap<String, String> vitualtemplateNameMap = new HashMap<String, String>();
	
	static {
		vitualtemplateNameMap.put(".tsq", ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".stb", ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".gts", ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".sit", ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".ttp", ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".ght", ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".ptr", ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME);
		vitualtemplateNameMap.put(".ghm", ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME);
	}
	
	/**
	 * Every file whose name ends with a known extension sets templateName+localId to the given
	 * state. For example, "x.stb" with localId "L1" sets the stub template name plus "L1". A null
	 * set is ignored, and repeated extensions just write the same state again.
	 */
	private void updateVirtualFolders(Map<String, STATE> resultMap, String localId, Set<String> files, STATE changes) {
		if (files != null) {
			for (String file : files) {
				for (String key : vitualtemplateNameMap.keySet()) {
					if (file.endsWith(key)) {
						String vcid = vitualtemplateNameMap.get(key) + localId;
						resultMap.put(vcid, changes);
					}
				}
			}
		}
	}

	/**
	 * Holds its own sets for the run. isContained removes entries from them as files match, so
	 * each run needs fresh sets; newResults builds new ones every time, and the constructor
	 * substitutes empty sets for nulls.
	 */
	class ComputeStates implements Runnable {
		private final Project project;
		private final IComponentNode root;
		private final ComponentTreeModel physicalModel;
		private final Map<String, STATE> localMapResults = new HashMap<String, STATE>();
		private Set<String> aheadPath = new HashSet<String>();
		private Set<String> behindPath = new HashSet<String>();
		private Set<String> indexModified = new HashSet<String>();
		private Set<String> indexNew = new HashSet<String>();
		private Set<String> indexDeleted = new HashSet<String>();
		
		public ComputeStates(Project project, 
						ComponentTreeModel model, 
						ComponentTreeModel physical,
						Set<String> aheadPath, 
						Set<String> behindPath,
						Set<String> indexM,
						Set<String> indexN,
						Set<String> indexD) {
			root = model.getRootComponent();
			this.project = project;
			this.physicalModel = physical;
			this.aheadPath = aheadPath != null ? aheadPath : new HashSet<String>();
			this.behindPath = behindPath != null ? behindPath : new HashSet<String>();
			this.indexModified = indexM != null ? indexM : new HashSet<String>();
			this.indexNew = indexN != null ? indexN : new HashSet<String>();
			this.indexDeleted = indexD != null ? indexD : new HashSet<String>();
		}
		
		/**
		 * The order matters. First, item states are computed. Then the logical root rolls up the
		 * whole logical tree. Then the physical top-level nodes are evaluated, reading the entries
		 * written before them. Only after all this are the results published. A closed workspace
		 * or an IllegalStateException ends the run without publishing, so the earlier mapResults
		 * stays in place.
		 */
		public void run() {
			try {
				// go for each item and check its true state
				for (IApplicationItem item : project.getApplicationModel().getItems()) {
					if (workspaceIsClosed()) return;
					computeState(item, localMapResults,  aheadPath, behindPath, indexModified, indexNew, indexDeleted);
				}
				// check all model top folders (virtual and above)
				secondPassForAboveNode(root);
				// check all specific virtual folders
				secondPassForPhysicalModelNodes(physicalModel);
				synchronized (mapResults) {
					mapResults.clear();
					mapResults.putAll(localMapResults);
				}
				
				ViewPartUtil.refreshTheTestArtifacts();
			} 
			catch (IllegalStateException ise) {
			}
		}
		
		/**
		 * Recursion from the logical root gives a state to every node on the way down.
		 */
		private void secondPassForAboveNode(IComponentNode componentNodeRoot) {
			STATE state = getSCMState(componentNodeRoot, localMapResults);
			
			localMapResults.put(componentNodeRoot.getID(), state);
		}
		
		/**
		 * Starts from each direct child of the physical root, and each of those recurses through
		 * its own subtree.
		 */
		private void secondPassForPhysicalModelNodes(ComponentTreeModel model) {
			List<IComponentNode> virtualSpecific = model.getChildren(model.getRootComponent());
			
			for(IComponentNode node : virtualSpecific) {
				STATE state = getSCMState(node, localMapResults);
				
				localMapResults.put(node.getID(), state);
			}
		}

		/**
		 * A leaf that already has an entry keeps it. A node that has an entry and no simple,
		 * virtual or resource-bound descendant also keeps it. Otherwise the node's own entry is
		 * combined with each child's recursive state: any DIVERGE gives DIVERGE, ahead plus behind
		 * gives DIVERGE, and otherwise the result is ahead, behind or no changes. Example: own
		 * AHEAD and a BEHIND child give DIVERGE. NOT_COMPUTED children count as no change.
		 */
		public STATE getSCMState(IComponentNode componentNodeRoot, Map<String, STATE> resultMap) {
			boolean hasAhead = false;
			boolean hasBehind = false;
			String rootId = componentNodeRoot.getID();
			boolean explicitDiverge = false;
			
			if (resultMap.containsKey(rootId)) {
				STATE state = resultMap.get(rootId);
				if (componentNodeRoot.getChildren().isEmpty()) return state;
				
				switch (state) {
				case AHEAD:
					hasAhead = true;
					break;
				case BEHIND:
					hasBehind = true;
					break;
				case DIVERGE:
					resultMap.put(rootId, STATE.DIVERGE);
					explicitDiverge = true;
					break;
				default:
					break;
				}
			}
			
			// A container that has only structural descendants takes its stored state as it is,
			// without looking at its children.
			if (resultMap.containsKey(rootId) && !hasASimpleItemInside(componentNodeRoot)) {
				return resultMap.get(rootId);
			}
			
			for (IComponentNode component : componentNodeRoot.getChildren().toArray(new IComponentNode[0])) {
				STATE state = getSCMState(component, resultMap);
				
				switch (state) {
				case AHEAD:
					hasAhead = true;
					break;
				case BEHIND:
					hasBehind = true;
					break;
				case DIVERGE:
					resultMap.put(rootId, STATE.DIVERGE);
					explicitDiverge = true;
					break;
				default:
					break;
				}
			
			}
			// An explicit DIVERGE, from the node's own entry or from a child, wins even when no
			// ahead or behind was seen.
			if (explicitDiverge) return STATE.DIVERGE;
			
			if (hasAhead && hasBehind) {
				resultMap.put(rootId, STATE.DIVERGE);
				return STATE.DIVERGE;
			}
			if (!hasAhead && !hasBehind) {
				resultMap.put(rootId, STATE.NO_CHANGES);
				return STATE.NO_CHANGES;
			}
			if (hasAhead) {
				resultMap.put(rootId, STATE.AHEAD);
				return STATE.AHEAD;
			}
			if (hasBehind) {
				resultMap.put(rootId, STATE.BEHIND);
				return STATE.BEHIND;
			}
			
			resultMap.put(rootId, STATE.NO_CHANGES);
			return STATE.NO_CHANGES;
		}

		/**
		 * Depth-first search. For each child it checks the child's type first, then the child's
		 * descendants, then whether the child is bound to an editable resource in the application
		 * model.
		 */
		private boolean hasASimpleItemInside(IComponentNode componentNodeRoot) {
			boolean something = false;
			for (IComponentNode node : componentNodeRoot.getChildren()) {
				if (ComponentNodeType.SimpleItem.equals(node.getComponentNodeType()) || ComponentNodeType.VirtualItem.equals(node.getComponentNodeType())) return true;
				if (hasASimpleItemInside(node)) return true;
				something = isBoundToAnEditableResource(node);
				if (something) return true;
			}
			return something;
		}

		private boolean isBoundToAnEditableResource(IComponentNode node) {
			IApplicationModel model = project.getApplicationModel();
			EditableResource res = model.getEditableResource(node.getID());
			if (res != null) {
				return true;
			}
			return false;
		}

		/**
		 * ResourcesPlugin.getWorkspace throws IllegalStateException once the workspace is closed,
		 * so that exception counts as closed, just like a null result.
		 */
		private boolean workspaceIsClosed() {
			try {
				return ResourcesPlugin.getWorkspace() == null;
			} catch (IllegalStateException ise) {
				return true;
			}
		}

		/**
		 * The root item, which has no parent, is never evaluated itself. An item whose ID is
		 * already in the map is skipped, and a child that is already present is skipped with its
		 * whole subtree. computeSCMStatusBasedOnSets fills entries for everything the visitor
		 * reaches, so later items already covered by it are skipped.
		 */
		private void computeState(IApplicationItem current, Map<String, STATE> localMapResults, Set<String> ahead, Set<String> behind, Set<String> indexModified, Set<String> indexNew, Set<String> indexDeleted) {
			if (current.getParent() != null) {
				if (localMapResults.get(current.getID()) == null) {
					computeSCMStatusBasedOnSets(current.getID(), project, localMapResults, ahead, behind, indexModified, indexNew, indexDeleted);
				}
			}
			for (IApplicationItem child : current.getChildren()) {
				if (localMapResults.get(child.getID()) == null) {
					if (workspaceIsClosed()) return;
					computeState(child, localMapResults, ahead, behind, indexModified, indexNew, indexDeleted);
				}
			}
		}
	}
	
	/**
	 * Only one computation runs at a time. A newResults call that arrives while this thread is
	 * alive is dropped, not queued.
	 */
	private Thread currentUpdateThread = null;

	/**
	 * Does nothing unless both the test factory view and the physical view have an input. The
	 * physical view part is cast to PhysicalView. The ahead and behind commits are turned into
	 * file path sets, and the index diff is split into modified, new and deleted sets before the
	 * thread starts.
	 */
	public void newResults() {
		if (currentUpdateThread != null && currentUpdateThread.isAlive()) return;
		IViewPart part = ViewPartUtil.getTestFactoryViewPart();
		PhysicalView physicalPart = (PhysicalView) ViewPartUtil.getPhysicalViewPart();
		IAdaptable input = ViewPartUtil.getInput(part);
		IAdaptable inputPhysical = ViewPartUtil.getInput(physicalPart);

		if ((input != null) && (inputPhysical != null)) {
			final ComponentTreeModel modelLogical = input.getAdapter(ComponentTreeModel.class);
			final ComponentTreeModel modelPhysical = physicalPart.getComponentTree().getModel();
			
			GHTesterWorkspace workspace = GHTesterWorkspace.class.cast(input.getAdapter(GHTesterWorkspace.class));
			Project project = workspace.getProject();
			Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
			ComputeStates compute = new ComputeStates(
					project, modelLogical, modelPhysical, 
					extractPathFrom(git, getAhead()), 	extractPathFrom(git, getBehind()),
					extractModifiedFrom(getDiff()), extractNewFrom(getDiff()), extractDeletedFrom(getDiff()));
			currentUpdateThread = new Thread(compute);
			currentUpdateThread.start();
		}
	}

	/**
	 * Treats added, untracked, changed and conflicting paths all as new. The result is a separate
	 * set, so removals made during the run leave the IndexDiff untouched.
	 */
	private Set<String> extractNewFrom(IndexDiff diff) {
		Set<String> result = clone(diff.getAdded());
		result.addAll(diff.getUntracked());
		result.addAll(diff.getChanged());
		result.addAll(diff.getConflicting());
		return result;
	}

	/**
	 * Combines paths missing from the working tree with paths removed from the index.
	 */
	private Set<String> extractDeletedFrom(IndexDiff diff) {
		Set<String> result = new HashSet<String>();
		result.addAll(diff.getMissing());
		result.addAll(diff.getRemoved());
		return result;
	}
	
	private Set<String> extractModifiedFrom(IndexDiff diff) {
		return clone(diff.getModified());
	}
	
	/**
	 * Copies the set so that entries consumed by isContained leave the source set unchanged.
	 */
	private Set<String> clone(Set<String> reference) {
		Set<String> result = new HashSet<String>();
		for(String item : reference) {
			result.add(item);
		}
		return result;
	}
	
	/**
	 * The union of the normalized paths changed by each commit. A null commit list gives an empty
	 * set.
	 */
	private Set<String> extractPathFrom(Git git, List<RevCommit> revs) {
		Set<String> result = new HashSet<String>();
		if (revs == null) return result;
		for (RevCommit commit : revs) {
			for (FileDiff diff : JGitFileUtil.getDiffs(git, commit)) {
				String path = JGitFileUtil.normalizePath(diff.getPath());
				result.add(path);
			}
		}
		return result;
	}


	// IFile target is resource in application model and can be deleted
	// TODO: we might need return null for non existed items and process it in caller 
	/*
	 data/(local folder name)/config.../(item folder name)/config....xml
	 */
	private static STATE getStateBasedOnSets(Project project, IFile target, Set<String> aheadPath, Set<String> behindPath, Set<String> indexModified, Set<String> indexNew, Set<String> indexDeleted) {
		// All four lookups run before the decision, and each may consume its matching entry. Ahead
		// with behind, or behind with modified, gives DIVERGE; ahead, modified or new gives AHEAD;
		// behind alone gives BEHIND. Example: a file changed by an upstream commit and also
		// modified locally is DIVERGE.
		boolean behind = hasBeenChangedCompareToUpstreamRepository(target, true, aheadPath, behindPath);
		boolean ahead = hasBeenChangedCompareToUpstreamRepository(target, false, aheadPath, behindPath);
		boolean modified = isContained(target, indexModified);
		boolean _new = isContained(target, indexNew);
		
		if ((ahead && behind) || (behind && modified)) return STATE.DIVERGE;
		if (ahead || modified || _new) return STATE.AHEAD;
		if (behind) return STATE.BEHIND;
		return STATE.NO_CHANGES;
	}

	private STATE computeSCMStatusBasedOnSets(String rootId, Project project,  Map<String, STATE> resultMap,
			Set<String> aheadPath, Set<String> behindPath, Set<String> indexM,
			Set<String> indexN, Set<String> indexD) {
		
		// Without a repository the map is left untouched and the result is NOT_COMPUTED.
		if(! JGitProjectStatusUtil.hasRepository(project)) return STATE.NOT_COMPUTED;
		
		final String projectName = project.getProjectResource().getParent().getName();
		ApplicationItemCollector collector = 
			new ApplicationItemCollector(
					projectName,
					project.getRoot().getWorkspace().getRoot());
			
		// The visitor receives the IDs already in the map, and the collector records each
		// discovered file with its element ID.
		new LogicalVisitorRunner(resultMap.keySet()).visit(project, rootId, collector);
		boolean seenAhead = false;
		boolean seenBehind = false;
		
		for (IFile resultFile : collector.getResults()) {
			try {
				// A state already in the map wins over anything computed here. Deleted files in
				// the same directory mark the matching virtual folders AHEAD and make the item
				// AHEAD when it has no state yet.
				String localId = collector.getResultsById().get(resultFile);
				STATE state = resultMap.get(localId);
				// special case as folder have to be marked - how to identify?
				Set<String> deletedItems = getRelatedFilesInSameDirectory(projectName, resultFile, indexD);
				
				if (!deletedItems.isEmpty()) {
					updateVirtualFolders(resultMap, localId, deletedItems, STATE.AHEAD);
					if (state == null) {
						state = STATE.AHEAD;
					}
				}
	
				// A file that no longer exists and has no earlier state is stored as NOT_COMPUTED,
				// which counts toward neither ahead nor behind.
				if (!resultFile.exists()){
					if (state == null) {
						state = STATE.NOT_COMPUTED;
					}
				}
				else {	
					if (state == null) {
						state = getStateBasedOnSets(project, resultFile, aheadPath, behindPath, indexM, indexN, indexD);
					}
				}
				
				switch (state) {
				case BEHIND:
					seenBehind = true;
					resultMap.put(localId, STATE.BEHIND);
					continue;
				case AHEAD:
					seenAhead = true;
					resultMap.put(localId, STATE.AHEAD);
					continue;
				case NO_CHANGES:
					resultMap.put(localId, STATE.NO_CHANGES);
					continue;
				case DIVERGE:
					resultMap.put(localId, STATE.DIVERGE);
					// DIVERGE ends the method at once. Files not yet visited are left unprocessed,
					// and rootId is not written here.
					return STATE.DIVERGE;
				default:
					resultMap.put(localId, STATE.NOT_COMPUTED);
				}
			} catch (Exception e) {
				// A failing file is logged and contributes no state, and processing continues with
				// the next file.
				Logger.getLogger(ComponentNodeUtil.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
			
		// Rolls up the per-file states into rootId: both seen gives DIVERGE, neither gives
		// NO_CHANGES, and otherwise the result is whichever side was seen.
		if (seenAhead && seenBehind) {
			resultMap.put(rootId, STATE.DIVERGE);
			return STATE.DIVERGE;
		}
		if (!seenAhead && !seenBehind) {
			resultMap.put(rootId, STATE.NO_CHANGES);
			return STATE.NO_CHANGES;
		}
		if (seenAhead) {
			resultMap.put(rootId, STATE.AHEAD);
			return STATE.AHEAD;
		}
		if (seenBehind) {
			resultMap.put(rootId, STATE.BEHIND);
			return STATE.BEHIND;
		}
		
		resultMap.put(rootId, STATE.NO_CHANGES);
		return STATE.NO_CHANGES;
	}

	/**
	 * Turns the paths found by the visitor into workspace files, keyed by IFile. If the same file
	 * is found twice, the later element ID overwrites the earlier one.
	 */
	public static final class ApplicationItemCollector implements IModelVisitor {
		private final String projectName;
		private final IWorkspaceRoot root;
		
		public ApplicationItemCollector(String projectName, IWorkspaceRoot root) {
			this.projectName = projectName;
			this.root = root;
		}

		Map<IFile, String> resultsById = new HashMap<IFile, String>();
		
		public Set<IFile> getResults() {
			// Returns the live key set of resultsById, so any file added afterwards also shows up
			// through it.
			return resultsById.keySet();
		}
		
		public Map<IFile, String> getResultsById() {
			return resultsById;
		}

		@Override
		public void pathDiscovered(String path, String elementID) {
			// Puts the project name in front of any path that does not start with
			// separator+projectName. For example, with "/" as the separator, project "P" and path
			// "data/L/config.a.xml", the target becomes "/P/data/L/config.a.xml"; a path that
			// already starts with "/" gets only "/P" in front.
			String fileSeparator = File.separator;
			String gitSeparator = "/";
			
			String realNonAmbiguousTarget = path;
			
			if (!path.startsWith(fileSeparator + projectName)) {
				realNonAmbiguousTarget = gitSeparator + projectName;
				realNonAmbiguousTarget = realNonAmbiguousTarget + (path.startsWith(gitSeparator) ? path : fileSeparator + path);
			}
			
			IPath iPath = new Path(JGitFileUtil
							.normalizePath(realNonAmbiguousTarget));
			IFile target = root.getFile(iPath);
			if (target != null) {
				resultsById.put(
						target,
						elementID);
			}
		}
	}
}

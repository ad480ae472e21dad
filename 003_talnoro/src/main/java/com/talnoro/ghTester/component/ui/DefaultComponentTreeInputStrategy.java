/*
 * Supplies a component tree input strategy that refuses every per-node action, offers no override
 * actions or popup menu, and turns drag and drop off. The export and import checks sit behind
 * supportsDragAndDrop, so they only take effect in a subclass that returns true there. Imports are
 * dispatched through an ordered list of ImportSupport handlers, which a subclass can replace by
 * overriding getImportSupportList.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentNodeImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler.ImportSupport;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferUtils;
import com.talnoro.ghTester.component.ui.transfer.GUIDDataFlavor;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.TransferHandler;

public class DefaultComponentTreeInputStrategy implements IComponentTreeInputStrategy {

	/**
	 * Shared, unmodifiable handler list. Order matters because doImport uses the first handler
	 * whose flavor the transfer supports, so node imports win over action-definition imports when
	 * both flavors are offered.
	 */
	private static final Iterable<ImportSupport> IMPORT_SUPPORT;
	
	static {
		List<ImportSupport> temp = new ArrayList<ImportSupport>();
		temp.add(ComponentNodeImportSupport.INSTANCE);
		temp.add(ActionDefinitionImportSupport.INSTANCE);
		
		IMPORT_SUPPORT = Collections.unmodifiableList(temp);
	}
	
	@Override
	public boolean offerPerspectiveChange(IComponentNode node) {
		return false;
	}
	
	@Override
	public boolean canDelete(IComponentNode node) {
		return false;
	}
	
	@Override
	public boolean canDoubleClick(IComponentNode node) {
		return false;
	}
	
	@Override
	public boolean canRename(IComponentNode node) {
		return false;
	}

	@Override
	public Action getOverideDoubleClickAction() {
		return null;
	}

	@Override
	public Action getOverideDeleteAction() { 
		return null;
	}

	@Override
	public IMenuCreator getMenuPopulator(ComponentTree tree,
			List<IComponentNode> selectedNodes) {
		
		return null;
	}

	@Override
	public boolean canAddToLocation(IComponentNode targetNode, String resourceType) {
		return false;
	}

	/**
	 * Returning false here makes canExport and canImport in this class always refuse; a subclass
	 * returning true enables their checks.
	 */
	@Override
	public boolean supportsDragAndDrop() {
		return false;
	}

	/**
	 * Export is allowed only when drag and drop is on, no two selected nodes share both type and
	 * name, and no selected node has a virtual node type; tree and isDrag are not consulted.
	 */
	@Override
	public boolean canExport(ComponentTree tree, boolean isDrag, List<IComponentNode> selectedNodes) {
		if (supportsDragAndDrop()) {
			
			if (ensureUniqueNames(selectedNodes) && isVirtualFolder(selectedNodes)) {
				return true;
			} else {
				return false;
			}			
		}
		return false;
	}
		
	/**
	 * Returns false as soon as any selected node's type reports isVirutal, true otherwise,
	 * including for an empty selection.
	 */
	private boolean isVirtualFolder(List<IComponentNode> selectedNodes) {
		
		for (IComponentNode key : selectedNodes) {
			if (key.getComponentNodeType().isVirutal()){
				return false;
			}
		}
		return true;
	}

	/**
	 * A GUID-flavored transfer defers to the file-system rules, which may append reasons to log; a
	 * plain string transfer is accepted without further checks, and anything else is refused.
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport support, List<String> log) {
		if (supportsDragAndDrop()){
			if (support.isDataFlavorSupported(GUIDDataFlavor.GUID_FLAVOR)) {
				return ComponentTreeTransferUtils.canImportNodeFileSystemRules(
						support.isDrop(),
						support, 
						log);
			}else if (support.isDataFlavorSupported(DataFlavor.stringFlavor)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Final, so subclasses change import behaviour only through getImportSupportList. It returns
	 * false when no handler's flavor is supported, and unlike canImport it does not consult
	 * supportsDragAndDrop.
	 */
	@Override
	public final boolean doImport(int lastExportAction, TransferHandler.TransferSupport support) {
		for (ImportSupport importSupport : getImportSupportList()) {
			if (support.isDataFlavorSupported(importSupport.getFlavor())) {
				return importSupport.doImport(lastExportAction, support);
			}
		}
		return false;
	}
	
	protected Iterable<ImportSupport> getImportSupportList() {
		return IMPORT_SUPPORT;
	}

	/**
	 * Groups names per node type: two nodes of type A named x fail, while A/x and B/x pass. An
	 * empty list passes.
	 */
	private boolean ensureUniqueNames(List<IComponentNode> selectedNodes) {
		Map<String, Set<String>> typeToName = new HashMap<String, Set<String>>();
		
		for (IComponentNode n : selectedNodes) {
			String type = n.getType();
			if (!typeToName.containsKey(type)) {
				typeToName.put(type, new HashSet<String>());
			}
			
			Set<String> nameSet = typeToName.get(type);
			if (!nameSet.add(n.getName())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canLinkWithEditor(IComponentNode node) {
		return false;
	}
	
}

/*
 * Links the diagrammer's selection to application-model items in both directions, matching them by
 * the "id" property on each diagram object. getSelectedItems turns selected objects into IDs and
 * looks them up in the workspace project's application model. setSelectedItem clears the selection
 * and searches all diagram objects for the item's ID, between a begin/complete adjustment pair on
 * the engine.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import ilog.views.diagrammer.IlvDiagrammer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides the diagram based implementation of the {@link WorkbenchWindowContext}.
 */
public class DiagrammingWorkbenchWindowContext implements WorkbenchWindowContext {
	
	private final IlvDiagrammer m_diagrammer;
	private final GHTesterWorkspace m_testerWorkspace;
	
	public DiagrammingWorkbenchWindowContext(GHTesterWorkspace testerWorkspace, IlvDiagrammer diagrammer) {
		m_testerWorkspace = testerWorkspace;
		m_diagrammer = diagrammer;
	}
	
	@Override
	public IApplicationItem[] getSelectedItems() {
		List<String> itemIDs = new ArrayList<String>();
		Iterator selectedObjects = m_diagrammer.getSelectedObjects();
		// A null iterator gives an empty array, so callers never get null back.
		if (selectedObjects == null) {
			return new IApplicationItem[0];
		}
		while (selectedObjects.hasNext()) {
			Object object = selectedObjects.next();
			String itemID = (String) m_diagrammer.getObjectProperty(object, "id");
			itemIDs.add(itemID);
		}
		// The array keeps the selection order. The application model is fetched again through the
		// workspace on each lookup, not cached.
		IApplicationItem[] items = new IApplicationItem[itemIDs.size()];
		for (int i = 0; i < itemIDs.size(); i++) {
			items[i] = m_testerWorkspace.getProject().getApplicationModel().getItem(itemIDs.get(i));
		}
		return items;
	}

	@Override
	public void setSelectedItem(IApplicationItem appItem) {
		// The value from beginAdjustment goes back to completeAdjustment in the finally block, so
		// the adjustment is closed even if selecting throws.
		boolean enable = DiagrammerUtils.beginAdjustment(m_diagrammer.getEngine());
		try{
			Iterator<?> selectedObjects = m_diagrammer.getSelectedObjects();
			if (selectedObjects != null) {
				while (selectedObjects.hasNext()) {
					Object object = selectedObjects.next();
					m_diagrammer.setSelected(object, false);
				}
			}
			Iterator<?> allObjects = m_diagrammer.getAllObjects();
			if (allObjects != null) {
				while (allObjects.hasNext()) {
					Object object = allObjects.next();
					String itemID = (String) m_diagrammer.getObjectProperty(object, "id");
					// Every object is checked, so several objects with the same ID are all
					// selected and the last one is scrolled to. Objects with no ID are skipped,
					// and appItem must not be null.
					if (itemID != null && itemID.equals(appItem.getID())) {
						m_diagrammer.setSelected(object, true);
						m_diagrammer.scrollToObject(object);
					}
				}
			}
		} finally{
			DiagrammerUtils.completeAdjustment(m_diagrammer.getEngine(), enable);
		}
	}
}

/*
 * Maps diagram selection to and from application-model items. getSelectedItems reads each selected
 * diagram object's "id" and resolves it through the workspace project's application model.
 * setSelectedItem clears the current selection, then selects and scrolls to every diagram object
 * whose id equals the item's ID. It does this inside a beginAdjustment/completeAdjustment bracket
 * on the engine.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import ilog.views.diagrammer.IlvDiagrammer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
		if (selectedObjects == null) {
			// With no iterator, an empty array is returned rather than null.
			return new IApplicationItem[0];
		}
		while (selectedObjects.hasNext()) {
			Object object = selectedObjects.next();
			String itemID = (String)m_diagrammer.getObjectProperty(object, "id");
			itemIDs.add(itemID);
		}
		IApplicationItem[] items = new IApplicationItem[itemIDs.size()];
		// The array keeps the diagrammer's selection order, with one entry per selected object,
		// and holds whatever getItem returns for each id.
		for (int i = 0; i < itemIDs.size(); i ++) {
			items[i] = m_testerWorkspace.getProject().getApplicationModel().getItem(itemIDs.get(i));
		}

		return items;
	}

	@Override
	public void setSelectedItem(IApplicationItem appItem) {
		// The flag from beginAdjustment is handed back to completeAdjustment in the finally block,
		// so the engine is restored even if selecting throws.
		boolean enable = DiagrammerUtils.beginAdjustment(m_diagrammer.getEngine());
		try{
			
			// Deselecting first ensures that only objects matching the new item stay selected.
			Iterator<?> selectedObjects = m_diagrammer.getSelectedObjects();
			if(selectedObjects != null) {
				while (selectedObjects.hasNext()) {
					Object object = selectedObjects.next();
					m_diagrammer.setSelected(object, false);
				}
			}
			
			Iterator<?> allObjects = m_diagrammer.getAllObjects();
			if(allObjects != null) {
				while (allObjects.hasNext()) {
					Object object = allObjects.next();
					String itemID = (String)m_diagrammer.getObjectProperty(object, "id");
					// Objects with a null id are skipped. Every matching object is selected and
					// scrolled to, so with several matches the last scroll decides the view.
					if(itemID != null && itemID.equals(appItem.getID())) {
						m_diagrammer.setSelected(object, true);
						m_diagrammer.scrollToObject(object);
					}
				}
			}
		}finally{
			DiagrammerUtils.completeAdjustment(m_diagrammer.getEngine(), enable);
		}
	}

}

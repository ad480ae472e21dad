/*
 * Bridges the diagram engine's selection to the JFace selection-provider contract. The constructor
 * registers this object as a selection listener on the diagrammer's engine. Each engine selection
 * change is forwarded to every registered JFace listener as a StructuredSelection of the selected
 * objects' "id" property strings. setSelection ignores its argument and only clears the diagram
 * selection.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.sdm.event.SDMEngineSelectionEvent;
import ilog.views.sdm.event.SDMEngineSelectionListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class DiagrammingSelectionProvider implements ISelectionProvider, SDMEngineSelectionListener {
	private final List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();
	private final IlvDiagrammer m_diagrammer;
	
	public DiagrammingSelectionProvider(GHTesterWorkspace testerWorkspace, IlvDiagrammer diagrammer) {
		m_diagrammer = diagrammer;
		m_diagrammer.getEngine().addSDMEngineSelectionListener(this);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// The duplicate check means a listener added twice is still notified only once per change.
		if (m_listeners.contains(listener) == false) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		List<String> itemIDs = new ArrayList<String>();

		// When the diagrammer gives no iterator, null is returned. Otherwise the result is a
		// StructuredSelection, which is empty when nothing is selected.
		Iterator<?> selectedObjects = m_diagrammer.getSelectedObjects();
		if (selectedObjects == null) {
			return null;
		}
		while (selectedObjects.hasNext()) {
			Object object = selectedObjects.next();
			// Each selected object's "id" property is cast to String and added as is, so objects
			// without an id contribute null entries.
			String itemID = (String)m_diagrammer.getObjectProperty(object, "id");
			itemIDs.add(itemID);
		}
		
		return new StructuredSelection(itemIDs);
	}

	@Override
	public void setSelection(ISelection selection) {
		// The incoming selection is not read, so any call leaves nothing selected in the diagram.
		m_diagrammer.deselectAll();
	}

	@Override
	public void selectionChanged(SDMEngineSelectionEvent event) {
		for (ISelectionChangedListener listener : m_listeners) {
			// The selection is rebuilt from the diagram for each listener, so each one gets its
			// own event holding the current state.
			SelectionChangedEvent selectionEvent = new SelectionChangedEvent(this, getSelection());
			listener.selectionChanged(selectionEvent);
		}
	}
}

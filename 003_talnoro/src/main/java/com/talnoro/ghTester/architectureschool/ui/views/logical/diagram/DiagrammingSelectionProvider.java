/*
 * Exposes diagram selections to Eclipse selection listeners. The constructor registers the
 * provider on the diagram engine, so every engine selection change is forwarded to each registered
 * listener. The selection is reported as a StructuredSelection of the selected objects' "id"
 * property values rather than the diagram objects themselves.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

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

/**
 * Fires notifications to the ISelection listeners upon selection changes in the diagramming canvas.
 */
public class DiagrammingSelectionProvider implements ISelectionProvider, SDMEngineSelectionListener {

	private final List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();
	private final IlvDiagrammer m_diagrammer;

	public DiagrammingSelectionProvider(GHTesterWorkspace testerWorkspace, IlvDiagrammer diagrammer) {
		this.m_diagrammer = diagrammer;
		this.m_diagrammer.getEngine().addSDMEngineSelectionListener(this);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Adding the same listener twice has no effect, so each listener is notified once per
		// change.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		List<String>itemIDs = new ArrayList<String>();
		Iterator<?> selectedObjects = m_diagrammer.getSelectedObjects();

		// With no selection iterator the provider reports a null selection instead of an empty
		// one.
		if(selectedObjects == null) {
			return null;
		}
		while ( selectedObjects.hasNext() ) {
			Object object = selectedObjects.next();
			String itemID = (String) m_diagrammer.getObjectProperty(object, "id");
			itemIDs.add(itemID);
		}
		return new StructuredSelection(itemIDs);
	}

	@Override
	public void setSelection(ISelection selection) {
		// The supplied selection is ignored, so any call simply clears the diagram's selection.
		m_diagrammer.deselectAll();
	}

	@Override
	public void selectionChanged(SDMEngineSelectionEvent event) {
		for(ISelectionChangedListener listener: m_listeners){
			// The selection is rebuilt from the diagrammer for each listener, so every listener
			// gets its own event.
			SelectionChangedEvent selectionEvent = new SelectionChangedEvent(this, getSelection());
			listener.selectionChanged(selectionEvent);
		}
	}
}

/*
 * Copies the logical diagram's UI state into an ApplicationModelUIStateModel. While registered,
 * each engine selection change replaces the model's selected IDs, and expand/collapse callbacks
 * from the subgraph renderer record expanded IDs. startUpdating and stopUpdating add and remove
 * both listeners, so they must be paired or this object stays attached to the engine.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateUpdater;

import ilog.views.diagrammer.IlvDiagrammer;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.event.SDMEngineSelectionEvent;
import ilog.views.sdm.event.SDMEngineSelectionListener;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSDMRenderer;

import java.util.ArrayList;
import java.util.List;

public class LogicalViewStateUIModelUpdater implements ApplicationModelUIStateUpdater, SDMEngineSelectionListener, ExpandCollapseListener {
	private final IlvDiagrammer m_diagrammer;
	private final ApplicationModelUIStateModel m_stateModel;
	/**
	 * Only reported through isUpdating; it does not gate the callbacks below.
	 */
	private boolean m_updating = false;
	private final DiagramView m_viewPart;
	
	public LogicalViewStateUIModelUpdater(IlvDiagrammer diagrammer, ApplicationModelUIStateModel stateModel, DiagramView viewPart){
		m_diagrammer = diagrammer;
		m_stateModel = stateModel;
		m_viewPart = viewPart;
	}
	
	@Override
	public boolean isUpdating() {
		return m_updating;
	}

	@Override
	public void startUpdating() {
		m_updating = true;
		m_diagrammer.getEngine().addSDMEngineSelectionListener(this);
		IlvSDMRenderer renderer = IlvRendererUtil.getRenderer(m_diagrammer.getEngine(), "SubGraph");
		// Expand/collapse tracking happens only when the SubGraph renderer is a
		// DiagrammingSubgraphRenderer; otherwise only the selection is copied.
		if (renderer instanceof DiagrammingSubgraphRenderer) {
			((DiagrammingSubgraphRenderer) renderer).addListener(this);
		}	
	}

	@Override
	public void stopUpdating() {
		m_updating = false;
		m_diagrammer.getEngine().removeSDMEngineSelectionListener(this);
		IlvSDMRenderer renderer = IlvRendererUtil.getRenderer(m_diagrammer.getEngine(), "SubGraph");
		if (renderer instanceof DiagrammingSubgraphRenderer) {
			((DiagrammingSubgraphRenderer) renderer).removeListener(this);
		}
	}

	@Override
	public void setExpanded(IlvSDMEngine diagrammer, Object node, boolean expanded) {
		if (node != null) {
			// The engine argument is unused; the ID is read through the diagrammer this updater
			// was built with.
			String resourceID = (String) m_diagrammer.getObjectProperty(node, "id");
			m_stateModel.setExpandedID(resourceID, expanded);
		}
	}

	@Override
	public void selectionChanged(SDMEngineSelectionEvent e) {
		// The event's contents are ignored. The view's whole current selection is read again and
		// replaces the stored IDs, so they match what the view reports at that moment.
		List<IApplicationItem> selectedApplicationItems = m_viewPart.getSelectedApplicationItems();
		List<String> items = new ArrayList<String>();
		for (IApplicationItem applicationItem : selectedApplicationItems) {
			items.add(applicationItem.getID());
		}		
		m_stateModel.setSelectedIDs(items);	
	}
}

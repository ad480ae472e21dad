/*
 * Searches the diagram's non-link objects by the name of the application item behind their "id"
 * property, collecting matches in order and selecting the first. Results build up until
 * clearResults empties them, and selectSearchResult moves to one of them by index. The ID of each
 * search's first match is kept, so isSelectionChanged can report once whether it moved.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import com.talnoro.find.AbstractSearchSource;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;

import ilog.views.diagrammer.IlvDiagrammer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogicalViewSearchSource extends AbstractSearchSource {
	
	private final IApplicationModel m_applicationModel;
	private final IlvDiagrammer m_diagrammer;
	private final List<Object> m_resultObjects = new ArrayList<Object>();  
	/**
	 * Set by performSearch and cleared when isSelectionChanged reads it; volatile so a write is
	 * seen by reads on other threads.
	 */
	private volatile boolean m_selectionChanged = false;
	private String m_lastSelectedObjectId = "";
	
	public LogicalViewSearchSource(IApplicationModel applicationModel, IlvDiagrammer diagrammer) {
		m_applicationModel = applicationModel;
		m_diagrammer = diagrammer;
	}
	
	@Override
	public void clearResults() {
		m_resultObjects.clear();
	}
	
	@Override
	public int performSearch(String search) {
		Iterator allObjects = m_diagrammer.getAllObjects();
		boolean firstOfSearch = true;
		while (allObjects.hasNext()) {
			Object object = allObjects.next();
			if (!m_diagrammer.isLink(object)) {
				String resourceID = (String) m_diagrammer.getObjectProperty(object, "id");
				if (resourceID != null) {
					IApplicationItem item = m_applicationModel.getItem(resourceID);
					if (item != null) {
						boolean findMatch = false;
						// The search text is first tried as a regular expression against the whole
						// name. An invalid pattern such as "a(b" throws and is ignored, leaving
						// the case-insensitive substring test, so "ORD" still matches "Order
						// Service".
						try {
							findMatch = item.getName().matches(search);
						} catch (Exception e) {
						}
						if (findMatch || item.getName().toLowerCase().contains(search.toLowerCase())) {
							// Checked before adding. When no earlier results remain, as after
							// clearResults, the first match is selected even if it has not
							// changed.
							boolean empty = m_resultObjects.isEmpty();
							m_resultObjects.add(object);
							if (firstOfSearch) {
								firstOfSearch = false;
								String lastSelectedId = m_lastSelectedObjectId;
								m_lastSelectedObjectId = resourceID;
								// The last id carries over between searches, so the flag says whether
								// this search's first match differs from the one selected by the
								// previous search.
								m_selectionChanged = !lastSelectedId.equals(resourceID);
								if (empty || m_selectionChanged) {
									//select the first match of this search; other matches are only
									//collected so the search can step to the one specified later
									m_diagrammer.deselectAll();
									m_diagrammer.setSelected(object, true);
								}
							}
						}
					}	
				}
			}
		}
		return m_resultObjects.size();
	}

	@Override
	public void selectSearchResult(int searchResult) {
		// The index must be below the count performSearch returned. An empty result list does
		// nothing.
		if (m_resultObjects.size() != 0) {
			Object object = m_resultObjects.get(searchResult);
			m_diagrammer.deselectAll();
			m_diagrammer.setSelected(object, true);
			m_diagrammer.scrollToObject(object);
		}
	}

	public boolean isSelectionChanged() {
		// Reading resets the flag, so each change is reported to only one caller.
		boolean ret = m_selectionChanged;
		m_selectionChanged = false;
		return ret;
	}
}

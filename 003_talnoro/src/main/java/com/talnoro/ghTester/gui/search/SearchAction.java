/*
 * Opens the Search dialog and, unless it is cancelled, runs the search it describes in the Search
 * view. A new SearchModel is registered with a new SearchEngine, and the pair is added to the view
 * as a task before the engine starts over the dialog's criteria. The action also listens to the
 * view so that a chosen result opens in an editor.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchEngine;

/**
 * Search... where the active part has no search of its own: the Search dialog's search runs as a
 * task of the Search view, and a result opened there opens in its editor.
 */
public class SearchAction extends Action implements SearchDockableListener {

	private final IWorkbenchWindow m_window;
	private final Project m_project;

	public SearchAction(IWorkbenchWindow window, Project project) {
		m_window = window;
		m_project = project;
	}

	@Override
	public void run() {
		SearchDialog dialog = new SearchDialog(m_window.getFrame(), m_project, UserProfile.getInstance());
		dialog.setLocationRelativeTo(m_window.getFrame());
		dialog.setVisible(true);
		if (dialog.wasCancelled()) {
			return;
		}

		SearchViewPart view = (SearchViewPart) m_window.getActivePage().showView(SearchViewPart.ID);
		view.addSearchDockableListener(this);

		SearchModel model = new SearchModel();
		SearchEngine engine = new SearchEngine();
		// Registering the model before the search starts lets it receive results from the first
		// one on.
		engine.addSearchEngineListener(model);
		view.getTasks().addSearchTask(new SearchTask(dialog.getSearchID(), model, engine));
		engine.search(dialog.iterator());
	}

	@Override
	public void resultPathSelected(String filePath) {
		// The path is resolved against the project root. A file with no application item opens
		// nothing.
		IApplicationItem item = m_project.getApplicationModel().getBackingStore().getApplicationItemWithResource(m_project.getRoot().getFile(filePath));
		if (item != null) {
			ResourceViewerUtils.openEditor(item, ResourceViewerUtils.ChangePerspective.FORCE);
		}
	}
}

/*
 * Hosts the home screen in a view. On creation it takes the workspace from the page input, builds
 * a HomeScreen for it, places it in the panel and subscribes one listener to the project and to
 * every event type and item of its application model. Settings changes and model changes re-run
 * the home screen's layout load on the Swing event thread. While the model reports a batch in
 * progress, model changes wait until the batch ends.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.BorderLayout;
import java.util.EnumSet;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class HomeViewPart extends ViewPart {

    private static final Logger LOG = LoggerFactory.getLogger(HomeViewPart.class);

	public static final String ID = "home_view";

	private ProjectWorkspace workspace;
	/**
	 * One instance serves as both the project and the model listener, so its batching flag covers
	 * all model events.
	 */
	private final ReloadOnChangeListener rebuilder = new ReloadOnChangeListener();
	private HomeScreen homeScreen;

	public void createPartControl(JPanel jpanel) {

		workspace = getViewSite().getPage().getInput().getAdapter(GHTesterWorkspace.class);
		try {
			// If construction fails, the error is logged and homeScreen stays null; the panel is
			// left empty and later rebuild requests return early.
			homeScreen = new HomeScreen(workspace);
		} catch (GHException e) {
		    LOG.log(Level.ERROR,e, GHMessages.HomeViewPart_loadContentErrorMessage);
		}

		jpanel.setLayout(new BorderLayout());
		if (homeScreen != null) {
			jpanel.add(homeScreen);
		}

		registerListeners();
	}

	public boolean isHideTitleBar() {
		return true;
	}

	private void registerListeners() {
		workspace.getProject().addProjectListener(rebuilder);
		workspace.getProject().getApplicationModel().addListener(rebuilder, EnumSet.allOf(ApplicationModelEvent.ApplicationModelEventType.class), IApplicationModel.ALL_ITEMS);

	}

	private class ReloadOnChangeListener implements ProjectListener, IApplicationModelListener {
		private boolean batching = false;

		@Override
		public void projectEvent(ProjectEvent event) {
			if(event.getType() == ProjectEvent.Type.SETTINGS_CHANGED) {
				invokeRebuild();
			}

		}

		@Override
		public void applicationItemEvent(ApplicationModelEvent event) {


			switch(event.getType()) {
			case START_BATCH_MODE: batching = true; break;
			// No break: ending a batch clears the flag and falls into the default branch, so one
			// rebuild covers every change made during the batch.
			case END_BATCH_MODE: batching = false;
			default: if(!batching) invokeRebuild(); break;
			}

		}

		private void invokeRebuild() {

			// Rebuilding is queued on the Swing event thread, where component changes belong; each
			// event queues its own rebuild.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (homeScreen == null) {
						return;
					}
					try {
						homeScreen.initialiseFromLayout();
					} catch (GHException e) {
					    LOG.log(Level.ERROR,e, null);
					}
				}
			});

		}
	}




}

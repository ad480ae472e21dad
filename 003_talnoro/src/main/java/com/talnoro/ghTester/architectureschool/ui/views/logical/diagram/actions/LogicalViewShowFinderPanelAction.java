/*
 * Wraps a ShowFinderPanelAction for the logical diagram view. It adds an auto zoom and pan check
 * box, with its label, to the finder panel, and supplies a callback that reacts to search results.
 * When a match is found, the callback expands the first selected diagram object and each of its
 * ancestors. It then re-initialises the diagram from the UI state model, restarts state updates,
 * optionally zooms and pans, and scrolls to the object. actionPerformed and dispose forward to the
 * wrapped action.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.find.FindCallBack;
import com.talnoro.find.SearchSource;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalNodeController;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalViewStateUIModelUpdater;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.LogicalViewUtils;
import com.talnoro.ghTester.nls.GHMessages;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LogicalViewShowFinderPanelAction extends AbstractAction {

	private final ShowFinderPanelAction m_defaultFinderPanelAction;

	/**
	 * The callback reads this box on every match, so toggling it affects the next find without
	 * rebuilding anything.
	 */
	private final JCheckBox m_jcbAutoZoomAndPan = new JCheckBox();

	public LogicalViewShowFinderPanelAction(final JPanel parent, final SearchSource searchSource,
			final ZoomAction zoomInAction, final IlvDiagrammer diagrammer,
			final LogicalViewStateUIModelUpdater stateModelUpdater,
			final ApplicationModelUIStateModel stateModel,
			final LogicalNodeController logicalNodeController) {
		// The callback has to exist before the wrapped action is created, because it is a
		// constructor argument. X_getRightComponents can use the check box here because field
		// initialisers run before the constructor body.
		final FindCallBack findCallBack = X_constructFindCallBack(zoomInAction, diagrammer, stateModelUpdater, stateModel, logicalNodeController);
		m_defaultFinderPanelAction = new ShowFinderPanelAction(parent, searchSource, true, findCallBack, X_getRightComponents());
		// Auto zoom and pan is on by default.
		m_jcbAutoZoomAndPan.setSelected(true);
	}

	private JComponent[] X_getRightComponents() {
		final JLabel label = new JLabel(GHMessages.LogicalViewShowFinderPanelAction_autoZoomPan);
		label.setToolTipText(GHMessages.LogicalViewShowFinderPanelAction_ifSelectedAutozoom);
		return new JComponent[] { m_jcbAutoZoomAndPan, label };
	}

	private FindCallBack X_constructFindCallBack(final ZoomAction zoomInAction, final IlvDiagrammer diagrammer,
			final LogicalViewStateUIModelUpdater stateModelUpdater, final ApplicationModelUIStateModel stateModel,
			final LogicalNodeController logicalNodeController) {
		return new FindCallBack() {

			@Override
			public void onFound() {
				final Iterator<?> seledtedObjects = diagrammer.getSelectedObjects();

				// Only the first selected object is handled. With no selection, a match does
				// nothing.
				if (seledtedObjects.hasNext()) {
					final Object next = seledtedObjects.next();

					// The expansion is recorded in the state model before the diagrammer is
					// re-initialised from that model below.
					stateModelUpdater.setExpanded(diagrammer.getEngine(), next, true);
					X_recursivelyExpandParentContainers(next);

					LogicalViewUtils.initialiseDiagrammerFromApplicationModelUIStateModel(
							diagrammer.getEngine(), logicalNodeController, stateModel);

					stateModelUpdater.startUpdating();

					if (m_jcbAutoZoomAndPan.isSelected()) {
						X_runZoomAndPanSequence(next);
					}

					X_scrollToCurrentSelection(next);
				}
			}

			@Override
			public void onStopSearch() {
				final Iterator<?> allObjects = diagrammer.getAllObjects();
				// When the search stops, the view scrolls to the first object in the diagram. An
				// empty diagram leaves the view where it was.
				if (allObjects.hasNext()) {
					X_scrollToCurrentSelection(allObjects.next());
				}
			}

			private void X_scrollToCurrentSelection(final Object current) {
				if (current != null) {
					diagrammer.scrollToObject(current);
				}
			}

			private void X_recursivelyExpandParentContainers(final Object next) {
				final ApplicationModelUIStateModel.Expander<Object> expander = LogicalViewUtils.createExpander(diagrammer.getEngine());
				Object current = next;

				// The loop walks up from the match until getParent returns null, expanding the
				// match itself too. For a node nested inside two containers, apply is called three
				// times.
				while (current != null) {
					expander.apply(Collections.singleton(current), true);
					current = diagrammer.getParent(current);
				}
			}

			private void X_runZoomAndPanSequence(final Object selection) {
				// The order is: centre on the selection, reset the zoom, then apply one step of
				// the supplied zoom action.
				diagrammer.scrollToObject(selection);
				diagrammer.resetZoom();
				zoomInAction.run();
			}
		};
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		m_defaultFinderPanelAction.actionPerformed(e);
	}

	public void dispose() {
		m_defaultFinderPanelAction.dispose();
	}
}

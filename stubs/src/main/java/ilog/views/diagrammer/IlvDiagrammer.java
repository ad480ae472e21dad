/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.diagrammer;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.interactor.IlvPanInteractor;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.interactor.IlvZoomViewInteractor;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;

/**
 * A diagram component: a view of a diagram model with select, pan and zoom interactors and
 * convenience methods over the model and the engine.
 */
public class IlvDiagrammer extends JPanel {
	private final IlvSDMView view;
	private final IlvSelectInteractor selectInteractor = new IlvSelectInteractor();
	private final IlvPanInteractor panInteractor = new IlvPanInteractor();
	private final IlvZoomViewInteractor zoomInteractor = new IlvZoomViewInteractor();
	private final UndoManager undoManager = new UndoManager();
	private final JScrollPane scrollPane;
	private URL styleSheet;
	private boolean editingAllowed;
	private boolean stickyModes;

	public IlvDiagrammer() {
		this(new IlvSDMView(new ilog.views.sdm.model.IlvDefaultSDMModel()));
	}

	public IlvDiagrammer(IlvSDMView view) {
		super(new BorderLayout());
		this.view = view;
		scrollPane = new JScrollPane(view);
		add(scrollPane, BorderLayout.CENTER);
		view.setInteractor(selectInteractor);
	}

	public IlvSDMView getView() {
		return view;
	}

	public IlvSDMEngine getEngine() {
		return view.getSDMEngine();
	}

	private IlvSDMModel model() {
		return getEngine().getModel();
	}

	public Iterator<?> getAllObjects() {
		return Collections.list(getEngine().getAllObjects()).iterator();
	}

	public Iterator<?> getSelectedObjects() {
		return getEngine().getSelectedObjects().iterator();
	}

	public Iterator<?> getChildren(Object object) {
		return Collections.list(model().getChildren(object)).iterator();
	}

	/** The object that contains the object in the model, or null for a top-level one. */
	public Object getParent(Object object) {
		return getEngine().getModel().getParent(object);
	}

	public boolean isLink(Object object) {
		return model().isLink(object);
	}

	public Object getSourceNode(Object link) {
		return model().getFrom(link);
	}

	public Object getTargetNode(Object link) {
		return model().getTo(link);
	}

	public Object getObjectProperty(Object object, String property) {
		return model().getObjectProperty(object, property);
	}

	public void setObjectProperty(Object object, String property, Object value) {
		model().setObjectProperty(object, property, value);
	}

	public void removeObject(Object object) {
		model().removeObject(object);
	}

	public boolean isSelected(Object object) {
		return getEngine().isSelected(object);
	}

	public void setSelected(Object object, boolean selected) {
		getEngine().setSelected(object, selected);
	}

	public void deselectAll() {
		getEngine().deselectAllObjects();
	}

	public void scrollToObject(Object object) {
		getEngine().scrollToObject(object);
	}

	public void zoomIn() {
		view.zoom(new IlvPoint(view.getWidth() / 2f, view.getHeight() / 2f), 1.5);
	}

	public void zoomOut() {
		view.zoom(new IlvPoint(view.getWidth() / 2f, view.getHeight() / 2f), 1 / 1.5);
	}

	public void resetZoom() {
		view.setTransformer(new IlvTransformer());
	}

	public void fitToContents() {
		view.fitTransformerToContent();
	}

	public void layoutAllNodes() {
		getEngine().layoutAllNodes();
	}

	/** Links are straight lines between their nodes, so there is nothing to lay out. */
	public void layoutLinks() {
		getEngine().refresh();
	}

	public void refresh() {
		getEngine().refresh();
	}

	public IlvSelectInteractor getSelectInteractor() {
		return selectInteractor;
	}

	public IlvManagerViewInteractor getPanInteractor() {
		return panInteractor;
	}

	public IlvManagerViewInteractor getZoomInteractor() {
		return zoomInteractor;
	}

	/** With select mode on, the view's interactor is the select interactor. */
	public void setSelectMode(boolean select) {
		if (select) {
			view.setInteractor(selectInteractor);
		}
	}

	public void setStickyModes(boolean sticky) {
		stickyModes = sticky;
	}

	public void setScrollable(boolean scrollable) {
		scrollPane.setVerticalScrollBarPolicy(scrollable ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(scrollable ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * Keeps the style sheet's URL and makes the renderers again from their aliases; the stand-in
	 * draws every object in one plain style.
	 */
	public void setStyleSheet(URL url) {
		styleSheet = url;
		getEngine().reloadRenderers();
	}

	public URL getStyleSheet() {
		return styleSheet;
	}

	public void setEditingAllowed(boolean allowed) {
		editingAllowed = allowed;
	}

	public boolean isEditingAllowed() {
		return editingAllowed;
	}

	public boolean isGridVisible() {
		return view.isGridVisible();
	}

	public void setGridVisible(boolean visible) {
		view.setGridVisible(visible);
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	/** Undo of diagram edits; the stand-in records no edits, so there is nothing to undo. */
	public static class UndoManager {
		private boolean enabled = true;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
}

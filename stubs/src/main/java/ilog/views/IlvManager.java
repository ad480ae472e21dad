/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ManagerViewsChangedEvent;
import ilog.views.event.ManagerViewsChangedListener;

/** Holds graphics in layers, the selection, and the views that show them. */
public class IlvManager {
	private static final int LAYERS = 10;
	private final List<IlvManagerLayer> layers = new ArrayList<>();
	private final List<IlvManagerView> views = new ArrayList<>();
	private final List<IlvGraphic> selection = new ArrayList<>();
	private final EventListenerList listeners = new EventListenerList();

	public IlvManager() {
		for (int i = 0; i < LAYERS; i++) {
			layers.add(new IlvManagerLayer(i));
		}
	}

	public void addObject(IlvGraphic graphic, int layer, boolean redraw) {
		graphic.setGraphicBag(this);
		layers.get(Math.max(0, Math.min(layer, LAYERS - 1))).graphics.add(graphic);
		if (redraw) {
			reDraw();
		}
	}

	public void removeObject(IlvGraphic graphic, boolean redraw) {
		layers.forEach(l -> l.graphics.remove(graphic));
		selection.remove(graphic);
		graphic.setGraphicBag(null);
		if (redraw) {
			reDraw();
		}
	}

	/** All graphics, in drawing order. */
	public List<IlvGraphic> getObjects() {
		List<IlvGraphic> all = new ArrayList<>();
		layers.forEach(l -> all.addAll(l.graphics));
		return all;
	}

	public int getLayersCount() {
		return layers.size();
	}

	public int getLayer(IlvGraphic graphic) {
		IlvManagerLayer layer = getManagerLayer(graphic);
		return layer == null ? -1 : layer.getIndex();
	}

	public IlvManagerLayer getManagerLayer(IlvGraphic graphic) {
		for (IlvManagerLayer l : layers) {
			if (l.graphics.contains(graphic)) {
				return l;
			}
		}
		return null;
	}

	public void setLayer(IlvGraphic graphic, int layer, boolean redraw) {
		IlvManagerLayer old = getManagerLayer(graphic);
		if (old != null) {
			old.graphics.remove(graphic);
			layers.get(Math.max(0, Math.min(layer, LAYERS - 1))).graphics.add(graphic);
		}
		if (redraw) {
			reDraw();
		}
	}

	/** The topmost graphic at a point in manager coordinates, or null. */
	public IlvGraphic getObject(IlvPoint point) {
		List<IlvGraphic> all = getObjects();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).contains(point)) {
				return all.get(i);
			}
		}
		return null;
	}

	public boolean isSelected(IlvGraphic graphic) {
		return selection.contains(graphic);
	}

	public void setSelected(IlvGraphic graphic, boolean selected, boolean redraw) {
		boolean changed = selected ? !selection.contains(graphic) && selection.add(graphic) : selection.remove(graphic);
		if (changed) {
			ManagerSelectionChangedEvent event = new ManagerSelectionChangedEvent(this, graphic, selected ? 1 : 0);
			for (ManagerSelectionListener l : listeners.getListeners(ManagerSelectionListener.class)) {
				l.selectionChanged(event);
			}
		}
		if (redraw) {
			reDraw();
		}
	}

	public List<IlvGraphic> getSelection() {
		return new ArrayList<>(selection);
	}

	public void addManagerSelectionListener(ManagerSelectionListener l) {
		listeners.add(ManagerSelectionListener.class, l);
	}

	/** This stand-in has no nested managers, so the tree selection is the manager's selection. */
	public void addManagerTreeSelectionListener(ManagerSelectionListener l) {
		addManagerSelectionListener(l);
	}

	public void addManagerViewsListener(ManagerViewsChangedListener l) {
		listeners.add(ManagerViewsChangedListener.class, l);
	}

	void addView(IlvManagerView view) {
		views.add(view);
		ManagerViewsChangedEvent event = new ManagerViewsChangedEvent(this, view);
		for (ManagerViewsChangedListener l : listeners.getListeners(ManagerViewsChangedListener.class)) {
			l.viewChanged(event);
		}
	}

	public List<IlvManagerView> getViews() {
		return new ArrayList<>(views);
	}

	public void reDraw() {
		views.forEach(IlvManagerView::repaint);
	}
}

/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.sdm.event.SDMEngineSelectionEvent;
import ilog.views.sdm.event.SDMEngineSelectionListener;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;
import ilog.views.sdm.graphic.IlvDefaultManagerFrameGraphic;
import ilog.views.sdm.graphic.IlvGeneralLink;
import ilog.views.sdm.model.IlvPreorderEnumeration;
import ilog.views.sdm.renderer.IlvGraphLayoutRenderer;
import ilog.views.sdm.renderer.IlvRendererUtil;
import ilog.views.sdm.renderer.IlvSDMRenderer;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;

/**
 * Turns a diagram model into graphics of a grapher and keeps them up to date. A node is a box
 * at its "x" and "y" properties, labelled with its "name"; an expanded node with children is a
 * frame around them; a link is a line between its ends. Holds the selection of model objects.
 */
public class IlvSDMEngine {
	static final float NODE_WIDTH = 120;
	static final float NODE_HEIGHT = 40;
	static final float GAP = 20;
	static final float TITLE = 20;

	private final IlvSDMModel model;
	private final IlvGrapher grapher;
	private final IlvManagerView view;
	private final Map<Object, IlvGraphic> graphics = new LinkedHashMap<>();
	private final Map<IlvGraphic, Object> objects = new HashMap<>();
	private final Map<Object, Boolean> expanded = new HashMap<>();
	private final List<Object> selection = new ArrayList<>();
	private final EventListenerList listeners = new EventListenerList();
	private final IlvGraphLayoutRenderer layoutRenderer = new IlvGraphLayoutRenderer();
	private IlvSDMRenderer subGraphRenderer;
	private boolean adjusting;
	private boolean dropToGroupEnabled;
	private String baseURL;

	public IlvSDMEngine(IlvSDMModel model, IlvGrapher grapher, IlvManagerView view) {
		this.model = model;
		this.grapher = grapher;
		this.view = view;
		model.addSDMModelListener(new SDMModelListener() {
			@Override
			public void objectAdded(SDMModelEvent event) {
				refresh();
			}

			@Override
			public void objectRemoved(SDMModelEvent event) {
				selection.remove(event.getObject());
				refresh();
			}

			@Override
			public void linkSourceChanged(SDMModelEvent event) {
				refresh();
			}

			@Override
			public void linkDestinationChanged(SDMModelEvent event) {
				refresh();
			}

			@Override
			public void dataChanged(SDMModelEvent event) {
				refresh();
			}

			@Override
			public void adjustmentFinished(SDMModelEvent event) {
				refresh();
			}
		});
	}

	public IlvSDMModel getModel() {
		return model;
	}

	public IlvGrapher getGrapher() {
		return grapher;
	}

	public IlvManagerView getReferenceView() {
		return view;
	}

	public IlvGraphLayoutRenderer getNodeLayoutRenderer() {
		return layoutRenderer;
	}

	/** The renderer of a kind: "SubGraph" (made from its alias, if one is set) or "GraphLayout". */
	public synchronized IlvSDMRenderer getRenderer(String alias) {
		if ("GraphLayout".equals(alias)) {
			return layoutRenderer;
		}
		if (subGraphRenderer == null) {
			String className = IlvRendererUtil.getRendererClassName("SubGraph");
			try {
				subGraphRenderer = className == null ? new IlvSubGraphRenderer(layoutRenderer)
						: (IlvSDMRenderer) ilog.views.util.IlvClassLoaderUtil.forName(className).getConstructor(IlvSDMRenderer.class).newInstance(layoutRenderer);
			} catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
				subGraphRenderer = new IlvSubGraphRenderer(layoutRenderer);
			}
		}
		return subGraphRenderer;
	}

	/** Makes the renderers again from the current aliases (as applying a style sheet does) and redraws. */
	public synchronized void reloadRenderers() {
		subGraphRenderer = null;
		refresh();
	}

	public void setDropToGroupEnabled(boolean enabled) {
		dropToGroupEnabled = enabled;
	}

	public boolean isDropToGroupEnabled() {
		return dropToGroupEnabled;
	}

	public void setBaseURL(String url) {
		baseURL = url;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	/** While adjusting, the graphics are not rebuilt; they are when adjusting ends. */
	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
		model.setAdjusting(adjusting);
		if (!adjusting) {
			refresh();
		}
	}

	/** Every object of the model, parents before children. */
	public Enumeration<Object> getAllObjects() {
		return new IlvPreorderEnumeration(model);
	}

	/** The expanded state set for a node, or saved in its "expanded" property, or null. */
	public Boolean getExpanded(Object node) {
		if (expanded.containsKey(node)) {
			return expanded.get(node);
		}
		Object saved = model.getObjectProperty(node, IlvSubGraphRenderer.EXPANDED_PROPERTY);
		return saved == null ? null : Boolean.valueOf(saved.toString());
	}

	public void setExpanded(Object node, boolean value) {
		expanded.put(node, value);
		refresh();
	}

	// ---- graphics

	/** The graphic of an object, or null when it is hidden (inside a collapsed subgraph). */
	public IlvGraphic getGraphic(Object object, boolean create) {
		return graphics.get(object);
	}

	public Object getObject(IlvGraphic graphic) {
		return objects.get(graphic);
	}

	/** The object under a point of the view (view coordinates). */
	public Object getObject(IlvPoint point, IlvManagerView view, boolean deepest) {
		IlvPoint p = new IlvPoint(point.x, point.y);
		view.getTransformer().inverse(p);
		Object found = null;
		for (Map.Entry<Object, IlvGraphic> e : graphics.entrySet()) {
			if (e.getValue().contains(p) && (found == null || deepest)) {
				found = e.getKey();
			}
		}
		return found;
	}

	/** Moves a node (view coordinates) by setting its "x" and "y"; animation is not done here. */
	public void moveObject(Object object, IlvManagerView view, float x, float y, boolean animated, int steps, boolean redraw) {
		IlvPoint p = new IlvPoint(x, y);
		view.getTransformer().inverse(p);
		boolean was = model.isAdjusting();
		model.setAdjusting(true);
		model.setObjectProperty(object, "x", Float.toString(p.x));
		model.setObjectProperty(object, "y", Float.toString(p.y));
		model.setAdjusting(was);
		refresh();
	}

	public void scrollToObject(Object object) {
		IlvGraphic g = graphics.get(object);
		if (g != null) {
			IlvRect r = g.boundingBox(view.getTransformer());
			view.scrollRectToVisible(r.getBounds());
		}
	}

	/** Rebuilds the graphics from the model. */
	public void refresh() {
		if (adjusting || model.isAdjusting()) {
			return;
		}
		for (IlvGraphic g : new ArrayList<>(graphics.values())) {
			grapher.removeObject(g, false);
		}
		graphics.clear();
		objects.clear();
		List<Object> links = new ArrayList<>();
		build(model.getObjects(), links, 0);
		for (Object link : links) {
			IlvGraphic from = visible(model.getFrom(link));
			IlvGraphic to = visible(model.getTo(link));
			if (from != null && to != null) {
				add(link, new IlvGeneralLink(from, to, true), 5);
			}
		}
		for (Object o : selection) {
			IlvGraphic g = graphics.get(o);
			if (g != null) {
				grapher.setSelected(g, true, false);
			}
		}
		grapher.reDraw();
		view.revalidate();
	}

	private IlvGraphic visible(Object object) {
		for (Object o = object; o != null; o = model.getParent(o)) {
			if (graphics.containsKey(o)) {
				return graphics.get(o);
			}
		}
		return null;
	}

	/** Makes the graphics of some siblings; returns the box around them, or null. */
	private IlvRect build(Enumeration<?> siblings, List<Object> links, int depth) {
		IlvRect all = null;
		for (Object o : Collections.list(siblings)) {
			if (model.isLink(o)) {
				links.add(o);
				continue;
			}
			if ("false".equals(String.valueOf(model.getObjectProperty(o, "visibility")))) {
				continue;
			}
			float x = number(model.getObjectProperty(o, "x"));
			float y = number(model.getObjectProperty(o, "y"));
			IlvRect box;
			List<Object> children = Collections.list((Enumeration<Object>) model.getChildren(o));
			IlvGraphic graphic;
			if (!children.isEmpty() && !Boolean.FALSE.equals(getExpanded(o))) {
				graphic = new IlvDefaultManagerFrameGraphic();
				add(o, graphic, depth);
				IlvRect inner = build(Collections.enumeration(children), links, depth + 1);
				box = inner == null ? new IlvRect(x, y, NODE_WIDTH, NODE_HEIGHT)
						: new IlvRect(inner.x - GAP / 2, inner.y - TITLE, inner.width + GAP, inner.height + TITLE + GAP / 2);
				((IlvDefaultManagerFrameGraphic) graphic).getManagerFrame().setTitle(label(o));
				customize(o, graphic, "expanded");
			} else {
				graphic = new NodeGraphic(label(o), !children.isEmpty());
				add(o, graphic, depth);
				box = new IlvRect(x, y, NODE_WIDTH, NODE_HEIGHT);
				customize(o, graphic, children.isEmpty() ? "node" : "collapsed");
			}
			graphic.moveResize(box);
			if (all == null) {
				all = new IlvRect(box);
			} else {
				all.add(box);
			}
		}
		return all;
	}

	private void customize(Object object, IlvGraphic graphic, String value) {
		try {
			getRenderer("SubGraph").customize(this, object, graphic, new String[] { value });
		} catch (RuntimeException e) {
			// a renderer that fails leaves the default look
		}
	}

	private void add(Object object, IlvGraphic graphic, int layer) {
		graphics.put(object, graphic);
		objects.put(graphic, object);
		grapher.addObject(graphic, Math.min(layer, 4), false);
	}

	private String label(Object o) {
		Object name = model.getObjectProperty(o, "name");
		return name == null ? String.valueOf(model.getID(o)) : name.toString();
	}

	private static float number(Object value) {
		try {
			return value == null ? 0 : Float.parseFloat(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Places nodes in rows: each node's children in a row inside it, top-level nodes in rows of
	 * up to five. Nodes whose "fixedPosition" is true stay if the layout preserves fixed nodes.
	 */
	public void layoutAllNodes() {
		boolean was = model.isAdjusting();
		model.setAdjusting(true);
		layout(Collections.list((Enumeration<Object>) model.getObjects()), 0, 0);
		model.setAdjusting(was);
		refresh();
	}

	/** Lays out siblings from a corner; returns their total width and height. */
	private float[] layout(List<Object> siblings, float left, float top) {
		float x = left;
		float y = top;
		float rowHeight = 0;
		float width = 0;
		int inRow = 0;
		boolean preserve = layoutRenderer.getGraphLayout().isPreserveFixedNodes();
		for (Object o : siblings) {
			if (model.isLink(o)) {
				continue;
			}
			List<Object> children = Collections.list((Enumeration<Object>) model.getChildren(o));
			float[] size = { NODE_WIDTH, NODE_HEIGHT };
			if (!children.isEmpty() && !Boolean.FALSE.equals(getExpanded(o))) {
				float[] inner = layout(children, x + GAP / 2, y + TITLE);
				size = new float[] { Math.max(NODE_WIDTH, inner[0] + GAP), inner[1] + TITLE + GAP / 2 };
			}
			boolean fixed = preserve && "true".equals(String.valueOf(model.getObjectProperty(o, "fixedPosition")));
			if (!fixed) {
				model.setObjectProperty(o, "x", Float.toString(x));
				model.setObjectProperty(o, "y", Float.toString(y));
			}
			x += size[0] + GAP;
			width = Math.max(width, x - left - GAP);
			rowHeight = Math.max(rowHeight, size[1]);
			if (++inRow == 5) {
				inRow = 0;
				x = left;
				y += rowHeight + GAP;
				rowHeight = 0;
			}
		}
		return new float[] { width, y - top + rowHeight };
	}

	// ---- selection

	public boolean isSelected(Object object) {
		return selection.contains(object);
	}

	public void setSelected(Object object, boolean selected) {
		boolean changed = selected ? !selection.contains(object) && selection.add(object) : selection.remove(object);
		IlvGraphic g = graphics.get(object);
		if (g != null) {
			grapher.setSelected(g, selected, true);
		}
		if (changed) {
			SDMEngineSelectionEvent event = new SDMEngineSelectionEvent(this, object, selected);
			for (SDMEngineSelectionListener l : listeners.getListeners(SDMEngineSelectionListener.class)) {
				l.selectionChanged(event);
			}
		}
	}

	public void deselectAllObjects() {
		for (Object o : new ArrayList<>(selection)) {
			setSelected(o, false);
		}
	}

	public List<Object> getSelectedObjects() {
		return new ArrayList<>(selection);
	}

	public void addSDMEngineSelectionListener(SDMEngineSelectionListener l) {
		listeners.add(SDMEngineSelectionListener.class, l);
	}

	public void removeSDMEngineSelectionListener(SDMEngineSelectionListener l) {
		listeners.remove(SDMEngineSelectionListener.class, l);
	}

	/** A node drawn as a labelled box; a collapsed subgraph gets a "+" mark. */
	static final class NodeGraphic extends IlvGraphic {
		private final String label;
		private final boolean collapsed;

		NodeGraphic(String label, boolean collapsed) {
			this.label = label;
			this.collapsed = collapsed;
		}

		@Override
		public void draw(Graphics2D g, IlvTransformer t) {
			IlvRect r = boundingBox(t);
			g.setColor(new Color(220, 230, 245));
			g.fill(r);
			g.setColor(Color.DARK_GRAY);
			g.draw(r);
			g.setColor(Color.BLACK);
			g.drawString(collapsed ? label + " [+]" : label, (int) r.x + 4, (int) (r.y + r.height / 2 + 4));
		}
	}
}

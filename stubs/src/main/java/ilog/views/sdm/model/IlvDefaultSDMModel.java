/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.event.SDMModelEvent;
import ilog.views.sdm.event.SDMModelListener;

/** A diagram model held in memory. Objects get the ids "1", "2", ... unless an "id" is set. */
public class IlvDefaultSDMModel implements IlvSDMModel {
	private final List<IlvDefaultSDMNode> roots = new ArrayList<>();
	private final Map<String, IlvDefaultSDMNode> byId = new LinkedHashMap<>();
	private final EventListenerList listeners = new EventListenerList();
	private int nextId;
	private boolean adjusting;

	@Override
	public Object createNode(String tag) {
		return named(new IlvDefaultSDMNode(tag, false));
	}

	@Override
	public Object createLink(String tag) {
		return named(new IlvDefaultSDMNode(tag, true));
	}

	private IlvDefaultSDMNode named(IlvDefaultSDMNode node) {
		node.setID(Integer.toString(++nextId));
		return node;
	}

	@Override
	public void addObject(Object object, Object parent, Object before) {
		IlvDefaultSDMNode node = (IlvDefaultSDMNode) object;
		if (node.parent != null || roots.contains(node)) {
			siblings(node.parent).remove(node);
		}
		node.parent = (IlvDefaultSDMNode) parent;
		List<IlvDefaultSDMNode> siblings = siblings(node.parent);
		int at = before == null ? -1 : siblings.indexOf(before);
		siblings.add(at < 0 ? siblings.size() : at, node);
		byId.put(node.getID(), node);
		fire(SDMModelListener::objectAdded, node, null);
	}

	private List<IlvDefaultSDMNode> siblings(IlvDefaultSDMNode parent) {
		return parent == null ? roots : parent.children;
	}

	@Override
	public void removeObject(Object object) {
		IlvDefaultSDMNode node = (IlvDefaultSDMNode) object;
		if (!siblings(node.parent).remove(node)) {
			return;
		}
		forget(node);
		for (IlvDefaultSDMNode link : new ArrayList<>(byId.values())) {
			if (link.link && (link.from == node || link.to == node)) {
				removeObject(link);
			}
		}
		fire(SDMModelListener::objectRemoved, node, null);
	}

	private void forget(IlvDefaultSDMNode node) {
		byId.remove(node.getID());
		node.children.forEach(this::forget);
	}

	@Override
	public Object getObject(String id) {
		return byId.get(id);
	}

	@Override
	public String getID(Object object) {
		return ((IlvDefaultSDMNode) object).getID();
	}

	@Override
	public Enumeration<?> getObjects() {
		return Collections.enumeration(new ArrayList<>(roots));
	}

	@Override
	public Enumeration<?> getChildren(Object parent) {
		return parent == null ? getObjects() : Collections.enumeration(new ArrayList<>(((IlvDefaultSDMNode) parent).children));
	}

	@Override
	public Object getParent(Object object) {
		return ((IlvDefaultSDMNode) object).parent;
	}

	@Override
	public boolean isLink(Object object) {
		return object instanceof IlvDefaultSDMNode && ((IlvDefaultSDMNode) object).link;
	}

	@Override
	public Object getFrom(Object link) {
		return ((IlvDefaultSDMNode) link).from;
	}

	@Override
	public Object getTo(Object link) {
		return ((IlvDefaultSDMNode) link).to;
	}

	@Override
	public void setFrom(Object link, Object node) {
		((IlvDefaultSDMNode) link).from = (IlvDefaultSDMNode) node;
		fire(SDMModelListener::linkSourceChanged, (IlvDefaultSDMNode) link, null);
	}

	@Override
	public void setTo(Object link, Object node) {
		((IlvDefaultSDMNode) link).to = (IlvDefaultSDMNode) node;
		fire(SDMModelListener::linkDestinationChanged, (IlvDefaultSDMNode) link, null);
	}

	@Override
	public Object getObjectProperty(Object object, String property) {
		IlvDefaultSDMNode node = (IlvDefaultSDMNode) object;
		return "id".equals(property) && !node.properties.containsKey("id") ? null : node.properties.get(property);
	}

	@Override
	public void setObjectProperty(Object object, String property, Object value) {
		IlvDefaultSDMNode node = (IlvDefaultSDMNode) object;
		if (value == null) {
			node.properties.remove(property);
		} else {
			node.properties.put(property, value);
		}
		if ("id".equals(property) && value != null) {
			byId.remove(node.getID());
			node.setID(value.toString());
			if (contains(node)) {
				byId.put(node.getID(), node);
			}
		}
		fire(SDMModelListener::dataChanged, node, property);
	}

	private boolean contains(IlvDefaultSDMNode node) {
		return siblings(node.parent).contains(node);
	}

	@Override
	public String getTag(Object object) {
		return ((IlvDefaultSDMNode) object).getTag();
	}

	@Override
	public void setAdjusting(boolean adjusting) {
		boolean was = this.adjusting;
		this.adjusting = adjusting;
		if (was && !adjusting) {
			fire(SDMModelListener::adjustmentFinished, null, null);
		}
	}

	@Override
	public boolean isAdjusting() {
		return adjusting;
	}

	@Override
	public void addSDMModelListener(SDMModelListener listener) {
		listeners.add(SDMModelListener.class, listener);
	}

	@Override
	public void removeSDMModelListener(SDMModelListener listener) {
		listeners.remove(SDMModelListener.class, listener);
	}

	private void fire(java.util.function.BiConsumer<SDMModelListener, SDMModelEvent> method, IlvDefaultSDMNode node, String property) {
		SDMModelEvent event = new SDMModelEvent(this, node, property);
		for (SDMModelListener l : listeners.getListeners(SDMModelListener.class)) {
			method.accept(l, event);
		}
	}
}

/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.model;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import ilog.views.sdm.IlvSDMModel;

/** All objects of a model, each parent before its children. */
public class IlvPreorderEnumeration implements Enumeration<Object> {
	private final IlvSDMModel model;
	private final Deque<Object> pending = new ArrayDeque<>();

	public IlvPreorderEnumeration(IlvSDMModel model) {
		this.model = model;
		pushAll(model.getObjects());
	}

	private void pushAll(Enumeration<?> objects) {
		java.util.List<?> list = java.util.Collections.list(objects);
		for (int i = list.size() - 1; i >= 0; i--) {
			pending.push(list.get(i));
		}
	}

	@Override
	public boolean hasMoreElements() {
		return !pending.isEmpty();
	}

	@Override
	public Object nextElement() {
		if (pending.isEmpty()) {
			throw new NoSuchElementException();
		}
		Object next = pending.pop();
		pushAll(model.getChildren(next));
		return next;
	}
}

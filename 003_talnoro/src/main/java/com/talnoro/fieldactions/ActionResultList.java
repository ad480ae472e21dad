package com.talnoro.fieldactions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The results in the order they were added. */
public class ActionResultList extends AbstractActionResultCollection {

	private final List<ActionResult> m_results = Collections.synchronizedList(new ArrayList<ActionResult>());

	/** Accepts every level. */
	public ActionResultList() {
		this(null);
	}

	/** Accepts the given levels; an empty array accepts every level. */
	public ActionResultList(final ResultLevel[] supported) {
		super(supported);
	}

	/** Lets a subclass wrap each result as it is added. */
	protected ActionResult applyContext(final ActionResult result) {
		return result;
	}

	@Override
	public void add(final ActionResult result) {
		m_results.add(applyContext(result));
	}

	public ActionResult get(final int index) {
		return m_results.get(index);
	}

	public int size() {
		return m_results.size();
	}

	public boolean isEmpty() {
		return m_results.isEmpty();
	}

	public void clear() {
		m_results.clear();
	}

	@Override
	public Collection<ActionResult> asCollection() {
		synchronized (m_results) {
			return new ArrayList<ActionResult>(m_results);
		}
	}
}

package com.talnoro.fieldactions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the results in the order they were added, and the result levels a collection accepts (all
 * of them where none is named). A subclass may also file each result its own way.
 */
public abstract class AbstractActionResultCollection implements ActionResultCollection {

	private final Set<ResultLevel> m_supported;
	private final List<ActionResult> m_results = Collections.synchronizedList(new ArrayList<ActionResult>());

	/** Accepts every level. */
	protected AbstractActionResultCollection() {
		this(null);
	}

	protected AbstractActionResultCollection(final ResultLevel[] supported) {
		m_supported = supported == null || supported.length == 0 ? EnumSet.allOf(ResultLevel.class) : EnumSet.copyOf(Arrays.asList(supported));
	}

	/** Keeps the result (a null one is dropped) and hands it to {@link #doAdd(ActionResult)}. */
	@Override
	public void add(final ActionResult result) {
		if (result != null) {
			m_results.add(result);
			doAdd(result);
		}
	}

	/** Lets a subclass file the result its own way (such as under a key); nothing by default. */
	protected void doAdd(final ActionResult result) {
	}

	@Override
	public Collection<ActionResult> asCollection() {
		synchronized (m_results) {
			return new ArrayList<ActionResult>(m_results);
		}
	}

	/** The results kept, live. */
	protected List<ActionResult> getResults() {
		return m_results;
	}

	@Override
	public void setStatusFlag(final ResultLevel level, final boolean supported) {
		if (supported) {
			m_supported.add(level);
		} else {
			m_supported.remove(level);
		}
	}

	@Override
	public int getStatusCount(final ResultLevel level) {
		int count = 0;
		for (final ActionResult result : asCollection()) {
			if (result.getStatus() == level) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isStatusSupportted(final ResultLevel level) {
		return m_supported.contains(level);
	}
}

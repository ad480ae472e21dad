package com.talnoro.fieldactions;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/** Keeps the result levels a collection accepts: all of them where none is named. */
public abstract class AbstractActionResultCollection implements ActionResultCollection {

	private final Set<ResultLevel> m_supported;

	protected AbstractActionResultCollection(final ResultLevel[] supported) {
		m_supported = supported == null || supported.length == 0 ? EnumSet.allOf(ResultLevel.class) : EnumSet.copyOf(Arrays.asList(supported));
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

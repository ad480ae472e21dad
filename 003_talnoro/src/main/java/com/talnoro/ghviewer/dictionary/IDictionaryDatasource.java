package com.talnoro.ghviewer.dictionary;

import java.util.Collection;
import java.util.List;

/**
 * The data one plugin writes to the results database.
 */
public interface IDictionaryDatasource {

	IDictionaryPlugin getPlugin();

	Collection<IDictionarySubsource> getSubsources();

	/**
	 * Limits the dynamic counters to those the given test executions recorded.
	 */
	void setContext(List<Long> executionIds);

	/**
	 * @return the counters that the subsource does not declare but reads from its data, for the
	 *         executions of the context; empty for a subsource with declared counters.
	 */
	Collection<IDictionaryCounter> getDynamicCounters(IDictionarySubsource subsource);
}

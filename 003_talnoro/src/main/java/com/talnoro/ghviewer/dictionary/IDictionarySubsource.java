package com.talnoro.ghviewer.dictionary;

import java.util.Collection;

/**
 * One kind of series of a datasource; its unique name is the base name of its tables
 * (NAME_mrv holds the series, NAME_ts their values over time).
 */
public interface IDictionarySubsource {

	String getUniqueName();

	String getFriendlyName();

	Collection<IDictionaryCounter> getTimeSeriesCounters();

	IDictionaryDatasource getDatasource();

	IDictionary getDictionary();
}

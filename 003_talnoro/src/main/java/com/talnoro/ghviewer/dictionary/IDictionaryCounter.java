package com.talnoro.ghviewer.dictionary;

/**
 * One measured value of a subsource; its unique name is its column in the subsource's time series
 * table.
 */
public interface IDictionaryCounter {

	String getUniqueName();

	String getFriendlyName();

	IDictionaryUnit getUnit();

	IDictionarySubsource getSubsource();
}

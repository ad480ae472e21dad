package com.talnoro.ghviewer.dictionary;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

/**
 * A datasource whose counters are read from the database rather than declared.
 */
public interface ICounterProvider {

	Collection<IDictionaryCounter> getCounters(IDictionarySubsource subsource, Connection connection) throws SQLException;
}

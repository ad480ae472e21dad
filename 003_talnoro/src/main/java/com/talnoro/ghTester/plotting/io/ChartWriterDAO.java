/*
 * Declares the write side of chart persistence: adding queries and styles, persisting under a file
 * name, and checking whether an id exists.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;

import java.util.List;

public interface ChartWriterDAO {
	
	boolean exists(String id) throws ChartIOException;
	
	void persist(boolean b, String fileName, Object source) throws ChartIOException;
	
	void persistQueries(List<CounterChartingQuery> queries) throws ChartIOException;
	
	void persistStyles(List<StyledChart> chartList) throws ChartIOException;
}

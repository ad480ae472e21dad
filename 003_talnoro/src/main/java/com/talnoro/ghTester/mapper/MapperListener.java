/*
 * Callback that Mapper.fireDataChanged invokes on each registered listener, with a new MapperEvent
 * per call.
 */
package com.talnoro.ghTester.mapper;

public interface MapperListener {
	public void mapperDataChanged(MapperEvent me);
}

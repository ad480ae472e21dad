/*
 * Callback interface through which mapper change notifications are delivered as TagMapperEvent
 * objects.
 */
package com.talnoro.ghTester.mapper;

public interface TagMapperListener {
    void mapperDataChanged( TagMapperEvent mapperEvent );
}

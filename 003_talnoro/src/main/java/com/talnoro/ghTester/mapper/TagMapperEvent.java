/*
 * Wraps a mapper change notification as an EventObject holding its source and one of four change
 * kinds, fixed at construction.
 */
package com.talnoro.ghTester.mapper;

import java.util.EventObject;

public class TagMapperEvent extends EventObject {
    
    public enum TagMapperEventType {
        DataSetChanged,
        MappingChanged,
        AutoPopulated,
        FiltersChanged
    }

    private final TagMapperEventType m_type;

    /**
     * The type is stored as given, including null.
     */
    public TagMapperEvent(final Object source, final TagMapperEventType type) {
        super(source);
        
        this.m_type = type;
    }

    public TagMapperEventType getType() {
        return m_type;
    }
}

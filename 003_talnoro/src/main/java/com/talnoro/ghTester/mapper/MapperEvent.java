package com.talnoro.ghTester.mapper;

import java.util.EventObject;

@SuppressWarnings("serial")
public class MapperEvent extends EventObject {
	private final TagMapperEventType m_type;
	
	/**
	 * DataSetChanged comes from refresh, MappingChanged from setMapping, and FiltersChanged from
	 * filter or empty-flag changes.
	 */
	public static enum TagMapperEventType {
		DataSetChanged,
		MappingChanged,
		AutoPopulated, 
		FiltersChanged,
	};
	
	/**
	 * Constructs a mapper event.
	 * 
	 * @param source
	 *            the object where the event originated.
	 * @param type
	 *            the type of event
	 */
	public MapperEvent(final Object source, final TagMapperEventType type) {
		super(source);
		m_type = type;
	}
	
	public TagMapperEventType getType() {
		return m_type;
	}
}

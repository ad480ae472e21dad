/*
 * Mapping whose type is an int fixed at construction. Clones copy it, and the display text comes
 * from Mapping.getTypeFromInt.
 */
package com.talnoro.ghTester.mapper;

public class DefaultMapping extends Mapping {
	
	private final int m_type;
	
	public DefaultMapping(int type) {
		m_type = type;
	}
	
	@Override
	public Mapping createClone() {
		return new DefaultMapping(getType());
	}
	
	@Override
	public String getDisplayType() {
		return Mapping.getTypeFromInt(getType());
	}
	
	@Override
	public int getType() {
		return m_type;
	}
}

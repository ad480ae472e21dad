package com.talnoro.ghv.jdbc.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a stored procedure, in order: name, mode (the JDBC parameter mode: 1 in,
 * 2 in and out, 4 out) and SQL type name.
 */
public class ParameterList {

	private final List<String> m_names = new ArrayList<String>();
	private final List<Integer> m_types = new ArrayList<Integer>();
	private final List<String> m_dataTypes = new ArrayList<String>();

	public int size() {
		return m_names.size();
	}

	public void add(String name, int type, String dataType) {
		m_names.add(name);
		m_types.add(type);
		m_dataTypes.add(dataType);
	}

	/**
	 * Adds an in parameter with no name, of type VARCHAR.
	 */
	public void addParameter() {
		add("", 1, "VARCHAR");
	}

	public void deleteParameter(int index) {
		m_names.remove(index);
		m_types.remove(index);
		m_dataTypes.remove(index);
	}

	public String getName(int index) {
		return m_names.get(index);
	}

	public void setName(int index, String name) {
		m_names.set(index, name);
	}

	public int getType(int index) {
		return m_types.get(index);
	}

	public void setType(int index, int type) {
		m_types.set(index, type);
	}

	public String getDataType(int index) {
		return m_dataTypes.get(index);
	}

	public void setDataType(int index, String dataType) {
		m_dataTypes.set(index, dataType);
	}
}

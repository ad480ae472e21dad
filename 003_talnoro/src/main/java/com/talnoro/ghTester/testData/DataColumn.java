/*
 * Append-only column of cell values kept in a list and read back as strings; a row past the end or
 * holding null reads as null.
 */
package com.talnoro.ghTester.testData;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of data, append only
 */
public class DataColumn extends TestDataColumn {
	private final List<Object> data = new ArrayList<Object>();
	private final static Object DEFAULT_VALUE = "";

	@Override
	public String getStringValue(int row, TestDataSet testDataSet) {
		if (row < data.size()) {
			Object datum = data.get(row);
			if (datum != null) {
				return datum.toString();
			}
		}
		
		return null;
	}

	@Override
	public int getSize() {
		return data.size();
	}
	
	public void addValue(Object value) {
		data.add(value);
	}	
	
	/**
	 * Pads with empty strings so the value lands at index. For example, with 2 stored values and
	 * index 5, three pads are added and the value becomes entry 5. When index is already below the
	 * size, the value is simply appended.
	 */
	public void addValue(Object value, int index) {
		if (index >= data.size()) {
			for (int i = data.size() - 1; i < index - 1; i++) {
				data.add(DEFAULT_VALUE);
			}
		}
		addValue(value);
	}

	public String toString() {
		return data.toString();
	}
	
}

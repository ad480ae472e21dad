package com.hcl.products.onetest.datasets;

import java.util.Map;

/** A row of a data set, numbered from 1. */
public final class DataSetRow {

	private final int rowNumber;
	private final Map<String, String> values;

	DataSetRow(int rowNumber, Map<String, String> values) {
		this.rowNumber = rowNumber;
		this.values = values;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	/** @return the column's value ("" where the row has none) */
	public String getValue(String column) {
		final String v = values.get(column);
		return v == null ? "" : v;
	}
}

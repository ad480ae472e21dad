/*
 * Small helpers for padding, measuring and extending chunk columns.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import com.talnoro.utils.PairValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChunkingUtils {
	/**
	 * Pads with filler up to maxRows and never shortens; a 2-entry list with maxRows 5 gains three
	 * fillers.
	 */
	public static void ensureSize(List<String> values, int maxRows, String filler) {
		int n = maxRows - values.size();
		if (n > 0) {
			values.addAll(Collections.nCopies(n, filler));
		}
	}

	/**
	 * @return the length of the longest column, 0 for no columns
	 */
	public static int getNumberOfRows(Map<String, List<String>> data) {
		int rows = 0;
		for (List<String> values : data.values()) {
			rows = Math.max(rows, values.size());
		}
		return rows;
	}

	public static Chunk addFixedValueColumn(Chunk chunk, Collection<PairValue<String, String>> entries) {
		int size;
		Map<String, List<String>> data;

		// A null or column-less chunk becomes a single-row base, so each added column holds one
		// value.
		if (chunk == null || chunk.getColumnData().isEmpty()) {
			size = 1;
			data = new HashMap<>();
		}
		else {
			size = chunk.size();
			data = new HashMap<>(chunk.getColumnData());
		}

		for (PairValue<String, String> entry : entries) {
			// Each pair holds the value first and the column name second.
			final String fixedValue = entry.getFirst();
			final String columnName = entry.getSecond();

			// Columns already present, or added by an earlier pair, are kept.
			if (!data.containsKey(columnName)) {
				data.put(columnName, Collections.nCopies(size, fixedValue));
			}
		}

		return new Chunk(Collections.unmodifiableMap(data), size);
	}
}

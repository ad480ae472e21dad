package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A Chunk represents an immutable rectangular section of rows and columns.
 * Chunk-level constraints include:
 * <ul>
 * <li>All columns must have the same number of rows.</li>
 * </ul>
 *
 * <em>Implementation Note:</em> The {@link #createChunkFromData(Map, int)} method will mutate the key/value pairs
 * of the provided Map by ensuring that data lists for each key have a minimum size of the provided {@code size} value.
 */
public class Chunk {

	/**
	 * Pads each column with nulls up to size. The caller's lists must therefore be modifiable, and
	 * columns longer than size are left as they are. The map is wrapped, not copied.
	 */
	public static Chunk createChunkFromData(Map<String, List<String>> data, int size) {
		for (List<String> values : data.values()) {
			ChunkingUtils.ensureSize(values, size, null);
		}

		return new Chunk(Collections.unmodifiableMap(data), size);
	}

	/**
	 * As {@link #createChunkFromData(Map, int)}, with as many rows as the longest column.
	 */
	public static Chunk createChunkFromData(Map<String, List<String>> data) {
		return createChunkFromData(data, ChunkingUtils.getNumberOfRows(data));
	}

	private final Map<String, List<String>> data;
	private final int size;

	/**
	 * Creates a new Chunk with the supplied data.
	 *
	 * @param data A Map of column name to column data. The total number of entries in each list MUST be the same.
	 * @param size The total number of rows represented in this Chunk.
	 */
	public Chunk(Map<String, List<String>> data, int size) {
		// Stored as given; the equal-length rule is neither checked nor copied away.
		this.data = data;
		this.size = size;
	}

	/**
	 * Creates a chunk with a column of name and a fixed POPO.
	 *
	 * @param columnName    The column to use for the data.
	 * @param fixedValue    The POPO to use in the column.
	 */
	public Chunk(String columnName, String fixedValue) {
		// A single row with one column; both the map and the list are immutable.
		this(Collections.singletonMap(columnName, Collections.singletonList(fixedValue)), 1);
	}

	public final Map<String, List<String>> getColumnData() {
		return data;
	}

	public final int size() {
		return size;
	}

	@Override
	public String toString() {
		return getColumnData().toString();
	}
}

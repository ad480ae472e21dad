package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * If there are columns that share the same name, only the column that has the most amount of data will be included.
 * If there are two columns that share the same name, and generate the same number of Strings, only the first column seen will be included.
 */
public enum RemoveDuplicateColumnNamesStrategy implements ChunkMergeStrategy<Chunk> {
	INSTANCE;

	@Override
	public Chunk merge(List<? extends Chunk> chunks) {
		int combinedDataSize = 0;
		final Map<String, List<String>> combinedData = new HashMap<>();
		for (Chunk chunk : chunks) {
			final Map<String, List<String>> data = chunk.getColumnData();
			int currentChunkSize = chunk.size();

			for (Map.Entry<String, List<String>> entry : data.entrySet()) {
				final String columnName = entry.getKey();
				final List<String> existingValues = combinedData.get(columnName);
				// A column is taken if its name is new, or if this chunk has more rows than every
				// earlier chunk. Sizes 3 then 5 take the second column; 5 then 5 keep the first.
				if (existingValues == null || combinedDataSize < currentChunkSize) {
					combinedData.put(columnName, new ArrayList<>(entry.getValue()));
				}
			}

			combinedDataSize = Math.max(combinedDataSize, currentChunkSize);
		}

		// Shorter columns are padded with nulls to the largest size.
		return Chunk.createChunkFromData(combinedData, combinedDataSize);
	}
}

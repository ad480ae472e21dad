/*
 * Stacks chunks in list order, so each chunk's rows go below the rows merged so far. A column that
 * is new to the result gets null filler for the earlier rows.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A merge strategy that merges disjoint chunks by stacking them onto previous data.
 * 
 */
public class DisjointMergeStrategy implements ChunkMergeStrategy<Chunk> {

    @Override
    public Chunk merge(List<? extends Chunk> chunks) {
        // A HashMap keeps no column order, so the merged chunk's column order does not follow the
        // input.
        Map<String, List<String>> combinedData = new HashMap<>();

        for (Chunk chunk : chunks) {
            Map<String, List<String>> dataToAdd = chunk.getColumnData();
            // Read once, before any of this chunk's columns are added, so every column of the
            // chunk is sized against the same earlier row count.
            int max = ChunkingUtils.getNumberOfRows(combinedData);

            for (Map.Entry<String, List<String>> column : dataToAdd.entrySet()) {
                String columnName = column.getKey();
                List<String> existingValues = combinedData.get(columnName);
                if (existingValues == null) {
                    existingValues = new ArrayList<>();
                    combinedData.put(columnName, existingValues);
                }

                ChunkingUtils.ensureSize(existingValues, max, null);
                existingValues.addAll(column.getValue());
            }
            
        }
        
        return Chunk.createChunkFromData(combinedData);
    }
}

package com.talnoro.ghTester.recordingstudio.ui.monitorview.dataset;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The StackStrategy merges Chunks by stacking the rows of each Chunk below those of the previous
 * Chunks, column by column. Columns missing from a Chunk are padded with nulls.
 */
public enum StackStrategy implements ChunkMergeStrategy<Chunk> {
	INSTANCE;

	@Override
	public Chunk merge(List<? extends Chunk> chunks) {
		Map<String, List<String>> combinedData = new HashMap<String, List<String>>();
		int max = 0;

		for (Chunk chunk : chunks) {
			Map<String, List<String>> dataToAdd = chunk.getColumnData();

			for (Map.Entry<String, List<String>> column : dataToAdd.entrySet()) {
				String columnName = column.getKey();

				List<String> existingValues = combinedData.get(columnName);
				if (existingValues == null) {
					existingValues = new SparseList<String>();
					combinedData.put(columnName, existingValues);
				}

				// ensure that the entry is the correct size.
				ChunkingUtils.ensureSize(existingValues, max, null);
				existingValues.addAll(column.getValue());
			}

			// The offset grows by the chunk's declared size, not by its column lengths.
			max += chunk.size();
		}

		// Pads columns that are absent from later chunks out to the full height.
		return Chunk.createChunkFromData(combinedData, max);
	}

	/**
	 * Stores only non-null entries, keyed by index; adding null just bumps size. Only add and get
	 * are supported, so set and remove throw UnsupportedOperationException.
	 */
	static class SparseList<E> extends AbstractList<E> {
		private final Map<Integer, E> map = new HashMap<Integer, E>();
		private int size, min, max;

		/* (non-Javadoc)
		 * @see java.util.AbstractList#get(int)
		 */
		@Override
		public E get(int index) {
			rangeCheck(index);

			// fast check on the value
			if (index < min || index > max) {
				return null;
			}

			return map.get(index);
		}

		/* (non-Javadoc)
		 * @see java.util.AbstractList#size()
		 */
		@Override
		public int size() {
			return size;
		}

		/**
		 * Counts only the stored non-null entries.
		 */
		int compressedSize() {
			return map.size();
		}

		/* (non-Javadoc)
		 * @see java.util.AbstractList#add(java.lang.Object)
		 */
		@Override
		public boolean add(E e) {
			if (e != null) {
				map.put(size, e);

				max = Math.max(max, size);
				min = Math.min(min, size);
			}

			size++;

			return true;
		}

		private void rangeCheck(int index) {
			if (index < 0 || index >= size()) {
				throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
			}
		}

		private String outOfBoundsMsg(int index) {
			return  new StringBuilder()
						.append("Index: ")
						.append(index)
						.append(", Size: ")
						.append(size())
						.toString();
		}
	}
}

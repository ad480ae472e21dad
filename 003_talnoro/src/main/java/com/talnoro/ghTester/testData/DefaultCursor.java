/*
 * Walks a RandomAccessTestDataSet row by row, building each row as a new array of cell values. get
 * and getAndIncrement share one AtomicInteger position. A strategy chosen at construction runs
 * before each read: ONCE leaves the position alone, so reads past the end return null, while LOOP
 * wraps it to 0 and notifies the listeners with a CursorLoopEvent. saveState records behaviour and
 * position so a new cursor can resume from them.
 */
package com.talnoro.ghTester.testData;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultCursor implements Cursor {
	public enum Behaviour {
		LOOP, ONCE
	}
	
	private final Behaviour m_behaviour;
	private final AtomicInteger m_row;
	private final RandomAccessTestDataSet m_dataset;
	/**
	 * Runs before every read; it is built before m_dataset is assigned, which works because the
	 * LOOP variant reads the dataset only when invoked.
	 */
	private final RowIndexStratergy m_update;
	/**
	 * Copy-on-write lets listeners be added or removed while an event is delivered, and adding the
	 * same listener twice has no effect.
	 */
	private final Set<CursorListener> m_listeners = new CopyOnWriteArraySet<CursorListener>();
	private volatile boolean closed =  false;

	private interface RowIndexStratergy {
		void update();
	}
	
	public DefaultCursor(Behaviour behaviour, RandomAccessTestDataSet dataset) {
		this(new CursorState(behaviour), dataset);
	}
	
	public DefaultCursor(CursorState state, RandomAccessTestDataSet dataset) {
		this(state.getBehaviour(), state.getRow(), dataset);
	}
	
	private DefaultCursor(Behaviour behaviour, int row, RandomAccessTestDataSet dataset) {
		this.m_behaviour = behaviour;
		this.m_row = new AtomicInteger(row);
		
		if (this.m_behaviour == Behaviour.ONCE) {
			m_update = new RowIndexStratergy() {
				public void update() {
				}
			};
		} else {
			m_update = new RowIndexStratergy() {
				public void update() {
					// Wraps once the row reaches or passes the size. Size 3 gives rows 0, 1, 2,
					// then the next read resets to 0 and fires a loop event. An empty dataset
					// fires on every read and always yields null.
					int current = m_row.get();
					// compareAndSet lets only one of several racing threads reset a given
					// position, so each wrap fires one event.
					if (current >= m_dataset.getSize() && m_row.compareAndSet(current, 0)) {
						X_fireEvent(new CursorLoopEvent(DefaultCursor.this));
					}
				}
			};
		}
		
		this.m_dataset = dataset;
	}

	
	@Override
	public Cursor createPrefilteredCopy(Map<String, String> columnPredicates, String... deferedMatchRegex) {
		PrefilteredTestDataSetFactory f = m_dataset.getAdapter(PrefilteredTestDataSetFactory.class);
		if (f != null) {
			RandomAccessTestDataSet filtered = f.createPrefilteredCopy(columnPredicates, deferedMatchRegex);
			if (filtered != null) {
				// Both the filtered copy and the fallback copy start at row 0; closing this
				// filtered copy closes the filtered dataset.
				return new DefaultCursor(	m_behaviour,
											filtered);
			}
		}

		// we were unable to construct directly, return an unfiltered copy over the same dataset...
		return new DefaultCursor(	m_behaviour,
									m_dataset) {

			public void close() {
				// closing this cursor will not close the underlying dataset
			};
		};
	}
	
	@Override
	public void close() {
		this.closed = true;
		this.m_dataset.close();
	}
	
	@Override
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public Object[] get() {
		m_update.update();
        return X_getRow(m_row.get());
	}
	
	@Override
	public Object[] getAndIncrement() {
		// Returns the row at the current position, then advances. With LOOP and three rows, the
		// fourth call wraps and returns row 0 again.
		m_update.update();
		return X_getRow(m_row.getAndIncrement());
	}
	
	@Override
	public String getString(Object[] row, String columnName) throws ColumnNotFoundException {
		
		// An unknown column name throws ColumnNotFoundException; a null row gives an empty string.
		return CursorUtils.getString(row, m_dataset.getColumnIndex(columnName));
	}
	
	@Override
	public void reset() {
		// Rewinds without firing a loop event.
		m_row.set(0);
	}
	
	private Object[] X_getRow(int position) {
		// A position at or past the end gives null, which is how a ONCE cursor signals it is
		// exhausted.
		if (position < m_dataset.getSize()) {
			final int numOfColumns = m_dataset.getColumnCount();
			final Object[] values = new Object[numOfColumns];
			for (int i = 0; i < numOfColumns; i++) {	
				values[i] = m_dataset.getValueAt(position, i);
			}
			
			return values;
		}
		
		return null;
	}

	@Override
	public TestDataSet getDataset() {
		return m_dataset;
	}
	
	@Override
	public CursorState saveState() {
		// Listeners and the closed flag are not part of the snapshot.
		return new CursorState(m_behaviour, m_row.get());
	}
	
	@Override
	public void addCursorListener(CursorListener listener) {
		m_listeners.add(listener);
	}
	
	@Override
	public void removeCursorListener(CursorListener listener) {
		m_listeners.remove(listener);
	}
	
	private void X_fireEvent(CursorEvent event) {
		for (CursorListener listener : m_listeners) {
			listener.onCursorEvent(event);
		}
	}

	@Override
	public boolean isLooping() {
		if (m_behaviour == Behaviour.LOOP) {
			return true;
		}
		
		return false;
	}
}

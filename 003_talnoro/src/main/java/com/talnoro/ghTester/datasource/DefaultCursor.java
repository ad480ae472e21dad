/*
 * Walks the rows of a random-access data source using an atomic row index, and copies each row
 * into a new array. Behaviour is fixed when the cursor is built. With ONCE the index is never
 * reset, so reads past the end return null. With LOOP the index goes back to 0 once it reaches the
 * size, and listeners get a CursorLoopEvent. get and getAndIncrement both run the strategy before
 * reading. saveState records the behaviour and the current row, so another cursor can resume from
 * that point.
 */
package com.talnoro.ghTester.datasource;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultCursor implements Cursor
{
	private interface RowIndexStratergy
	{
		void update();
	}

	public enum Behaviour
	{
		LOOP,
		ONCE
	}

	private final Behaviour m_behaviour;
	private final AtomicInteger m_row;
	private final RandomAccessDataSource m_dataset;
	private final RowIndexStratergy m_update;
	/**
	 * CopyOnWriteArraySet ignores duplicate listeners and allows adds or removes while an event is
	 * being fired.
	 */
	private final Set<CursorListener> m_listeners = new CopyOnWriteArraySet<CursorListener>();
	private volatile boolean closed = false;

	public DefaultCursor(Behaviour behaviour, RandomAccessDataSource dataset)
	{
		this(new CursorState(behaviour), dataset);
	}

	public DefaultCursor(CursorState state, RandomAccessDataSource dataset)
	{
		this(state.getBehaviour(), state.getRow(), dataset);
	}

	private DefaultCursor(Behaviour behaviour, int row, RandomAccessDataSource dataset)
	{
		m_behaviour = behaviour;
		m_row = new AtomicInteger(row);

		if(m_behaviour == Behaviour.ONCE)
		{
			m_update = new RowIndexStratergy()
			{
				public void update()
				{
					// do nothing
				}
			};
		}
		else
		{
			m_update = new RowIndexStratergy()
			{
				@Override
				public void update()
				{
					// The cursor wraps once the index reaches or passes the size. compareAndSet
					// lets a single caller reset it to 0 and fire the loop event.
					int current = m_row.get();
					// With size 3, after three getAndIncrement calls the index is 3. The next call
					// resets it to 0, fires the event and returns row 0. With an empty source the
					// size is 0, so each call resets, fires an event and then returns null.
					if(current >= m_dataset.getSize() && m_row.compareAndSet(current, 0))
					{
						// restarted
						X_fireEvent(new CursorLoopEvent(DefaultCursor.this));
					}
				}
			};
		}

		// The LOOP strategy reads m_dataset only when update runs, which is after this assignment.
		m_dataset = dataset;
	}

	@Override
	public Cursor createPrefilteredCopy(Map<String, String> columnPredicates, String...deferedMatchRegex)
	{
		// When the data source offers a prefiltering factory and that factory returns a copy, the
		// new cursor owns the copy and keeps the same behaviour. Otherwise the new cursor shares
		// this unfiltered source.
		PrefilteredTestDataSetFactory f = m_dataset.getAdapter(PrefilteredTestDataSetFactory.class);

		if (f != null)
		{
			RandomAccessDataSource filtered = f.createPrefilteredCopy(columnPredicates, deferedMatchRegex);
			if(filtered != null) {
				return new DefaultCursor(m_behaviour, filtered);
			}
		}

		return new DefaultCursor(m_behaviour, m_dataset){
			@Override
			public void close() {
				// Overridden so the shared data source is not closed. This does mean that we have a leak.
			}
		};
	}

	@Override
	public void close()
	{
		closed = true;
		m_dataset.close();
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public Object[] get()
	{
		m_update.update();

		return X_getRow(m_row.get());
	}

	@Override
	public Object[] getAndIncrement()
	{
		m_update.update();

		// Reads the row at the old index and then advances. In ONCE mode the index keeps growing
		// past the size, and every later read gives null.
		return X_getRow(m_row.getAndIncrement());
	}

	@Override
	public String getString(Object[] row, String columnName) throws ColumnNotFoundException
	{
		return CursorUtils.getString(row, m_dataset.getColumnIndex(columnName));
	}

	@Override
	public void reset()
	{
		// Sets the index back to 0 without firing a loop event.
		m_row.set(0);
	}

	private Object[] X_getRow(int position)
	{
		// At or beyond the size, returns null. A new array is built on each call, so callers get
		// their own copy of the values.
		if(position < m_dataset.getSize())
		{
			int numOfColumns = m_dataset.getColumnCount();
			Object[] values = new Object[numOfColumns];
			for(int i = 0; i < numOfColumns; i++)
			{
				values[i] = m_dataset.getValueAt(position, i);
			}
			return values;
		}
		else
		{
			return null;
		}
	}


	@Override
	public DataSource getDataset()
	{
		return m_dataset;
	}

	@Override
	public CursorState saveState()
	{
		// Records the live index. With LOOP this may equal the size until the next read wraps it.
		return new CursorState(m_behaviour, m_row.get());
	}

	@Override
	public void addCursorListener(CursorListener listener)
	{
		m_listeners.add(listener);
	}

	@Override
	public void removeCursorListener(CursorListener listener)
	{
		m_listeners.remove(listener);
	}

	private void X_fireEvent(CursorEvent event)
	{
		for(CursorListener listener : m_listeners)
		{
			listener.onCursorEvent(event);
		}
	}

	@Override
	public boolean isLooping() {
		if(m_behaviour == Behaviour.LOOP) {
			return true;
		}
		else {
			// Behaviour.ONCE
			return false;
		}
	}
}

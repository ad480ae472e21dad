package com.talnoro.lang;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the value of a starting cursor, then of each cursor that {@link #next(Object)} steps to,
 * until a step gives null. Each iterator() starts again from the first cursor.
 *
 * @param <C> the cursor type
 * @param <V> the type of the values yielded
 */
public abstract class GenerateIterable<C, V> implements Iterable<V> {

	private final C m_first;

	protected GenerateIterable(final C first) {
		m_first = first;
	}

	protected abstract V valueOf(C cursor);

	/**
	 * @return the cursor after the given one, or null to end
	 */
	protected abstract C next(C cursor);

	@Override
	public Iterator<V> iterator() {
		return new Iterator<V>() {
			private C m_cursor = m_first;

			@Override
			public boolean hasNext() {
				return m_cursor != null;
			}

			@Override
			public V next() {
				if (m_cursor == null) {
					throw new NoSuchElementException();
				}
				final V value = valueOf(m_cursor);
				m_cursor = GenerateIterable.this.next(m_cursor);
				return value;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}

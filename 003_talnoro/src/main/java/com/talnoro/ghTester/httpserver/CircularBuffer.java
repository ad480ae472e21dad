/*
 * Keeps the most recent objects up to a fixed capacity, overwriting the oldest once full, and
 * replays them oldest first through a callback. write, iterate and clear share one lock, so replay
 * never sees a half-made write.
 */
package com.talnoro.ghTester.httpserver;

import java.io.IOException;

class CircularBuffer {
	private Object[] m_elements;
	private int m_currentWritePosition;
	private int m_bufferSize;
	private final int m_maxSize;
	private boolean m_isFull;

	public interface Callback {
		void element(Object element) throws IOException;
	}

	public CircularBuffer(final int maxSize) {
		m_maxSize = maxSize;
		reset();
	}

	synchronized public void write(final Object o) {
		m_elements[m_currentWritePosition++] = o;

		// Wraps the write index, e.g. with capacity 3, writing a, b, c, d leaves [d, b, c] with
		// the index at 1.
		if (m_currentWritePosition == m_maxSize) {
			m_currentWritePosition = 0;
		}

		if (m_bufferSize < m_maxSize) {
			m_bufferSize++;
		} else {
			m_isFull = true;
		}
	}

	synchronized public void iterate(final Callback c) throws IOException {
		// Before any overwrite, slot 0 holds the oldest element, so a plain scan keeps the order.
		if (!m_isFull) {
			for (int i = 0; i < m_bufferSize; i++) {
				c.element(m_elements[i]);
			}
		} else {
			// Once full, the next write slot holds the oldest element; in the example above this
			// yields b, c, d.
			int cPos = m_currentWritePosition;
			for (int i = 0; i < m_maxSize; i++) {
				c.element(m_elements[cPos++]);
				if (cPos == m_maxSize) {
					cPos = 0;
				}
			}
		}
	}

	synchronized public void clear() {
		reset();
	}

	private void reset() {
		m_elements = new Object[m_maxSize];
		m_currentWritePosition = 0;
		m_bufferSize = 0;
		m_isFull = false;
	}
}

/*
 * Streams the remaining bytes of the buffers in order; X_next moves the shared index m_current
 * past null or empty buffers, so each read takes from the first buffer that still has bytes.
 */
package com.talnoro.nio;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the remaining bytes of one or more byte buffers, one after the other. Reading moves the
 * buffers' positions.
 */
public class ByteBufferInputStream extends InputStream {

	private final ByteBuffer[] m_buffers;
	private int m_current;

	public ByteBufferInputStream(ByteBuffer... buffers) {
		m_buffers = buffers;
	}

	private ByteBuffer X_next() {
		while (m_current < m_buffers.length && (m_buffers[m_current] == null || !m_buffers[m_current].hasRemaining())) {
			m_current++;
		}
		return m_current < m_buffers.length ? m_buffers[m_current] : null;
	}

	@Override
	public int read() {
		ByteBuffer b = X_next();
		// Masking turns a byte such as -1 into 255, keeping -1 free to mean end of stream.
		return b == null ? -1 : b.get() & 0xff;
	}

	@Override
	public int read(byte[] target, int off, int len) {
		if (len == 0) {
			return 0;
		}
		ByteBuffer b = X_next();
		if (b == null) {
			return -1;
		}
		// One call never spans two buffers, so a short count does not mean the end.
		int n = Math.min(len, b.remaining());
		b.get(target, off, n);
		return n;
	}

	@Override
	public int available() {
		int n = 0;
		for (int i = m_current; i < m_buffers.length; i++) {
			if (m_buffers[i] != null) {
				n += m_buffers[i].remaining();
			}
		}
		return n;
	}
}

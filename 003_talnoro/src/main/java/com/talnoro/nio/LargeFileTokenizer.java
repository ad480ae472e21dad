package com.talnoro.nio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Cuts a file, mapped into memory, into blocks that run from a start marker to the end of the
 * next end marker, such as the elements of a large XML document. What comes before the first
 * block is the header and what comes after the last one the trailer.
 */
public abstract class LargeFileTokenizer {

	private byte[] m_start;
	private byte[] m_end;

	public void startOfToken(byte[] start) {
		m_start = start.clone();
	}

	public void endOfToken(byte[] end) {
		m_end = end.clone();
	}

	protected abstract void visitHeader(ByteBuffer header) throws Exception;

	protected abstract void visitBlock(ByteBuffer block) throws Exception;

	protected abstract void visitTrailer(ByteBuffer trailer) throws Exception;

	/**
	 * Visits the header, each block and the trailer of the file, in order.
	 *
	 * @throws MapFailedException if the file cannot be mapped into memory
	 */
	public void visit(File file) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"); FileChannel channel = raf.getChannel()) {
			long size = channel.size();
			if (size > Integer.MAX_VALUE) {
				throw new MapFailedException("The file " + file + " is too large to map", null);
			}
			MappedByteBuffer buffer;
			try {
				buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
			} catch (IOException | OutOfMemoryError e) {
				throw new MapFailedException("Cannot map the file " + file + " into memory", e);
			}
			X_tokenize(buffer, (int) size);
		}
	}

	private void X_tokenize(ByteBuffer buffer, int size) throws Exception {
		int start = X_indexOf(buffer, m_start, 0, size);
		visitHeader(X_slice(buffer, 0, start < 0 ? size : start));
		int after = start < 0 ? size : start;
		while (start >= 0) {
			int end = X_indexOf(buffer, m_end, start + m_start.length, size);
			if (end < 0) {
				break;
			}
			after = end + m_end.length;
			visitBlock(X_slice(buffer, start, after));
			start = X_indexOf(buffer, m_start, after, size);
		}
		visitTrailer(X_slice(buffer, after, size));
	}

	private static ByteBuffer X_slice(ByteBuffer buffer, int from, int to) {
		ByteBuffer dup = buffer.duplicate();
		dup.limit(to).position(from);
		return dup.slice();
	}

	private static int X_indexOf(ByteBuffer buffer, byte[] marker, int from, int size) {
		outer: for (int i = from; i <= size - marker.length; i++) {
			for (int j = 0; j < marker.length; j++) {
				if (buffer.get(i + j) != marker[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

/*
 * Streams a tabular dataset as delimited text through a pipe, so a reader gets an InputStream
 * while a background thread writes the rows. RandomAccessChunkStreamer presents a
 * RandomAccessDataSource as a header plus a stream of row visitors, each of which fills a reusable
 * String array. toInputStream starts one writer thread per call. That thread writes the header,
 * then each row after applying the definition's null and empty text substitutions, and closes the
 * writer at the end so the reader sees end of stream.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.lang.Visitor;
import com.google.common.collect.AbstractIterator;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class CsvChunkStreamerWriter {

	public static final class RandomAccessChunkStreamer implements ChunkStreamer {

		/**
		 * One object is both the iterator and every element it yields: each next() moves the row
		 * cursor and returns this, so visit must be called before the following next().
		 */
		static final class RowIterator extends AbstractIterator<Visitor<String[]>> implements Visitor<String[]> {
			private final RandomAccessDataSource dataset;

			/**
			 * Starts at -1 so the first computeNext moves to row 0; for a dataset of size 2, rows
			 * 0 and 1 are produced and the third call ends the data.
			 */
			private int row = -1;

			RowIterator(RandomAccessDataSource dataset) {
				this.dataset = dataset;
			}

			@Override
			protected Visitor<String[]> computeNext() {
				return (++row < dataset.getSize()) ? this : endOfData();
			}

			@Override
			public void visit(String[] visited) {
				for (int i = 0; i < visited.length; ++i) {
					Object value = dataset.getValueAt(row, i);
					// Null cells stay null so the writer's null substitution can detect them; any
					// other value becomes its toString.
					visited[i] = (value == null) ? null : value.toString();
				}
			}
		}

		final RandomAccessDataSource dataset;

		public RandomAccessChunkStreamer(RandomAccessDataSource dataset) {
			this.dataset = dataset;
		}

		@Override
		public String[] getHeader() {
			return dataset.getColumns().toArray(new String[dataset.getColumns().size()]);
		}

		@Override
		public Iterable<Visitor<String[]>> getRowStream() {
			return new Iterable<Visitor<String[]>>() {
				@Override
				public Iterator<Visitor<String[]>> iterator() {
					// Each iteration gets a fresh cursor, so the row stream can be read more than
					// once.
					return new RowIterator(dataset);
				}
			};
		}
	}

	/**
	 * Numbers the writer threads so each one gets a distinct name.
	 */
	private static final AtomicInteger threadId = new AtomicInteger();

	public static InputStream toInputStream(ChunkStreamer data, final FileDataSourceDefinition definition) {
		// A dataset with no columns yields null instead of a stream.
		if (data.getHeader().length == 0) {
			return null;
		}
		final PipedOutputStream os = new PipedOutputStream();
		final Thread writerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					writeTo(os);
				} catch (Throwable t) {
					LoggerFactory.getLogger(TestDataSetFactory.class).log(Level.ERROR, t, "error while writing to pipe");
				}
			}

			void writeTo(OutputStream os) throws IOException {
				boolean handleNull = definition.getProperties().isTreatTextAsNull();
				String nullValue = definition.getProperties().getTreatTextAsNullValue();
				boolean handleEmpty = definition.getProperties().isTreatTextAsEmpty();
				String emptyValue = definition.getProperties().getTreatTextAsEmptyValue();
				// Only the first character of the delimiter setting is used.
				final char delimiter = definition.getDelimitedProperties().getDelimiter().charAt(0);
				try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(os, definition.getProperties().getEncoding()), delimiter)) {
					final String[] columns = data.getHeader();
					writer.writeNext(columns);

					// One buffer is reused for every row; each visit overwrites all of its cells
					// before the row is written.
					final String[] rowBuffer = new String[columns.length];
					for (Visitor<String[]> each : data.getRowStream()) {
						each.visit(rowBuffer);
						for (int j = 0, jMax = columns.length; j < jMax; ++j) {
							// Null replacement comes first, and the empty rule applies only to
							// non-null text of length zero; with both enabled, null becomes the
							// null text and "" becomes the empty text.
							if (handleNull && rowBuffer[j] == null){
								rowBuffer[j] = nullValue;
							}else
							if (handleEmpty && (rowBuffer[j] != null && rowBuffer[j].isEmpty())){
								rowBuffer[j] = emptyValue;
							}
						}
						writer.writeNext(rowBuffer);
					}
				}
			}
		}, "TestDataSetWriter-" + threadId.incrementAndGet());

		try {
			// The input side is connected before the thread starts, so the writer only writes to a
			// connected pipe.
			final PipedInputStream is = new PipedInputStream(os);
			writerThread.start();
			return is;
		} catch (IOException e) {
			// TODO unclear what behaviour to adopt
			throw new AssertionError(e);
		}
	}
	private CsvChunkStreamerWriter() {

	}
}

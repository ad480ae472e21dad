package com.ibm.greenhat.logging.jul;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Formats the records of a log file, one line a record (time, level, logger, message) followed by
 * any stack trace. The header set by {@link #setLogFileHeader(String)} heads every log file.
 */
public class LogFileFormatter extends Formatter {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
			.withZone(ZoneId.systemDefault());

	private static volatile String header;

	/**
	 * Sets the text that heads the log file. Where the file is already open, the header goes before
	 * the next record written to it.
	 */
	public static void setLogFileHeader(String logFileHeader) {
		header = logFileHeader;
	}

	/** The header this formatter has written, so that each header is written once. */
	private String written;

	private synchronized String pendingHeader() {
		String h = header;
		if (h == null || h.equals(written)) {
			return "";
		}
		written = h;
		return h + System.lineSeparator();
	}

	@Override
	public String getHead(Handler h) {
		return pendingHeader();
	}

	@Override
	public String format(LogRecord record) {
		StringBuilder b = new StringBuilder(pendingHeader());
		b.append(TIME.format(Instant.ofEpochMilli(record.getMillis()))).append(' ')
				.append(record.getLevel().getName()).append(' ')
				.append('[').append(Thread.currentThread().getName()).append("] ")
				.append(record.getLoggerName()).append(" - ")
				.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			b.append(sw);
		}
		return b.toString();
	}
}

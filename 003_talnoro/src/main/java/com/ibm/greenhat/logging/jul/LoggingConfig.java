package com.ibm.greenhat.logging.jul;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The java.util.logging configuration class of the program's processes (named by
 * {@code -Djava.util.logging.config.class}). It reads the properties file named by
 * {@code java.util.logging.config.file}, where there is one, and, when {@code logging.base.dir}
 * is set, writes the log to {@code <logging.base.dir>/logs/application0.log} through a {@link LogFileFormatter}.
 */
public class LoggingConfig {

	public static final String BASE_DIR_PROPERTY = "logging.base.dir";

	private static volatile String logsDirectory;

	public LoggingConfig() throws IOException {
		String file = System.getProperty("java.util.logging.config.file");
		if (file != null && new File(file).isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				LogManager.getLogManager().readConfiguration(in);
			}
		}
		String base = System.getProperty(BASE_DIR_PROPERTY);
		if (base != null && !base.isEmpty()) {
			File dir = new File(base, "logs");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Cannot create the logs directory " + dir);
			}
			Handler handler = new FileHandler(new File(dir, "application%g.log").getPath(), 10 * 1024 * 1024, 5, true);
			handler.setFormatter(new LogFileFormatter());
			Logger.getLogger("").addHandler(handler);
			logsDirectory = dir.getAbsolutePath();
		}
	}

	/**
	 * @return the folder the log files are written to, or null where no log file is written
	 */
	public static String getLogsDirectory() {
		return logsDirectory;
	}
}

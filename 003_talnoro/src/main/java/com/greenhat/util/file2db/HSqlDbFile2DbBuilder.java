package com.greenhat.util.file2db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the files through HSQLDB text tables in a database held in memory, which reads each file
 * where it lies. The HSQLDB driver (org.hsqldb:hsqldb) must be on the class path at run time.
 */
public class HSqlDbFile2DbBuilder extends AbstractFile2DbBuilder {

	private static final AtomicInteger DATABASES = new AtomicInteger();

	private boolean controlMvcc = true;

	/** @param controlMvcc true for multi-version concurrency control, false for locks */
	public void setControlMvcc(final boolean controlMvcc) {
		this.controlMvcc = controlMvcc;
	}

	@Override
	public Connection buildConnection() throws SQLException {
		final String url = "jdbc:hsqldb:mem:file2db_" + DATABASES.incrementAndGet() + ";shutdown=true"
				+ (controlMvcc ? ";hsqldb.tx=mvcc" : "");
		final Connection connection = DriverManager.getConnection(url, "SA", "");
		try (Statement statement = connection.createStatement()) {
			for (final FileDetails file : files) {
				final List<String> definitions = new ArrayList<>();
				final List<String> columns = new ArrayList<>(file.getRowColumns());
				columns.addAll(file.getColumns());
				for (final String column : columns) {
					definitions.add(quote(column) + " " + file.getColumnType(column));
				}
				statement.execute("CREATE TEXT TABLE " + quote(file.getTableName()) + " (" + String.join(", ", definitions) + ")");
				final String source = file.getFile().getAbsolutePath() + ";fs=" + file.getSeparator() + ";encoding=UTF-8";
				statement.execute("SET TABLE " + quote(file.getTableName()) + " SOURCE '" + source.replace("'", "''") + "'");
			}
		} catch (final SQLException e) {
			connection.close();
			throw e;
		}
		return connection;
	}

	private static String quote(final String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}
}

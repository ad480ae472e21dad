package com.talnoro.ghTester.results.model;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A MariaDB server of the test's own (Debian's mariadb-server, see .ci/setup): its own data folder,
 * socket and port on loopback, table names kept in lower case as the results database needs. It
 * holds the database "results", made from the product's results schema, and the user "ghtester"
 * (no password) with the user "secure" (password "secret"), both allowed everything on it.
 */
public class MariaDbServer implements AutoCloseable {

	private final Process server;
	private final int port;

	public MariaDbServer(final Path folder) throws Exception {
		final Path data = folder.resolve("data");
		final List<String> install = new ArrayList<>(Arrays.asList(program("mariadb-install-db", "mysql_install_db"), "--no-defaults",
				"--datadir=" + data, "--auth-root-authentication-method=normal", "--skip-test-db"));
		final List<String> start = new ArrayList<>(Arrays.asList(program("/usr/sbin/mariadbd", "/usr/sbin/mysqld"), "--no-defaults",
				"--datadir=" + data, "--socket=" + folder.resolve("mysqld.sock"), "--pid-file=" + folder.resolve("mysqld.pid"),
				"--bind-address=127.0.0.1", "--lower-case-table-names=1"));
		if ("root".equals(System.getProperty("user.name"))) {
			install.add("--user=root");
			start.add("--user=root");
		}
		final Process installer = new ProcessBuilder(install).redirectErrorStream(true).redirectOutput(folder.resolve("install.log").toFile()).start();
		if (!installer.waitFor(120, TimeUnit.SECONDS) || installer.exitValue() != 0) {
			throw new IllegalStateException(Files.readString(folder.resolve("install.log")));
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		start.add("--port=" + port);
		server = new ProcessBuilder(start).redirectErrorStream(true).redirectOutput(folder.resolve("server.log").toFile()).start();
		Connection root = null;
		for (int i = 0; root == null; i++) {
			try {
				root = DriverManager.getConnection(url(""), "root", "");
			} catch (SQLException e) {
				if (i == 120 || !server.isAlive()) {
					close();
					throw new IllegalStateException(Files.readString(folder.resolve("server.log")), e);
				}
				Thread.sleep(500);
			}
		}
		try (Connection connection = root; Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE results");
			for (String user : new String[] { "'ghtester'@'%'", "'ghtester'@'localhost'", "'secure'@'%' IDENTIFIED BY 'secret'",
					"'secure'@'localhost' IDENTIFIED BY 'secret'" }) {
				statement.execute("CREATE USER " + user);
				statement.execute("GRANT ALL ON results.* TO " + user.replace(" IDENTIFIED BY 'secret'", ""));
			}
			statement.execute("USE results");
			try (InputStream schema = MariaDbServer.class.getResourceAsStream("results-schema-mysql.sql")) {
				for (String sql : new String(schema.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\n")) {
					sql = sql.replaceAll("(?m)^--.*$", "").trim();
					if (!sql.isEmpty()) {
						statement.execute(sql);
					}
				}
			}
		}
	}

	private static String program(final String... candidates) {
		for (String candidate : candidates) {
			for (String dir : new String[] { "", "/usr/bin/", "/usr/sbin/" }) {
				if (new File(dir + candidate).canExecute()) {
					return dir + candidate;
				}
			}
		}
		throw new IllegalStateException("MariaDB is not installed (.ci/setup installs it): " + Arrays.toString(candidates));
	}

	/** @return a file in the folder of the library manager's settings ({@code -processLibSettings}) that give the product the MySQL driver */
	public static Path driverSettings(final Path folder) throws Exception {
		final String driver = new File(com.mysql.cj.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		return Files.writeString(folder.resolve("libs.properties"), "library.jdbc.drivers=" + driver.replace("\\", "\\\\") + "\n");
	}

	/** @return the JDBC URL of a database of this server */
	public String url(final String database) {
		return "jdbc:mysql://127.0.0.1:" + port + "/" + database;
	}

	/** @return a connection to the results database, as root */
	public Connection results() throws SQLException {
		return DriverManager.getConnection(url("results"), "root", "");
	}

	@Override
	public void close() throws Exception {
		server.destroy();
		if (!server.waitFor(60, TimeUnit.SECONDS)) {
			server.destroyForcibly().waitFor();
		}
	}
}

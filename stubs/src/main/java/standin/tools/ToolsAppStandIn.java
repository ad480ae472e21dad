/*
 * STAND-IN for the tools application: the separate program (an Eclipse application of its own) that the workbench
 * starts from its installation folder as "./eclipse PROJECT-NAME PROJECT-PATH PORT" (003's
 * tools.LaunchToolsAppMonitorable; the script eclipse of the product folder runs this class) to view data models,
 * edit files, run wizards and fetch projects from source control. It runs none of those editors. It connects back to
 * the workbench's command server (tools.ApplicationServerSocket) on loopback at PORT and says that it has started
 * (appStarted), then takes each command that the workbench sends and prints what it did (the workbench logs its
 * output): a data model or file is looked up in the project's folder, a wizard ends as cancelled (wizardFinished),
 * since none runs here. It ends on stop; when it is ended otherwise (a signal), it tells the workbench that it is
 * closing (closing) and waits for the workbench to close the connection. A message is one line: its parts,
 * URL encoded (UTF-8), separated by tabs, as com.talnoro.tools.SocketClientMessageExecutor writes and reads them.
 */
package standin.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ToolsAppStandIn {

	private final Socket m_socket;
	private final Writer m_writer;
	private final CountDownLatch m_disconnected = new CountDownLatch(1);
	private volatile boolean m_stopped;

	private ToolsAppStandIn(final int port) throws Exception {
		m_socket = new Socket(InetAddress.getLoopbackAddress(), port);
		m_writer = new java.io.OutputStreamWriter(m_socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** @param args the project's name (or __NO_SYNC__, __FETCH_PROJECT__), its folder and the workbench's port */
	public static void main(final String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: eclipse PROJECT-NAME PROJECT-PATH PORT");
			System.exit(2);
		}
		final ToolsAppStandIn app = new ToolsAppStandIn(Integer.parseInt(args[2]));
		Runtime.getRuntime().addShutdownHook(new Thread(app::close));
		System.out.println("Started for the project " + args[0] + " in " + args[1]);
		app.send("appStarted");
		app.serve();
	}

	private synchronized void send(final String... parts) throws Exception {
		final StringBuilder line = new StringBuilder();
		for (final String part : parts) {
			line.append(line.length() > 0 ? "\t" : "").append(URLEncoder.encode(part, "UTF-8"));
		}
		m_writer.write(line.append('\n').toString());
		m_writer.flush();
	}

	/** Takes the workbench's commands until stop or until the workbench closes the connection. */
	private void serve() throws Exception {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
		try {
			for (String line = reader.readLine(); line != null && !m_stopped; line = reader.readLine()) {
				final String[] parts = line.split("\t", -1);
				for (int i = 0; i < parts.length; i++) {
					parts[i] = URLDecoder.decode(parts[i], "UTF-8");
				}
				take(parts);
			}
		} catch (final java.io.IOException e) {
			// the connection is closed
		} finally {
			m_disconnected.countDown();
		}
		System.out.println(m_stopped ? "Stopped by the workbench" : "The workbench has closed the connection");
	}

	private void take(final String[] parts) throws Exception {
		switch (parts[0]) {
		case "openModel":
			System.out.println(found("data model", parts[2], parts[3]));
			break;
		case "openFile":
			System.out.println(found("file", parts[2], parts[3]) + " (editor " + parts[4] + ")");
			break;
		case "startNewWizard":
			System.out.println("No wizard " + parts[4] + " runs here: cancelled");
			if (!parts[5].isEmpty()) {
				send("wizardFinished", parts[5], "true");
			}
			break;
		case "syncProject":
			System.out.println("Synchronised the project " + parts[1] + " in " + parts[2]);
			break;
		case "dirty":
		case "clean":
			System.out.println("The workbench is " + parts[0]);
			break;
		case "stop":
			m_stopped = true;
			break;
		default:
			System.out.println("Unknown command " + String.join(" ", parts));
		}
	}

	private static String found(final String what, final String projectPath, final String path) {
		final File file = new File(projectPath, path);
		return file.isFile() ? "Opened the " + what + " " + path + " (" + file.length() + " bytes)" : "No " + what + " " + path + " in " + projectPath;
	}

	/** Ending: unless the workbench stopped it, tells it that it is closing and waits for it to close the connection. */
	private void close() {
		if (!m_stopped && m_disconnected.getCount() > 0) {
			try {
				send("closing");
				System.out.println(m_disconnected.await(10, TimeUnit.SECONDS) ? "Closed" : "The workbench did not take the close");
			} catch (final Exception e) {
				// the connection is already closed
			}
		}
	}
}

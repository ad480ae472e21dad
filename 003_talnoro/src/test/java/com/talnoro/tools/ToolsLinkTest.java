package com.talnoro.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.tools.ApplicationServerSocket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The link between the workbench and the tools application: commands received run, and messages
 * sent arrive, over the loopback socket of the workbench's ApplicationServerSocket.
 */
class ToolsLinkTest {

	@Test
	void commandsRunAndMessagesArrive() throws Exception {
		BlockingQueue<String[]> received = new ArrayBlockingQueue<String[]>(5);
		Map<String, Command> commands = new HashMap<String, Command>();
		commands.put(MessageType.WIZARD_FINISHED.getCommand(), new Command() {
			@Override
			public void validateArguments(String[] arguments) {
				if (arguments.length < 1) {
					throw new IllegalArgumentException("no callback id");
				}
			}

			@Override
			public void execute(String command, String[] arguments) {
				received.add(arguments);
			}
		});
		ApplicationServerSocket server = new ApplicationServerSocket(commands);
		server.start();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getServerPort())) {
			Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			// refused by validation, then an unknown command, then a good one with a tab and a space
			out.write("wizardFinished\n" + "nosuch\tx\n" + "wizardFinished\tid%091\tfalse\ta+b%2Fc.xml\n");
			out.flush();
			assertArrayEquals(new String[] { "id\t1", "false", "a b/c.xml" }, received.poll(5, TimeUnit.SECONDS));
			assertNull(received.poll(100, TimeUnit.MILLISECONDS));

			assertTrue(server.isClientRunning());
			server.send(MessageFactory.createOpenModelMessage("My Project", "/p", "m.dm"));
			assertEquals("openModel\tMy+Project\t%2Fp\tm.dm", in.readLine());
		} finally {
			server.shutdown();
		}
	}
}

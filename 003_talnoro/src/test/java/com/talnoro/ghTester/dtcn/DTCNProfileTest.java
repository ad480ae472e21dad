/*
 * Points a profile at a loopback socket that records the first bytes the client sends, runs
 * create, and checks that the owner's name and password do not appear as Base64 HTTP Basic
 * credentials.
 */
package com.talnoro.ghTester.dtcn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class DTCNProfileTest {

	@Test
	void theOwnersPasswordIsNotSentInTheClear() throws Exception {
		// Port 0 takes any free port, with a backlog of 1, bound to loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// reads the first bytes the client sends, then hangs up without an answer
			final CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				try (Socket s = server.accept()) {
					final byte[] b = new byte[4096];
					final int n = s.getInputStream().read(b);
					// A read of -1 at end of stream is clamped to 0, giving an empty string;
					// ISO-8859-1 maps each byte to one char.
					return new String(b, 0, Math.max(n, 0), StandardCharsets.ISO_8859_1);
				} catch (IOException e) {
					return e.toString();
				}
			});
			final DTCNProfile profile = new DTCNProfile("OWNER", "secret", "127.0.0.1", String.valueOf(server.getLocalPort()), "127.0.0.1", "8001");

			// The server hangs up without an answer, so create must fail with IOException.
			assertThrows(IOException.class, profile::create);
			// get waits for the server task, which has returned by the time the connection is
			// closed.
			assertFalse(received.get().contains(Base64.getEncoder().encodeToString("OWNER:secret".getBytes(StandardCharsets.UTF_8))));
		}
	}
}

package com.talnoro.ghTester.timeseries.capture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Launching the capture command line that the latency import builds, with its quoted parts. */
class CaptureProcessTest {

	@Test
	void quotedExecutableAndFileWithSpaceAreLaunched() throws Exception {
		final List<String> out = new CopyOnWriteArrayList<>();
		final CountDownLatch exited = new CountDownLatch(1);
		// echo stands in for tshark, so the process prints the arguments it was given.
		CaptureProcess.start(SimpleTSharkCommandLineFactory.createCommandLine("echo", "my capture.pcap", "ip.id"), new CaptureProcess.CaptureDataCallback() {
			@Override public void stdout(String line) { out.add(line); }
			@Override public void stderr(String line) { }
			@Override public void processExited(int exitCode) { exited.countDown(); }
		});
		assertTrue(exited.await(30, TimeUnit.SECONDS));
		assertEquals(List.of("-r my capture.pcap -R ip.id -T fields -e ip.id -e frame.time_epoch"), out);
	}
}

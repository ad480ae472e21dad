/*
 * Checks HelpWriter.printArgs against a Console that records each print and println as one list
 * entry and reports a width of 40, so the printed help can be compared line by line with the
 * expected list.
 */
package com.talnoro.common.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class HelpWriterTest {

	private final List<String> lines = new ArrayList<String>();

	private final Console console = new Console() {
		@Override
		public void print(Object msg) {
			lines.add(String.valueOf(msg));
		}

		@Override
		public void println() {
			lines.add("");
		}

		@Override
		public void println(Object msg) {
			lines.add(String.valueOf(msg));
		}

		@Override
		public void printStackTrace(Throwable t) {
		}

		@Override
		public int getWidth() {
			// The width of 40 forces the wrap: "    -noHTTP  Does not start the HTTP" is 36
			// characters, and adding " server" would make 43.
			return 40;
		}
	};

	@Test
	void argumentsAlignWrapAndKeepEveryContinuationLine() {
		HelpWriter.MaxKeyLengthMap<String> args = new HelpWriter.MaxKeyLengthMap<String>(new LinkedHashMap<String, String>());
		args.put("-noHTTP", "Does not start the HTTP server that reports progress.");
		args.put("-logging", "How results are logged:");
		args.put("NO_KEY", "ignore: not at all");
		// Both NO_KEY entries are expected in the output, each printed at the description column
		// as a further line under -logging.
		args.put("NO_KEY", "absolute: by full path");

		HelpWriter.printArgs(console, "Arguments:", args);

		assertEquals(List.of(
				"Arguments:",
				"    -noHTTP  Does not start the HTTP",
				"             server that reports",
				"             progress.",
				"    -logging How results are logged:",
				"             ignore: not at all",
				"             absolute: by full path"), lines);
		// 8 is the length of -logging, the longest key, so every description starts at column 13:
		// four spaces, the key padded to eight, then one space.
		assertEquals(8, args.getMaxKeyLength());
	}
}

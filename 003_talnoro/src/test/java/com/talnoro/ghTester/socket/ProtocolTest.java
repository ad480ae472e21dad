/*
 * Checks that Protocol encodes an argument array as one line with no line breaks, and decodes it
 * back unchanged despite spaces, tabs, backslashes and empty strings.
 */
package com.talnoro.ghTester.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ProtocolTest {

	@Test
	void argumentsWithSeparatorsAndLineBreaksComeBackUnchanged() {
		String[] args = { "-project", "C:\\a b\\p.ghp", "", "x\ty\nz\r\\t" };
		String line = Protocol.encode(args);
		assertFalse(line.contains("\n") || line.contains("\r"));
		assertArrayEquals(args, Protocol.decode(line));
	}

	@Test
	void noArgumentsAndOneEmptyArgumentDiffer() {
		assertArrayEquals(new String[0], Protocol.decode(Protocol.encode(new String[0])));
		// A null argument comes back as an empty string, still one argument, unlike an empty
		// array.
		assertArrayEquals(new String[] { "" }, Protocol.decode(Protocol.encode(new String[] { null })));
	}
}

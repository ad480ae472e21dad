package com.talnoro.ghTester.socket;

import java.util.ArrayList;
import java.util.List;

/**
 * The line format in which {@link SimpleClient} sends its arguments and {@link SimpleServer} reads
 * them: each argument is preceded by a tab, and backslash, tab, newline and carriage return in it
 * are escaped, so any arguments fit on one line and come back unchanged. No arguments give an
 * empty line; a null argument is sent as an empty one.
 */
final class Protocol {

	private static final char SEPARATOR = '\t';

	private Protocol() {
	}

	static String encode(String[] args) {
		StringBuilder line = new StringBuilder();
		for (String arg : args) {
			line.append(SEPARATOR);
			if (arg == null) {
				continue;
			}
			for (char c : arg.toCharArray()) {
				switch (c) {
				case '\\': line.append("\\\\"); break;
				case '\t': line.append("\\t"); break;
				case '\n': line.append("\\n"); break;
				case '\r': line.append("\\r"); break;
				default: line.append(c);
				}
			}
		}
		return line.toString();
	}

	static String[] decode(String line) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = null;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == SEPARATOR) {
				if (arg != null) {
					args.add(arg.toString());
				}
				arg = new StringBuilder();
			} else if (arg == null) {
				// text before the first separator is not an argument of this format
				continue;
			} else if (c == '\\' && i + 1 < line.length()) {
				char e = line.charAt(++i);
				arg.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
			} else {
				arg.append(c);
			}
		}
		if (arg != null) {
			args.add(arg.toString());
		}
		return args.toArray(new String[0]);
	}
}

/*
 * Console that forwards every print call, stack traces included, to the PrintStream it was built
 * with, and reports the fixed width passed in.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.common.commandline.Console;

import java.io.PrintStream;

public class ConsoleImpl implements Console {
	
	private final PrintStream out;
	private final int width;
	
	public ConsoleImpl(PrintStream out, int width) {
		
		this.out = out;
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void print(Object o) {
		out.print(o);
	}

	public void println() {
		out.println();
	}
	
	public void println(Object o) {
		out.println(o);
	}

	public void printStackTrace(Throwable t) {
		t.printStackTrace(out);
	}
}

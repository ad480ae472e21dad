package com.talnoro.common.commandline;

/**
 * A text console where invoked command lines can print output.
 */
public interface Console {

	/**
	 * <p>Prints an object to the console. The object's {@link Object#toString()}
	 * is written to the console.
	 * 
	 * @param msg	the object to print.
	 * @see #println(Object)
	 */
	void print(Object msg);

	/**
	 * <p>Prints a new line.
	 * @see #println(Object)
	 */
	void println();
	
	/**
	 * <p>Prints an object to the console using {@link #print(Object)} then
	 * prints a new line.
	 * 
	 * @param msg	the object to print. 
	 * @see #print(Object)
	 * @see #println()
	 */
	void println(Object msg);
	
	/**
	 * <p>Print the given exception's stack trace to the console.</p>
	 * @param t The exception to print
	 */
	void printStackTrace(Throwable t);
	
	/**
	 * <p>Get the current terminal width.
	 * @return The current width of the terminal window in characters
	 */
	int getWidth();

}

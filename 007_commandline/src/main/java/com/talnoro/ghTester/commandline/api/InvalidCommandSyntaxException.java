package com.talnoro.ghTester.commandline.api;

/**
 * Signals bad command-line syntax; RETURN_CODE is the application result reported for it.
 */
public class InvalidCommandSyntaxException extends RuntimeException {

    /** This is the application result returned to the commandline */
    public static final Integer RETURN_CODE = new Integer(404);

    public InvalidCommandSyntaxException(String message) {
        super(message);
    }


}

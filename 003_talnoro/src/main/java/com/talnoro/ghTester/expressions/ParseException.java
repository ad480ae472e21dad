package com.talnoro.ghTester.expressions;

/**
 * An exception used in parsing expressions.
 */
public class ParseException extends RuntimeException {


    /**
     * Unchecked, so parsing code can throw it without declaring it.
     */
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable t) {
        super(t);
    }
}

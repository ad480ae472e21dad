/*
 * Unchecked, so getResourceID callers need not declare it.
 */
package com.talnoro.ghTester.commandline;

public class PatternRunTargetException extends RuntimeException {

    public PatternRunTargetException(String message) {
        super(message);
    }
}

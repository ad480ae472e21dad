package com.talnoro.ghTester.expressions;

/**
 * An exception thrown when one attempts to instantiate a function which is not
 * supported in the current execution mode.
 *
 */
public class UnsupportedFunctionException extends RuntimeException {}

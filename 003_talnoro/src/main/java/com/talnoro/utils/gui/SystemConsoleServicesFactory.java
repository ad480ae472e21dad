package com.talnoro.utils.gui;

/**
 * Gives access to the system output console, for code that wants to see what is written to it.
 */
@FunctionalInterface
public interface SystemConsoleServicesFactory {

	DocumentConsoleServices create();
}

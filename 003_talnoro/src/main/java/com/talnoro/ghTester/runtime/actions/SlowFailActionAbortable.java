package com.talnoro.ghTester.runtime.actions;

/**
 * Marker interface.
 */
public interface SlowFailActionAbortable {

}

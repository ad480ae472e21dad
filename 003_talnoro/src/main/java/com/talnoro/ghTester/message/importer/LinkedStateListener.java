package com.talnoro.ghTester.message.importer;

/**
 * The callback carries no arguments, so the new link state has to be read from the proxy.
 */
public interface LinkedStateListener {
    /**
     * Notify the listener that the link state of an underlying proxy has changed.
     */
    public void linkedStateChanged();
}

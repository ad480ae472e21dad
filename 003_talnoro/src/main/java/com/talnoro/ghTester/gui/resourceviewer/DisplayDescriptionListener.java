package com.talnoro.ghTester.gui.resourceviewer;

/**
 * Has one argument-free callback, which tells the listener to read the display description again.
 */
public interface DisplayDescriptionListener
{
    /*
     * Forces display description to be read again
     */
    public void displayDescriptionChanged();
}

/*
 * Lets callers expand a message tree without knowing which nodes are chosen.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

public interface MessageTreeExpansionStrategy {
    void expandMessage();
}

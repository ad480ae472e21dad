/*
 * Listener told through a plain EventObject that a selection has changed.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.util.EventListener;
import java.util.EventObject;

public interface SelectionListener extends EventListener {
    public void selectionChanged(EventObject event);
}

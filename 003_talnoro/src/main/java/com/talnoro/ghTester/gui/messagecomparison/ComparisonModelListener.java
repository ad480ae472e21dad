/*
 * Receives the events that ComparisonModel.fireModelChanged sends to registered listeners.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface ComparisonModelListener {

    public void modelChanged(ComparisonModelEvent event);
}

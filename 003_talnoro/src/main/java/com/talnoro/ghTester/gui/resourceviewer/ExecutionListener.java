/*
 * Callback that receives ExecutionEvent notifications through monitorEvent.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public interface ExecutionListener {

    public void monitorEvent(ExecutionEvent eo);
    
}

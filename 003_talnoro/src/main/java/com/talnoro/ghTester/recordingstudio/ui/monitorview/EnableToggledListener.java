/*
 * Callback that receives the ID of a monitor whose enabled state has toggled.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

public interface EnableToggledListener
{
    void enableToggled(String monitorId);
}

/*
 * Callbacks a resource viewer fires when its resource changes or it is disposed.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public interface ResourceViewerListener {

    void resourceChanged(ResourceViewerEvent e);

    void viewerDisposed(ResourceViewerEvent e);

}

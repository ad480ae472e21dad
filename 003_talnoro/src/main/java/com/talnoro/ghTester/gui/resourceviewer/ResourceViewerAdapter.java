/*
 * Empty ResourceViewerListener implementation; subclasses override only the callbacks they need.
 */
package com.talnoro.ghTester.gui.resourceviewer;

public abstract class ResourceViewerAdapter implements ResourceViewerListener {

    @Override
    public void resourceChanged(ResourceViewerEvent e) {
    }

    @Override
    public void viewerDisposed(ResourceViewerEvent e) {
    }

}

/*
 * Turns every resource-changed notification from a resource viewer into a "dirty" property change,
 * false to true, fired on the wrapped Swing component.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;

import javax.swing.JComponent;

final class DirtyListener extends ResourceViewerAdapter {

	private final JComponent m_source;
	
	public DirtyListener(final JComponent source) {
		m_source = source;
	}

	public void fireDirtyEvent() {
		m_source.firePropertyChange("dirty", false, true);
	}
	
	@Override
	public void resourceChanged(final ResourceViewerEvent source) {
		fireDirtyEvent();
	}

}

/*
 * Filters mouse presses and releases before the library's expand/collapse interactor sees them.
 * Popup-trigger events are dropped, and all other events reach the superclass unchanged.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import java.awt.event.MouseEvent;

/**
 * Ensure that we can't collapse/expand a node by right-clicking on the +/- icon.
 */
public class NoRightClickExpandCollapseInteractor extends IlvSubGraphRenderer.ExpandCollapseInteractor {
	private static final long serialVersionUID = -3319231438634694641L;

	@Override
	public void mousePressed(MouseEvent evt) {
        // Both press and release are filtered because AWT may report the popup trigger on either
        // one, depending on the platform.
        if( !evt.isPopupTrigger() ) {
        	super.mousePressed(evt);
        }
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
        if( !evt.isPopupTrigger() ) {
        	super.mouseReleased(evt);
        }
	}
}

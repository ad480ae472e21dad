/*
 * Stops the subgraph expand/collapse interactor from reacting to popup-trigger clicks, so opening
 * a context menu does not toggle a node. Both press and release are filtered because AWT platforms
 * report the popup trigger on either one.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import java.awt.event.MouseEvent;

public class NoRightClickExpandCollapseInteractor
extends IlvSubGraphRenderer.ExpandCollapseInteractor
{
	  private static final long	serialVersionUID	= -3319231438634694641L;

	@Override
	public void mousePressed(MouseEvent evt)
	{
		if (!evt.isPopupTrigger())
		{
			super.mousePressed(evt);
		}
	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
		if (!evt.isPopupTrigger())
		{
			super.mouseReleased(evt);
		}
	}
}

/*
 * Subgraph renderer that saves expanded state and swaps a CustomManagerFrame onto expanded
 * subgraph graphics. After every expand or collapse it brings the node to the top and then
 * notifies its ExpandCollapseListeners in registration order. copyAndClearListeners hands the
 * whole listener set to another renderer instance, so notifications move to that renderer.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.graphic.IlvDefaultManagerFrameGraphic;
import ilog.views.sdm.renderer.IlvSDMRenderer;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.CustomManagerFrame;

import java.util.ArrayList;
import java.util.List;

public class DiagrammingSubgraphRenderer extends IlvSubGraphRenderer {
	private static final long serialVersionUID = 1L;
	
	private final List<ExpandCollapseListener> m_listeners = new ArrayList<ExpandCollapseListener>();

	public DiagrammingSubgraphRenderer() {
		super();
		// Both constructors turn on saving of the expanded state, so renderers built either way
		// behave alike.
		setSavingExpandedState(true);
	}

	public DiagrammingSubgraphRenderer(IlvSDMRenderer renderer) {
		super(renderer);
		setSavingExpandedState(true);
	}
	
	public void addListener(ExpandCollapseListener listener) {
		if (m_listeners.contains(listener) == false) {
			m_listeners.add(listener);
		}
	}
	
	public void removeListener(ExpandCollapseListener listener) {
		m_listeners.remove(listener);
	}
	
	/**
	 * Listeners already present in the target are skipped by addListener. Once cleared, this
	 * renderer notifies no one on later expands.
	 */
	public void copyAndClearListeners(DiagrammingSubgraphRenderer copyTo) {
		for (ExpandCollapseListener l : m_listeners) {
			copyTo.addListener(l);
		}
		m_listeners.clear();
	}

	@Override
	public void setExpanded(IlvSDMEngine engine, Object node, boolean expand,
			boolean forced) {
		// The superclass applies the state change first, so the node raise and the listeners both
		// act on the already expanded or collapsed node.
		super.setExpanded(engine, node, expand, forced);
		
		// Ensure that when the item is expanded it is brought to the top
		DiagrammerUtils.bringNodeToTop(engine, node);
		
		// Notify the ExpandCollapseListeners
		
		for (ExpandCollapseListener listener : m_listeners) {
			// Listeners get the engine, node and direction, but not the forced flag.
			listener.setExpanded(engine, node, expand);
		}
	}
	
	@Override
	public void customize(IlvSDMEngine engine, Object node, IlvGraphic graphic,
			String[] properties) {
		
		// The frame swap is gated on "expanded" appearing among the passed property names; for
		// example, {"label","expanded"} sets expand to true, while {"label"} leaves the frame
		// alone.
		boolean expand = false;
		for (String s : properties) {
			if ("expanded".equals(s) == true) {
				expand = true;
				break;
			}
		}
		
		// Only replace the manager frame for those nodes that are expanded
		if (expand == true) {
			
			if (graphic instanceof IlvDefaultManagerFrameGraphic) {
				// Any Throwable from the swap is caught and ignored, so the graphic keeps its old
				// frame and super.customize still runs.
				try {
					IlvDefaultManagerFrameGraphic g = (IlvDefaultManagerFrameGraphic) graphic;
					IlvDefaultManagerFrame frame = g.getManagerFrame();
					
					// The frame is replaced only when it is not already a CustomManagerFrame, so
					// repeated customize calls keep the same frame instance.
					if (frame instanceof CustomManagerFrame == false) {
						g.setManagerFrame(new CustomManagerFrame());
					}
				} catch (Throwable t) {
					// trap
				}
			}
		}
		
		// The superclass is called in every case, after any frame swap.
		super.customize(engine, node, graphic, properties);
	}
}

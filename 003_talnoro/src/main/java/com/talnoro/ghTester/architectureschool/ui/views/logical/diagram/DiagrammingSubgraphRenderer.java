/*
 * Renders subgraphs so that opening or closing one also reorders the drawing and informs
 * interested parties. After each expand or collapse, the node is brought in front of other
 * graphics through DiagrammerUtils.bringNodeToTop, and then every registered
 * ExpandCollapseListener is told. During customization, frames styled as "expanded" get a
 * CustomManagerFrame, which shifts long titles to the right.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvGraphic;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.graphic.IlvDefaultManagerFrameGraphic;
import ilog.views.sdm.renderer.IlvSDMRenderer;
import ilog.views.sdm.renderer.IlvSubGraphRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A renderer for the subgraphs.
 *
 * This class detects when a node is expanded or collapsed and moves the node
 * toward the foreground.
 */
public class DiagrammingSubgraphRenderer extends IlvSubGraphRenderer {

    /**
     * Default serial UID
     */
    private static final long serialVersionUID = 1L;

    private final List<ExpandCollapseListener> m_listeners = new ArrayList<ExpandCollapseListener>();

    public DiagrammingSubgraphRenderer() {
        // Both constructors turn on saving of the expanded state.
        setSavingExpandedState(true);
	}

    public DiagrammingSubgraphRenderer(IlvSDMRenderer renderer) {
        super(renderer);
        setSavingExpandedState(true);
    }

	public void addListener(ExpandCollapseListener listener) {
		if(!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}

	public void removeListener(ExpandCollapseListener listener) {
		m_listeners.remove(listener);
	}

	/**
	 * Moves the listeners onto another renderer and leaves this one notifying no one. Listeners
	 * already held by copyTo are not added twice.
	 */
	public void copyAndClearListeners(DiagrammingSubgraphRenderer copyTo) {
		for(ExpandCollapseListener l: m_listeners) {
			copyTo.addListener(l);
		}
		m_listeners.clear();
	}

    @Override
	public void setExpanded(IlvSDMEngine engine, Object node, boolean expanded, boolean isTopLevel) {
        // The superclass applies the expand or collapse first, so the reordering works on the
        // node's updated graphics. bringNodeToTop returns early when the node is null.
        super.setExpanded(engine, node, expanded, isTopLevel);

        DiagrammerUtils.bringNodeToTop(engine, node);

        // Listeners run in the order they were added, after the reordering is done.
        for(ExpandCollapseListener listener: m_listeners) {
        	listener.setExpanded(engine, node, expanded);
        }
    }

    @Override
    public void customize(IlvSDMEngine engine, Object node,
    		IlvGraphic object, String[] values)
    {
        // expanded frames get a title that leaves room on the left
        boolean changeTypeOfTitle = false;

        // The scan stops at the first "expanded" value.
        for (String value : values) {
            if ( "expanded".equals(value) )
            {
                changeTypeOfTitle = true;
                break;
            }
        }

        if ( changeTypeOfTitle && object instanceof IlvDefaultManagerFrameGraphic )
        {
            // Any Throwable from the frame swap is dropped, so a failure here does not stop the
            // default customization below.
            try
            {
                IlvDefaultManagerFrameGraphic g = ( IlvDefaultManagerFrameGraphic ) object;
                IlvDefaultManagerFrame f = g.getManagerFrame();

                // The frame is replaced only once, so later customize calls reuse the same
                // CustomManagerFrame.
                if ( !( f instanceof CustomManagerFrame ) )
                {
                    g.setManagerFrame(new CustomManagerFrame());
                }
            }
            catch (Throwable e)
            {
                // ignored
            }
        }

        // The superclass customization runs whether or not the frame was swapped.
        super.customize(engine, node, object, values);
    }
}

/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.renderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;

/** Shows nodes that have children as subgraphs that can be expanded and collapsed. */
public class IlvSubGraphRenderer extends IlvSDMRenderer {
	public static final String EXPANDED_PROPERTY = "expanded";
	private boolean savingExpandedState;

	public IlvSubGraphRenderer() {
	}

	public IlvSubGraphRenderer(IlvSDMRenderer next) {
		super(next);
	}

	public void setSavingExpandedState(boolean saving) {
		savingExpandedState = saving;
	}

	public boolean isSavingExpandedState() {
		return savingExpandedState;
	}

	public boolean isExpanded(IlvSDMEngine engine, Object node) {
		return !Boolean.FALSE.equals(engine.getExpanded(node));
	}

	/** Expands or collapses a node; topLevel is kept for the program's own use. */
	public void setExpanded(IlvSDMEngine engine, Object node, boolean expanded, boolean topLevel) {
		engine.setExpanded(node, expanded);
		if (savingExpandedState) {
			engine.getModel().setObjectProperty(node, EXPANDED_PROPERTY, Boolean.toString(expanded));
		}
	}

	/** Double-clicking a subgraph expands or collapses it. */
	public static class ExpandCollapseInteractor extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (e.getClickCount() != 2 || !(e.getSource() instanceof IlvSDMView)) {
				return;
			}
			IlvSDMView view = (IlvSDMView) e.getSource();
			IlvSDMEngine engine = view.getSDMEngine();
			Object node = engine.getObject(new IlvPoint(e.getX(), e.getY()), view, true);
			if (node != null && engine.getModel().getChildren(node).hasMoreElements()) {
				IlvSubGraphRenderer renderer = (IlvSubGraphRenderer) IlvRendererUtil.getRenderer(engine, "SubGraph");
				renderer.setExpanded(engine, node, !renderer.isExpanded(engine, node), true);
			}
		}

		protected IlvManagerView getView(MouseEvent e) {
			return (IlvManagerView) e.getSource();
		}

		protected IlvGraphic getGraphic(MouseEvent e) {
			return ((IlvManagerView) e.getSource()).getManager().getObject(new IlvPoint(e.getX(), e.getY()));
		}
	}
}

/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;

/** A view of a diagram model; it makes the engine that turns the model into graphics. */
public class IlvSDMView extends IlvManagerView {
	private final IlvSDMEngine engine;
	private boolean dropEnabled;

	public IlvSDMView(IlvSDMModel model) {
		super(new IlvGrapher());
		engine = new IlvSDMEngine(model, (IlvGrapher) getManager(), this);
	}

	public IlvSDMEngine getSDMEngine() {
		return engine;
	}

	public void setDropEnabled(boolean enabled) {
		dropEnabled = enabled;
	}

	public boolean isDropEnabled() {
		return dropEnabled;
	}
}

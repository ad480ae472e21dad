/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.interactor;

import java.awt.event.MouseEvent;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;

/**
 * Selects diagram objects with the mouse: a press selects the object under it alone; with the
 * multiple-selection modifier held it adds or removes the object; on empty space it clears.
 */
public class IlvSelectInteractor extends IlvManagerViewInteractor {
	private boolean objectInteractorEnabled = true;
	private int multipleSelectionModifier = MouseEvent.SHIFT_DOWN_MASK;
	private int selectionModifier;

	public void setObjectInteractorEnabled(boolean enabled) {
		objectInteractorEnabled = enabled;
	}

	public boolean isObjectInteractorEnabled() {
		return objectInteractorEnabled;
	}

	public void setMultipleSelectionModifier(int modifier) {
		multipleSelectionModifier = modifier;
	}

	public void setSelectionModifier(int modifier) {
		selectionModifier = modifier;
	}

	@Override
	protected void handle(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_PRESSED || e.isConsumed() || !(getManagerView() instanceof IlvSDMView)
				|| e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		IlvSDMEngine engine = ((IlvSDMView) getManagerView()).getSDMEngine();
		Object object = engine.getObject(new IlvPoint(e.getX(), e.getY()), getManagerView(), true);
		boolean multiple = multipleSelectionModifier != 0 && (e.getModifiersEx() & multipleSelectionModifier) == multipleSelectionModifier;
		if (object == null) {
			if (!multiple) {
				engine.deselectAllObjects();
			}
		} else if (multiple) {
			engine.setSelected(object, !engine.isSelected(object));
		} else if (!engine.isSelected(object)) {
			engine.deselectAllObjects();
			engine.setSelected(object, true);
		}
	}
}

/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the mouse on a view while it is the view's interactor. Mouse listeners added to the
 * interactor hear the events it receives.
 */
public class IlvManagerViewInteractor {
	private IlvManagerView view;
	private final List<MouseListener> mouseListeners = new ArrayList<>();

	public IlvManagerView getManagerView() {
		return view;
	}

	void attach(IlvManagerView view) {
		this.view = view;
	}

	void detach() {
		view = null;
	}

	public void addMouseListener(MouseListener l) {
		mouseListeners.add(l);
	}

	public void removeMouseListener(MouseListener l) {
		mouseListeners.remove(l);
	}

	/** Called by the view; hands the event to the listeners, then to this interactor. */
	protected void processMouseEvent(MouseEvent e) {
		for (MouseListener l : new ArrayList<>(mouseListeners)) {
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				l.mousePressed(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				l.mouseReleased(e);
				break;
			case MouseEvent.MOUSE_CLICKED:
				l.mouseClicked(e);
				break;
			default:
				break;
			}
		}
		handle(e);
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		for (MouseListener l : mouseListeners) {
			if (l instanceof MouseMotionListener && e.getID() == MouseEvent.MOUSE_DRAGGED) {
				((MouseMotionListener) l).mouseDragged(e);
			}
		}
		handle(e);
	}

	/** What the interactor itself does with an event; nothing here. */
	protected void handle(MouseEvent e) {
	}
}

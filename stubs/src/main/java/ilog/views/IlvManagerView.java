/*
 * Stand-in for ILOG JViews (commercial diagramming renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;

import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;

/** A Swing view of a manager, zoomed and translated by its transformer. */
public class IlvManagerView extends JComponent {
	private final IlvManager manager;
	private IlvTransformer transformer = new IlvTransformer();
	private IlvManagerViewInteractor interactor;
	private double maxZoomX = 10;
	private double maxZoomY = 10;
	private boolean wheelZooming;
	private boolean wheelZoomingInverted;
	private boolean gridVisible;

	public IlvManagerView(IlvManager manager) {
		this.manager = manager;
		manager.addView(this);
		setOpaque(true);
		setBackground(Color.WHITE);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}

	public IlvManager getManager() {
		return manager;
	}

	public IlvTransformer getTransformer() {
		return transformer;
	}

	public void setTransformer(IlvTransformer t) {
		double zoom = Math.min(t.getZoom(), Math.min(maxZoomX, maxZoomY));
		transformer = new IlvTransformer(zoom, t.getDx(), t.getDy());
		revalidate();
		repaint();
	}

	public IlvManagerViewInteractor getInteractor() {
		return interactor;
	}

	public void setInteractor(IlvManagerViewInteractor newInteractor) {
		IlvManagerViewInteractor old = interactor;
		if (old != null) {
			old.detach();
		}
		interactor = newInteractor;
		if (newInteractor != null) {
			newInteractor.attach(this);
		}
		InteractorChangedEvent event = new InteractorChangedEvent(this, old, newInteractor);
		for (InteractorListener l : listenerList.getListeners(InteractorListener.class)) {
			l.interactorChanged(event);
		}
	}

	public void addInteractorListener(InteractorListener l) {
		listenerList.add(InteractorListener.class, l);
	}

	public void removeInteractorListener(InteractorListener l) {
		listenerList.remove(InteractorListener.class, l);
	}

	public void setMaxZoomXFactor(double f) {
		maxZoomX = f;
	}

	public void setMaxZoomYFactor(double f) {
		maxZoomY = f;
	}

	public void setWheelZoomingEnabled(boolean enabled) {
		wheelZooming = enabled;
	}

	public void setWheelZoomingInverted(boolean inverted) {
		wheelZoomingInverted = inverted;
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean visible) {
		gridVisible = visible;
		repaint();
	}

	/** Zooms by a factor around a point of the view. */
	public void zoom(IlvPoint center, double factor) {
		double z = transformer.getZoom() * factor;
		setTransformer(new IlvTransformer(z, center.x - (center.x - transformer.getDx()) * factor, center.y - (center.y - transformer.getDy()) * factor));
	}

	/** Zooms and translates so that the whole manager fits in the view. */
	public void fitTransformerToContent() {
		IlvRect all = null;
		for (IlvGraphic g : manager.getObjects()) {
			if (all == null) {
				all = g.boundingBox();
			} else {
				all.add(g.boundingBox());
			}
		}
		if (all == null || getWidth() == 0 || getHeight() == 0) {
			setTransformer(new IlvTransformer());
			return;
		}
		double z = Math.min((getWidth() - 20) / Math.max(1, all.width), (getHeight() - 20) / Math.max(1, all.height));
		setTransformer(new IlvTransformer(z, 10 - all.x * z, 10 - all.y * z));
	}

	@Override
	public Dimension getPreferredSize() {
		IlvRect all = new IlvRect();
		for (IlvGraphic g : manager.getObjects()) {
			all.add(g.boundingBox(transformer));
		}
		return new Dimension((int) all.getMaxX() + 20, (int) all.getMaxY() + 20);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			if (gridVisible) {
				g.setColor(new Color(230, 230, 230));
				int step = (int) Math.max(4, 20 * transformer.getZoom());
				for (int x = 0; x < getWidth(); x += step) {
					g.drawLine(x, 0, x, getHeight());
				}
				for (int y = 0; y < getHeight(); y += step) {
					g.drawLine(0, y, getWidth(), y);
				}
			}
			for (IlvGraphic graphic : manager.getObjects()) {
				graphic.draw(g, transformer);
				if (manager.isSelected(graphic)) {
					IlvRect r = graphic.boundingBox(transformer);
					g.setColor(Color.BLUE);
					g.drawRect((int) r.x - 2, (int) r.y - 2, (int) r.width + 4, (int) r.height + 4);
				}
			}
		} finally {
			g.dispose();
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		if (interactor != null && !e.isConsumed()) {
			interactor.processMouseEvent(e);
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (interactor != null && !e.isConsumed()) {
			interactor.processMouseMotionEvent(e);
		}
	}

	@Override
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		if (wheelZooming) {
			int rotation = wheelZoomingInverted ? -e.getWheelRotation() : e.getWheelRotation();
			zoom(new IlvPoint(e.getX(), e.getY()), rotation > 0 ? 1.25 : 0.8);
		}
		super.processMouseWheelEvent(e);
	}
}

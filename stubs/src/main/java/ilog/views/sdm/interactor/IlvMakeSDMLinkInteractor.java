/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.sdm.interactor;

import java.awt.event.MouseEvent;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;

/**
 * Draws a new link: press on the origin node, release on the destination node. A link graphic
 * returned by createObject is added to the model as a link between the two objects.
 */
public class IlvMakeSDMLinkInteractor extends IlvManagerViewInteractor {
	private Object fromObject;
	private Object toObject;
	private IlvGraphic fromGraphic;

	public IlvSDMEngine getEngine() {
		return ((IlvSDMView) getManagerView()).getSDMEngine();
	}

	public Object getFromObject() {
		return fromObject;
	}

	public Object getToObject() {
		return toObject;
	}

	protected boolean acceptOrigin(IlvPoint point, IlvGraphic from) {
		return true;
	}

	protected boolean acceptDestination(IlvPoint point, IlvGraphic to) {
		return to != fromGraphic;
	}

	public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to, IlvPoint[] points, boolean oriented) {
		return new IlvLinkImage(from, to, oriented);
	}

	@Override
	protected void handle(MouseEvent e) {
		if (getManagerView() == null) {
			return;
		}
		IlvPoint point = new IlvPoint(e.getX(), e.getY());
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			Object object = getEngine().getObject(point, getManagerView(), true);
			IlvGraphic graphic = object == null ? null : getEngine().getGraphic(object, false);
			fromObject = null;
			fromGraphic = null;
			if (graphic != null && acceptOrigin(point, graphic)) {
				fromObject = object;
				fromGraphic = graphic;
			}
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED && fromGraphic != null) {
			Object object = getEngine().getObject(point, getManagerView(), true);
			IlvGraphic graphic = object == null ? null : getEngine().getGraphic(object, false);
			if (graphic != null && acceptDestination(point, graphic)) {
				toObject = object;
				IlvLinkImage link = createObject(fromGraphic, graphic, new IlvPoint[0], true);
				if (link != null) {
					IlvSDMModel model = getEngine().getModel();
					Object linkObject = model.createLink("link");
					model.addObject(linkObject, null, null);
					model.setFrom(linkObject, fromObject);
					model.setTo(linkObject, toObject);
				}
			}
			fromObject = null;
			toObject = null;
			fromGraphic = null;
		}
	}
}

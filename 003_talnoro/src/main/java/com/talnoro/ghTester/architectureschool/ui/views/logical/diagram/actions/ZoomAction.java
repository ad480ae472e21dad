/*
 * A push-button action that zooms a diagrammer in, zooms it out, or fits it to its contents,
 * chosen by an int code given at construction. In the constructor, the same code picks the tooltip
 * and the shared icon. In runWithEvent, it picks the diagrammer call. Any value other than IN or
 * OUT goes to the fit-to-contents branch.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ZoomAction extends Action {

	/**
	 * Only IN and OUT are tested explicitly. FIT, and any other value such as 2, reach the default
	 * branches.
	 */
	public static final int IN = 0;
	public static final int OUT = 1;
	public static final int FIT = 3;

	private final int m_zoomAction;
	private final IlvDiagrammer m_diagrammer;

	public ZoomAction(final IlvDiagrammer diagrammer, final int zoomAction) {
		super();
		m_zoomAction = zoomAction;
		m_diagrammer = diagrammer;
		setStyle(AS_PUSH_BUTTON);
		setToolTipText(X_getTooltipText());
		// Each icon path starts with "common/", so the icon is loaded with the single-argument
		// lookup rather than from a named bundle.
		final ImageIcon icon = GeneralGUIUtils.getIcon(X_getIconPath());
		if (icon != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		}
		setEnabled(true);
	}

	@Override
    public void run() {
    	runWithEvent( null );
    }

	@Override
	public void runWithEvent( ActionEvent  evt) {
		switch (m_zoomAction) {
		case IN:
			m_diagrammer.zoomIn();
			break;
		case OUT:
			m_diagrammer.zoomOut();
			break;
		// For example, an action built with FIT (3) matches neither case and calls fitToContents.
		default:
			m_diagrammer.fitToContents();
			break;
		}
	}

	private String X_getIconPath() {
		String iconPath = null;
		switch (m_zoomAction) {
		case IN:
			iconPath = "common/16x16_zoom_in.png";
			break;
		case OUT:
			iconPath = "common/16x16_zoom_out.png";
			break;
		default:
			iconPath = "common/16x16_fit_to_content.png";
			break;
		}
		return iconPath;
	}

	private String X_getTooltipText() {
		String tooltipText = null;
		switch (m_zoomAction) {
		case IN:
			tooltipText = GHMessages.ZoomAction_zoomIn;
			break;
		case OUT:
			tooltipText = GHMessages.ZoomAction_zoomOut;
			break;
		default:
			tooltipText = GHMessages.ZoomAction_fitToContent;
			break;
		}
		return tooltipText;
	}
}

/*
 * A checkable action that makes a given interactor the active one on a diagrammer's view. The
 * constructor resolves the icon, sets the tooltip and enables the action. run passes a null event
 * to runWithEvent, which never reads the event.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class DiagrammerInteractionAction extends Action  {

	public static final String ID = "diagrammer_action"; //$NON-NLS-1$

	private final IlvManagerViewInteractor m_interactor;
	private final IlvDiagrammer m_diagrammer;

	public DiagrammerInteractionAction(IlvManagerViewInteractor interactor, IlvDiagrammer diagrammer, String iconPath,
			String tooltipText) {
		super();
		m_interactor = interactor;
		m_diagrammer = diagrammer;
		setStyle(AS_CHECK_BOX);
		ImageIcon icon = null;
		// Paths under "common/" are loaded as shared icons; any other path is resolved against the
		// "com.talnoro.ghTester" bundle.
		if (iconPath.startsWith("common/")) {
			icon = GeneralGUIUtils.getIcon(iconPath);
		} else {
			icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", iconPath);
		}
		// If the icon cannot be loaded, the action simply has no image.
		if (icon != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		}
		setToolTipText(tooltipText);
		setEnabled(true);
	}

	@Override
    public void run() {
    	runWithEvent( null );
    }

	@Override
	public void runWithEvent( ActionEvent  evt) {
		// The identity check skips setInteractor when this interactor is already installed, so
		// running the action again leaves the view untouched.
		if(m_diagrammer.getView().getInteractor() != m_interactor) {
			m_diagrammer.getView().setInteractor(m_interactor);
		}
	}
}

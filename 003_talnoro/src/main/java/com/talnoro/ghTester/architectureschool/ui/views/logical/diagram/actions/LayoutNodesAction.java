/*
 * A push-button action that asks a diagrammer to lay out all of its nodes. The constructor sets
 * the localised tooltip and an icon from the "com.talnoro.ghTester" bundle. run passes a null
 * event to runWithEvent, which ignores it.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class LayoutNodesAction extends Action {

	private final IlvDiagrammer m_diagrammer;

	public LayoutNodesAction(final IlvDiagrammer diagrammer) {
		super();
		m_diagrammer = diagrammer;
		setStyle(AS_PUSH_BUTTON);
		setToolTipText(GHMessages.LayoutNodesAction_layoutAllNodes);
		final ImageIcon icon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "16x16_layout_all_items.png");
		// If the icon lookup returns null, the button is created without an image rather than
		// failing.
		if(icon != null) {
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
		m_diagrammer.layoutAllNodes();
	}
}

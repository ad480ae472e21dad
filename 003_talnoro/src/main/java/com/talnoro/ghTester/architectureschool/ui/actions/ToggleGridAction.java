/*
 * Check-box style action that flips the grid visibility of the diagrammer given at construction.
 * Both entry points end in the same toggle, and the event argument is never read.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.diagrammer.IlvDiagrammer;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ToggleGridAction extends Action {

	private final IlvDiagrammer m_diagrammer;

	public ToggleGridAction( final IlvDiagrammer diagrammer ) {
		m_diagrammer = diagrammer;

		// check box style
		setStyle(AS_CHECK_BOX);
		setToolTipText(GHMessages.ToggleGridAction_grid);

		// Icons --------------------------------------------------------------
		ImageIcon imageIcon = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "16x16_grid.png");
		// The icon is optional: when the lookup returns null the action keeps no image and still
		// shows its tooltip.
		if (imageIcon != null) {
			this.setImageDescriptor(ImageDescriptor.createFromImage(imageIcon.getImage()));
		}
		setEnabled(true);
	}
		
	@Override
	public void run() {
		// Delegates with a null event, which is safe because runWithEvent ignores its argument.
		runWithEvent(null);		
	}
	
    @Override
	public void runWithEvent( ActionEvent e ) {
    	m_diagrammer.setGridVisible(!m_diagrammer.isGridVisible());
    };
}

/*
 * A push-button action that rebuilds one application model item, fixed by the ID given at
 * construction, in the workspace's project, and then requests that item's schema from the schema
 * provider. If either step throws ApplicationModelException, a dialog showing the exception
 * message appears over the window's frame.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RebuildItemAction extends Action {

	public static final String ICON_PATH = "com/talnoro/ghTester/images/rebuild.gif";

	private final GHTesterWorkspace m_testerWorkspace;
	private final IWorkbenchWindow m_window;
	private final String m_applicationItemID;

	public RebuildItemAction(GHTesterWorkspace workspace, IWorkbenchWindow window, String itemID) {
		m_testerWorkspace = workspace;
		m_window = window;
		m_applicationItemID = itemID;

		setText( GHMessages.RebuildItemAction_rebuild);
		setId("rebuildID");
		// push button style
		setStyle(AS_PUSH_BUTTON);
		setEnabled(true);

		// The icon is optional; when it cannot be loaded, the action has no image.
		ImageIcon image = GeneralGUIUtils.getIcon(ICON_PATH);
		if (image != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(image.getImage()));
		}
	}

	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent in_event) {
		try {
			// The project is looked up when the action runs, not when it is built; the schema is
			// requested only after a rebuild that did not throw.
			m_testerWorkspace.getProject().getApplicationModel().rebuildItem(m_applicationItemID);
			m_testerWorkspace.getProject().getSchemaProvider().getSchema(m_applicationItemID);
		} catch (ApplicationModelException ex) {
			// A yes/no confirm dialog is used only for display; its return value is ignored, so
			// either button simply closes it.
			JOptionPane.showConfirmDialog(m_window.getFrame(), MessageFormat.format( GHMessages.RebuildItemAction_theFollowingError, ex.getMessage()), GHMessages.RebuildItemAction_rebuildErr,
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, GeneralGUIUtils.getIcon(ICON_PATH));
		}
	}

}

/*
 * Combines a push button with a dropdown: clicking the button runs a ShowEnvironments action,
 * while the attached WorkspaceEnvironmentMenuCreator supplies the dropdown entries and fills menus
 * through fillMenu. The tooltip text is built once, when the class loads, by formatting a message
 * with the display form of the control+E shortcut. The button and the inner ShowEnvironments are
 * each given the workspace and window passed to the constructor.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.MenuManager;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

public class WorkspaceEnvironmentManagerActions extends Action {

	public static final String ID      = "ghtester_show_environment";
	public static final String LABEL   = GHMessages.WorkspaceEnvironmentManagerActions_showEnv;
	/**
	 * Static and computed during class initialisation, which is why getKeystroke is a static
	 * method rather than an instance one.
	 */
	public static final String DESCRIPTION = MessageFormat.format(GHMessages.WorkspaceEnvironmentManagerActions_showAvailable, KeyUtils.getAcceleratorString(getKeystroke()));

	private final ShowEnvironments m_environmentManagerAction;
	private final WorkspaceEnvironmentMenuCreator m_environmentMenuCreator;

	public WorkspaceEnvironmentManagerActions( final GHTesterWorkspace workspace, final IWorkbenchWindow window) {

		setId(ID);
		// The label is used as the description here; the shortcut-bearing DESCRIPTION becomes the
		// tooltip instead.
		setDescription(LABEL);
		setImageDescriptor(ImageDescriptor.createFromImage( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_view.png").getImage()));
		setToolTipText(DESCRIPTION);
		setEnabled(true);
		setStyle(AS_PUSH_BUTTON);
		m_environmentMenuCreator = new WorkspaceEnvironmentMenuCreator( workspace, window);
		setMenuCreator(m_environmentMenuCreator);
		setAccelerator( getKeystroke());
		setGuideAccessibleName("showenvironments");
		// Created last, but the button runs only after construction completes, so the field is set
		// before runWithEvent can read it.
		m_environmentManagerAction = new ShowEnvironments( workspace, window);
	}

	/**
	 * Builds a new KeyStroke for E with the portable control modifier; it is shared by the static
	 * DESCRIPTION and the accelerator.
	 */
	private static KeyStroke getKeystroke() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyUtils.getPortableControlDownMask());
	}

	@Override
	public void run() {
		this.runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		m_environmentManagerAction.runWithEvent(event);
	}

	public void fillMenu(final MenuManager menu) {
		m_environmentMenuCreator.fillMenu(menu);
	}

}

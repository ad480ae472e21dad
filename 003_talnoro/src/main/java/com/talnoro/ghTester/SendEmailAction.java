/*
 * A push-button workbench action whose constructor sets its id, label, tooltip and mail icon. When
 * run, it opens an EmailActionPanel built from the active workbench window's frame, the
 * workspace's project and the active page's input. Both run entry points lead to the same code.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.EmailActionPanel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.utils.GeneralUtils;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a dialog for sending project resources via email.
 *
 */
public class SendEmailAction extends Action {
	private static final String LABEL = "Email...";

	private static final String ID = "com.talnoro.sendEmailAction";

	/**
	 * Read each time the action runs, so the panel gets the workspace's project as it is at that
	 * moment.
	 */
	private final GHTesterWorkspace workspace;

	/**
	 * Initialise a new instance of SendEmailAction.
	 *
	 * @param workspace
	 */
	public SendEmailAction(final GHTesterWorkspace workspace) {
		super();

		this.workspace = workspace;

		setId(ID);

		setText(LABEL);
		setDescription(LABEL);
		setToolTipText("Send resources via email");
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralUtils.getIcon("com/talnoro/ghTester/images/mail.png").getImage()));
		setStyle(AS_PUSH_BUTTON);
		setEnabled(true);
	}

	@Override
	public void run() {
		// Passes a null event; runWithEvent never reads its argument, so both entry points behave
		// the same.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent e) {
		try {
			// The frame and page input are looked up on every run, so the panel is tied to
			// whichever window is active when the action fires.
			new EmailActionPanel(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(),
					workspace.getProject(),
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getInput())
					.setVisible(true);
		} catch (final HeadlessException ex) {
			// Headless and I/O failures are logged at SEVERE under the GHTesterActionBarAdvisor
			// logger name, and no panel is shown.
			Logger.getLogger(GHTesterActionBarAdvisor.class.getName()).log(Level.SEVERE, null, ex);
		} catch (final IOException ex) {
			Logger.getLogger(GHTesterActionBarAdvisor.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}

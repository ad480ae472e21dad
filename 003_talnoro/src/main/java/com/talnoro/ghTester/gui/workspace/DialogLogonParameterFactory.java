/*
 * Supplies project logon parameters by showing one ProjectLogonDialog, created at construction and
 * reused for every createParameters call until dispose releases it.
 */
package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.project.ProjectLogonDialog;
import com.talnoro.ghTester.project.core.LogonParameterFactory;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;

import java.awt.Window;

public class DialogLogonParameterFactory implements LogonParameterFactory {

	private final ProjectLogonDialog m_dialog;

	public DialogLogonParameterFactory(Window window, String message, boolean allowAdminLogon) {
		this.m_dialog = new ProjectLogonDialog(window, allowAdminLogon);
		if (message != null) this.m_dialog.setMessage(message);
	}

	public DialogLogonParameterFactory(Window window) {
		// No initial message, and admin logon is allowed.
		this(window, null, true );
	}

	@Override
	public ProjectLogonParameters createParameters(final String prompt) {
		// The prompt replaces any message set by the constructor. A cancelled dialog gives null;
		// otherwise the dialog's logon parameters are returned.
		this.m_dialog.setMessage(prompt);
		this.m_dialog.setVisible(true);

		if (this.m_dialog.wasCancelled()) {
			return null;
		}

		return this.m_dialog.getLogonParameters();
	}

	public void dispose() {
		m_dialog.dispose();
	}
}

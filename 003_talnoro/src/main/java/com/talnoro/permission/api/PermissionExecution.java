package com.talnoro.permission.api;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Runs a routine only if the current user may take an action on a permission type; otherwise tells
 * the user so.
 *
 * @param <T> the result of the routine
 */
public class PermissionExecution<T> {

	/**
	 * The work that needs the permission.
	 */
	public interface Routine<T> {
		T run();
	}

	private final PermissionCategory m_category;
	private final String m_permissionTypeId;
	private final Routine<T> m_routine;
	private Component m_parent;
	private String m_message;

	public PermissionExecution(PermissionCategory category, String permissionTypeId, Routine<T> routine) {
		m_category = category;
		m_permissionTypeId = permissionTypeId;
		m_routine = routine;
	}

	/**
	 * Sets the parent and text of the dialog shown when the action is refused. Without it a
	 * refusal shows nothing.
	 */
	public void setErrorDialogConfiguration(Component parent, String message) {
		m_parent = parent;
		m_message = message;
	}

	/**
	 * @return the routine's result, or null if the action was refused
	 */
	public T execute() {
		if (CurrentUser.getInstance().get().isPermitted(null, m_category, m_permissionTypeId)) {
			return m_routine.run();
		}
		if (m_message != null) {
			JOptionPane.showMessageDialog(m_parent, m_message, null, JOptionPane.WARNING_MESSAGE);
		}
		return null;
	}
}

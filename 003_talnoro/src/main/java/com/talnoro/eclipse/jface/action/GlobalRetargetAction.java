package com.talnoro.eclipse.jface.action;

/**
 * A retarget action that runs its default handler where the active part sets none of its own.
 */
public class GlobalRetargetAction extends RetargetAction {

	private IAction m_defaultHandler;

	public GlobalRetargetAction(final String actionId, final String text) {
		super(actionId, text);
	}

	public void setDefaultActionHandler(final IAction handler) {
		final IAction previousDefault = m_defaultHandler;
		m_defaultHandler = handler;
		if (super.getActionHandler() == null || super.getActionHandler() == previousDefault) {
			setActionHandler(null);
		}
	}

	@Override
	protected void setActionHandler(final IAction handler) {
		super.setActionHandler(handler == null ? m_defaultHandler : handler);
	}
}

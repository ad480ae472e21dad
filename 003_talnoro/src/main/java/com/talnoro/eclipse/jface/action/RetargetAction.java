package com.talnoro.eclipse.jface.action;

import com.talnoro.eclipse.ui.IPartListener;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eclipse.ui.IWorkbenchPartReference;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;

import java.awt.event.ActionEvent;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * A window's action (copy, paste, run, ...) that runs the handler which the active part set for
 * its ID through its action bars; with no handler it is disabled. Added to a page as a part
 * listener, it follows the active part.
 */
public class RetargetAction extends Action implements IPartListener {

	private IAction m_handler;
	private IWorkbenchPart m_handlerPart;
	private final IPropertyChangeListener m_handlerListener = e -> {
		if (IAction.ENABLED.equals(e.getProperty()) || IAction.CHECKED.equals(e.getProperty())) {
			X_updateState();
		}
	};

	public RetargetAction(final String actionId, final String text) {
		super(text);
		setId(actionId);
		setEnabled(false);
	}

	/** @return the handler of the active part, or null */
	public IAction getActionHandler() {
		return m_handler;
	}

	/** Sets the handler that the action runs, and takes its enabled state. */
	protected void setActionHandler(final IAction handler) {
		if (m_handler != null) {
			m_handler.removePropertyChangeListener(m_handlerListener);
		}
		m_handler = handler;
		if (handler != null) {
			handler.addPropertyChangeListener(m_handlerListener);
		}
		X_updateState();
	}

	private void X_updateState() {
		setEnabled(m_handler != null && m_handler.isEnabled());
		if (m_handler != null && getStyle() == AS_CHECK_BOX) {
			setChecked(m_handler.isChecked());
		}
	}

	@Override
	public void run() {
		if (m_handler != null) {
			m_handler.run();
		}
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		if (m_handler != null) {
			m_handler.runWithEvent(event);
		}
	}

	@Override
	public void partActivated(final IWorkbenchPartReference partRef) {
		final IWorkbenchPart part = partRef.getPart();
		final IWorkbenchPartSite site = part.getViewSite();
		m_handlerPart = part;
		setActionHandler(site == null ? null : site.getActionBars().getGlobalActionHandler(getId()));
	}

	@Override
	public void partClosed(final IWorkbenchPartReference partRef) {
		if (partRef.getPart() == m_handlerPart) {
			m_handlerPart = null;
			setActionHandler(null);
		}
	}

	@Override
	public void partBroughtToTop(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partHidden(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(final IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(final IWorkbenchPartReference partRef) {
	}

	/** Lets go of the handler. */
	public void dispose() {
		m_handlerPart = null;
		setActionHandler(null);
	}
}

package com.talnoro.find;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * Gives a panel the finder bar: Ctrl+F, pressed anywhere in the owner (a window or a component),
 * shows it at the bottom of the panel; its close button hides it.
 */
public class CloseableFinderPanel {

	private static final String FIND = "com.talnoro.find"; //$NON-NLS-1$

	private final ShowFinderPanelAction m_action;

	public CloseableFinderPanel(final Object owner, final JComponent panel, final SearchSource source) {
		m_action = new ShowFinderPanelAction(panel, source);
		final JComponent keys = owner instanceof RootPaneContainer ? ((RootPaneContainer) owner).getRootPane()
				: owner instanceof JComponent ? (JComponent) owner : panel;
		keys.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F"), FIND); //$NON-NLS-1$
		keys.getActionMap().put(FIND, m_action);
	}

	public ShowFinderPanelAction getAction() {
		return m_action;
	}

	/** Shows the bar, as Ctrl+F does. */
	public void showFinder() {
		m_action.actionPerformed(new ActionEvent(this, 0, FIND));
	}

	public boolean isShowing() {
		return m_action.isShown();
	}

	public void disposeFinder() {
		m_action.dispose();
	}
}

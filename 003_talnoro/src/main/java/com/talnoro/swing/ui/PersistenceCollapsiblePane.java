package com.talnoro.swing.ui;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.event.CollapsiblePaneListener;
import com.jidesoft.pane.event.CollapsiblePaneEvent;

/**
 * Collapsible panes that remember, per title, whether the user left them collapsed: the state is
 * kept in the user's preferences and restored the next time a pane of that title is made.
 */
public final class PersistenceCollapsiblePane {

	private static final Preferences PREFS = Preferences.userNodeForPackage(PersistenceCollapsiblePane.class);

	private PersistenceCollapsiblePane() {
	}

	public static CollapsiblePane createPanel(final JComponent content, final String title) {
		final CollapsiblePane pane = new CollapsiblePane(title);
		pane.getContentPane().setLayout(new BorderLayout());
		pane.getContentPane().add(content, BorderLayout.CENTER);
		final String key = "collapsed." + title; //$NON-NLS-1$
		try {
			pane.setCollapsed(PREFS.getBoolean(key, false));
		} catch (final PropertyVetoException e) {
			// a vetoed state leaves the pane as it is
		}
		pane.addCollapsiblePaneListener(new CollapsiblePaneListener() {
			@Override
			public void paneExpanding(final CollapsiblePaneEvent event) {
			}

			@Override
			public void paneCollapsing(final CollapsiblePaneEvent event) {
			}

			@Override
			public void paneExpanded(final CollapsiblePaneEvent event) {
				PREFS.putBoolean(key, false);
			}

			@Override
			public void paneCollapsed(final CollapsiblePaneEvent event) {
				PREFS.putBoolean(key, true);
			}
		});
		return pane;
	}
}

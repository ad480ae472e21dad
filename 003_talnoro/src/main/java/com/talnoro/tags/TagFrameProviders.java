package com.talnoro.tags;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.gui.TagDataStorePanel;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/** Makes the tag window of a store, owned by the parent's window and built when first shown. */
public final class TagFrameProviders {

	private TagFrameProviders() {
	}

	public static TagFrameProvider create(final Component parent, final TagDataStore store) {
		return new TagFrameProvider() {
			private JDialog m_dialog;
			private TagDataStorePanel m_panel;

			@Override
			public void showFrame(final boolean toFront) {
				if (!toFront && !WorkspacePreferences.getInstance().getPreference("Workspace.showTagDataWithEditor", false)) { //$NON-NLS-1$
					return;
				}
				if (m_dialog == null) {
					m_dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), "Tags"); //$NON-NLS-1$
					m_dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
					m_panel = new TagDataStorePanel(store);
					m_dialog.add(m_panel);
					m_dialog.setSize(600, 400);
					m_dialog.setLocationRelativeTo(parent);
				} else {
					m_panel.refresh();
				}
				m_dialog.setVisible(true);
				if (toFront) {
					m_dialog.toFront();
				}
			}

			@Override
			public void dispose() {
				if (m_dialog != null) {
					m_dialog.dispose();
					m_dialog = null;
				}
			}
		};
	}

	/** As create(parent, store); the user's profile (window placement) is not used by this window. */
	public static TagFrameProvider create(final Component parent, final TagDataStore store, final Object userProfile) {
		return create(parent, store);
	}
}

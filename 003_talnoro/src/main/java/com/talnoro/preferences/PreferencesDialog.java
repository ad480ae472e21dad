/*
 * Each page's change listener adds that page to a set of pages to apply and enables Apply.
 * Applying runs applyChanges on each page in that set while a temporary workspace listener
 * records, for each preference name, the value before its first change and its latest value. Once
 * the modal dialog returns, the caller reads wasCancelled and getRestartContributors, which drops
 * any preference whose value ended up where it began.
 */
package com.talnoro.preferences;

import com.talnoro.preferences.api.IPreferencesEditor;
import com.talnoro.preferences.api.RestartContributor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * The modal preferences dialog: the pages listed on the left, the chosen page on the right. OK
 * and Apply apply the pages the user changed and save the workspace preferences; each value that
 * applying changes is recorded, and the caller offers a restart for them. Cancel applies
 * nothing.
 */
public class PreferencesDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final List<IPreferencesEditor> m_editors;
	/**
	 * A set, so a page the user changes many times is applied once, in the order its first change
	 * came.
	 */
	private final Set<IPreferencesEditor> m_changed = new LinkedHashSet<IPreferencesEditor>();
	/**
	 * Keyed by preference name, so several applies in one session merge into one entry holding the
	 * first old value and the latest new value.
	 */
	private final Map<String, Change> m_changes = new LinkedHashMap<String, Change>();
	private final JButton m_apply = new JButton("Apply"); //$NON-NLS-1$
	/**
	 * Stays true if the window is closed or Cancel is pressed without an earlier OK or Apply.
	 */
	private boolean m_cancelled = true;

	public PreferencesDialog(final Frame owner, final Collection<IPreferencesEditor> editors) {
		super(owner, true);
		setTitle("Preferences"); //$NON-NLS-1$
		// The list's indices are the card names, so this order must match the order the cards are
		// added.
		m_editors = new ArrayList<IPreferencesEditor>(editors);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		build();
	}

	private void build() {
		final CardLayout cards = new CardLayout();
		final JPanel pages = new JPanel(cards);
		final DefaultListModel<IPreferencesEditor> model = new DefaultListModel<IPreferencesEditor>();
		for (int i = 0; i < m_editors.size(); i++) {
			final IPreferencesEditor editor = m_editors.get(i);
			model.addElement(editor);
			pages.add(editor.getComponent(), Integer.toString(i));
			// The listener stays on the page for the dialog's lifetime, so any later change marks
			// the page again.
			editor.addPreferencesChangeListener(source -> {
				m_changed.add(source);
				m_apply.setEnabled(true);
			});
		}
		final JList<IPreferencesEditor> list = new JList<IPreferencesEditor>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> l, final Object value, final int index, final boolean selected, final boolean focus) {
				// Passes the page's description as the value, so the default label shows that text
				// rather than the page's toString.
				final JLabel label = (JLabel) super.getListCellRendererComponent(l, ((IPreferencesEditor) value).getDescription(), index, selected, focus);
				label.setIcon(((IPreferencesEditor) value).getIcon());
				return label;
			}
		});
		list.addListSelectionListener(e -> {
			// The index is -1 while nothing is selected, and there is no card of that name.
			if (list.getSelectedIndex() >= 0) {
				cards.show(pages, Integer.toString(list.getSelectedIndex()));
			}
		});
		if (!m_editors.isEmpty()) {
			list.setSelectedIndex(0);
		}

		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")); //$NON-NLS-1$
		final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
		// The flag is set only after apply returns, so if a page throws while applying, the dialog
		// stays open and the flag is unchanged.
		ok.addActionListener(e -> {
			apply();
			m_cancelled = false;
			dispose();
		});
		// Apply stays disabled until some page reports a change, and apply disables it again.
		m_apply.setEnabled(false);
		m_apply.addActionListener(e -> {
			apply();
			m_cancelled = false;
		});
		cancel.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(m_apply);
		buttons.add(cancel);

		final JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		content.add(new JScrollPane(list), BorderLayout.WEST);
		content.add(pages, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
	}

	/** Applies the changed pages, recording each value they change, then saves. */
	void apply() {
		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();
		// Loops over a copy, so a page that reports a change while applying does not disturb the
		// loop.
		for (final IPreferencesEditor editor : new ArrayList<IPreferencesEditor>(m_changed)) {
			final WorkspacePreferencesListener recorder = event -> {
				// WorkspacePreferences sends an event on every set, even when the value is the
				// same, so such events are skipped here.
				if (!Objects.equals(event.getOldValue(), event.getNewValue())) {
					final Change earlier = m_changes.get(event.getPreferenceName());
					// Keeps the earliest old value: if A is set to B on one apply and then to C on
					// the next, the entry reads A to C.
					final String original = earlier == null ? event.getOldValue() : earlier.m_oldValue;
					m_changes.put(event.getPreferenceName(), new Change(editor.getDescription(), event.getPreferenceName(), original, event.getNewValue()));
				}
			};
			// The recorder listens only during this page's applyChanges and is removed in finally,
			// even if it throws, so each value is credited to the page that set it.
			prefs.addWorkspacePreferencesListener(recorder);
			try {
				editor.applyChanges();
			} finally {
				prefs.removeWorkspacePreferencesListener(recorder);
			}
		}
		// Reached only if every page applied without throwing; otherwise the pages stay marked and
		// nothing is saved.
		m_changed.clear();
		m_apply.setEnabled(false);
		prefs.save();
	}

	/** @return true unless OK or Apply was pressed */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	/** @return whether applying changed any value: the workbench reads some of them only when it starts */
	public boolean restartRequired() {
		return !getRestartContributors().isEmpty();
	}

	/** @return the values that applying changed, one a preference */
	public List<? extends RestartContributor> getRestartContributors() {
		final List<Change> result = new ArrayList<Change>();
		for (final Change change : m_changes.values()) {
			// Drops values set back to their original: A to B, then back to A, leaves no entry.
			if (!Objects.equals(change.m_oldValue, change.m_newValue)) {
				result.add(change);
			}
		}
		return result;
	}

	/**
	 * The old value is kept only for the comparison above; RestartContributor has no getter for
	 * it.
	 */
	private static final class Change implements RestartContributor {
		private final String m_tabName;
		private final String m_preferenceName;
		private final String m_oldValue;
		private final String m_newValue;

		Change(final String tabName, final String preferenceName, final String oldValue, final String newValue) {
			m_tabName = tabName;
			m_preferenceName = preferenceName;
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		@Override
		public String getTabName() {
			return m_tabName;
		}

		@Override
		public String getPreferenceName() {
			return m_preferenceName;
		}

		@Override
		public String getNewValue() {
			return m_newValue;
		}
	}
}

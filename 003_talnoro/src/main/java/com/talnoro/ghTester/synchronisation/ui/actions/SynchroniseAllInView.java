/*
 * Defines an action that checks the model's sync sources for changes, and holds the
 * source-selection logic that UpdateAllInView reuses. performUiUpdate decides which sources to
 * process: a lone source is used directly, and any other count opens a dialog that lists every
 * source with a checkbox. The checkboxes start from choices saved under the "syncOptions" key of
 * the workbench persistence manager, and pressing OK saves them back. The ticked sources then go
 * to SyncUIUtils.update along with the update flag. EnableStateListener keeps an action enabled
 * only while the model has at least one source.
 */
package com.talnoro.ghTester.synchronisation.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.application.IWorkbenchPersistanceManager;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncModelListener;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.ghTester.synchronisation.ui.SyncUIUtils;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class SynchroniseAllInView extends Action {

	public static final String ID = "sync.ui.actions.sync"; //$NON-NLS-1$

	public static final String LABEL = GHMessages.SynchroniseAllInView_checkSynchronisation;

	public static final String PATH = "common/16x16_check_synchronization.png"; //$NON-NLS-1$

	public static final String DESCRIPTION = ""; //$NON-NLS-1$

	private final SyncModel m_model;

	private final IWorkbenchWindow m_window;

	private final JTreeTable m_treeTable;

	private final SyncTarget m_syncTarget;

	private final Project m_project;

	public SynchroniseAllInView(final SyncModel model, final SyncTarget syncTarget, final IWorkbenchWindow window, final JTreeTable treeTable, Project project) {
		this.m_model = model;
		this.m_syncTarget = syncTarget;
		this.m_window = window;
		this.m_treeTable = treeTable;
		this.m_project = project;

		setId(ID);
		setText(LABEL);
		setToolTipText(LABEL);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
		setDescription(DESCRIPTION);
		// Sets the enabled state before any model event arrives; after that, the listener
		// registered below recomputes it whenever sources or items change.
		setEnabled(model.getAllSources().size() > 0);
		setGuideAccessibleName("checksync"); //$NON-NLS-1$

		model.addModelListener(new EnableStateListener(this));
	}

	public int getStyle() {
		return 1;
	}

	@Override
	public void run() {
		// Delegates with a null event, which runWithEvent never reads.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		// Passes false as the update flag, whereas UpdateAllInView passes true; the dialog title
		// and message differ to match.
		performUiUpdate(this.m_model, this.m_syncTarget, this.m_window, this.m_treeTable, false, this.m_project,
				GHMessages.SynchroniseAllInView_checkSynchronisation2,
				GHMessages.SynchroniseAllInView_sourcesCheckedForChanges);
	}

	/**
	 * Shared by both actions, so the dialog, the saved choices and the empty-selection handling
	 * behave the same for a check and for an update.
	 */
	public static void performUiUpdate(SyncModel model, SyncTarget syncTarget,
			IWorkbenchWindow window, JTreeTable treeTable, boolean update, Project project, String updateTitle, String updateMessage) {
		final List<SyncSource> allSources = model.getAllSources();

		SyncSource[] sourceArray = null;

		// Only a count of exactly one skips the dialog. Any other count goes through the prompt,
		// so with zero sources an empty table is shown, and OK then returns an empty array.
		switch (allSources.size()) {
		case 1:
			sourceArray = new SyncSource[] { allSources.get(0) };
			break;

		default:
			sourceArray = X_promptForChoice(allSources, project, window, updateTitle, updateMessage);

			break;
		}

		// A null array means the dialog was cancelled, and an empty one means nothing was ticked;
		// in both cases SyncUIUtils.update is not called.
		if (sourceArray != null && sourceArray.length != 0) {
			SyncUIUtils.update(model, sourceArray, syncTarget, window, treeTable, update);
		}
	}

	/**
	 * Returns the ticked sources in list order, or null when the dialog is closed with anything
	 * other than OK.
	 */
	private static SyncSource[] X_promptForChoice(final List<SyncSource> allSources, Project project, final IWorkbenchWindow window, String updateTitle, String updateMessage) {
		// Building the table model reads the saved checkbox states, so each row starts as the user
		// last left it.
		final SyncSourceTableModel model = new SyncSourceTableModel(window.getWorkbench().getPersistanceManager(), allSources);

		final JPanel panel = new JPanel(new BorderLayout());
		final JLabel label = new JLabel(updateMessage);
		label.setBorder(BorderFactory.createEmptyBorder(3, 3, 5, 3));

		final JTable table = new JTable(model);
		final TableColumn enabledCol = table.getColumnModel().getColumn(0);
		// sizeWidthToFit measures the header renderer, which a TableColumn lacks by default, so
		// the header's default renderer is assigned first; the zero minimum width lets the
		// checkbox column shrink to that measured width.
		enabledCol.setHeaderRenderer(table.getTableHeader().getDefaultRenderer());
		enabledCol.sizeWidthToFit();
		enabledCol.setMinWidth(0);
		// Column 1 holds SyncSource objects; this renderer shows the matching application item's
		// name and type icon instead.
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				ImageIcon displayIcon = null;
				if(value instanceof SyncSource) {
					String id = ((SyncSource)value).getID();
					// If the project has no item with this ID, the value stays the SyncSource
					// itself and is rendered as its string form with no icon set here.
					IApplicationItem item = project.getApplicationModel().getItem(id);
					if(item != null) {
						value = item.getName();
						
						String iconForType = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
						displayIcon = GeneralGUIUtils.getIcon(iconForType);
					}
				}
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(displayIcon != null) {
					// The icon is applied after the superclass call, which has already set the
					// text, colours and border for this cell.
					setIcon(displayIcon);
				}
				return this;
			}
		});

		// Caps the scroll pane's height at five rows so a long source list scrolls rather than
		// stretching the dialog.
		GeneralGUIUtils.setVisibleRowCount(table, 5);

		panel.add(label, BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		// The dialog is modal, so this call blocks until OK or Cancel is chosen.
		final int result = JOptionPane.showConfirmDialog(window.getFrame(), panel, updateTitle,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION) {

			// Reading the enabled sources also saves the checkbox states, so choices are persisted
			// only when OK is pressed.
			final List<SyncSource> eSources = model.getEnabledSources();

			final SyncSource[] sourceArray = new SyncSource[eSources.size()];
			eSources.toArray(sourceArray);

			return sourceArray;
		}

		return null;
	}

	/**
	 * Recomputes the enabled state on each of the six model events, whether a source or an item
	 * changed; UpdateAllInView registers one too.
	 */
	public static final class EnableStateListener implements SyncModelListener {
		private final Action m_action;

		public EnableStateListener(final Action action) {
			this.m_action = action;
		}

		@Override
		public void syncTargetItemUpdated(final SyncModel model, final SyncSource source,
				final SyncSourceItem object) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}

		@Override
		public void syncTargetItemRemoved(final SyncModel model, final SyncSource source,
				final SyncSourceItem object) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}

		@Override
		public void syncTargetItemAdded(final SyncModel model, final SyncSource source,
				final SyncSourceItem object) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}

		@Override
		public void sourceUpdated(final SyncModel model, final SyncSource source) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}

		@Override
		public void sourceRemoved(final SyncModel model, final SyncSource source) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}

		@Override
		public void sourceAdded(final SyncModel model, final SyncSource source) {
			this.m_action.setEnabled(model.getAllSources().size() > 0);
		}
	}

	/**
	 * Backs the dialog table with two columns: an editable Boolean checkbox in column 0 and the
	 * read-only SyncSource in column 1.
	 */
	private static class SyncSourceTableModel extends AbstractTableModel {
		private final List<EnabledSource> m_enabledSources;
		private final IWorkbenchPersistanceManager m_manager;

		public SyncSourceTableModel(final IWorkbenchPersistanceManager manager, final List<SyncSource> allSources) {
			this.m_enabledSources = new ArrayList<>();
			m_manager = manager;

			// A source with no saved entry keeps EnabledSource's default of enabled. For example,
			// if the saved line is "A@@@false" and the sources are A and B, A starts unticked and
			// B ticked.
			final Map<String, Boolean> syncSourceIds = loadPreferences();

			for (final SyncSource syncSource : allSources) {
				final EnabledSource e = new EnabledSource(syncSource);

				if (syncSourceIds.containsKey(syncSource.getID())) {
					e.setEnabled(syncSourceIds.get(syncSource.getID()));
				}

				this.m_enabledSources.add(e);
			}
		}

		/**
		 * Each stored line holds one source ID and its flag joined by "@@@". If the data is absent
		 * or an IOException occurs, the map holds whatever was read so far, possibly nothing, and
		 * unmatched sources default to enabled.
		 */
		private Map<String, Boolean> loadPreferences() {
			final Map<String, Boolean> syncSourceIds = new HashMap<>();
			try {
				if (m_manager.dataExists("syncOptions")) { //$NON-NLS-1$
					try (BufferedReader reader = new BufferedReader(
							new InputStreamReader(m_manager.getInputStream("syncOptions")))) { //$NON-NLS-1$
						String entry;
						while ((entry = reader.readLine()) != null) {
							final String[] split = entry.split("@@@"); //$NON-NLS-1$
							// Boolean.valueOf gives true only for "true", ignoring case; any other
							// text reads as false.
							syncSourceIds.put(split[0], Boolean.valueOf(split[1]));
						}
					}
				}
			} catch (final IOException e) {
				// Do nothing and move on.
			}
			return syncSourceIds;
		}

		/**
		 * Walks the rows in order, collecting the ticked sources and recording every row's flag,
		 * then writes those flags out. Continuing the example, ticking only B returns [B] and
		 * saves A=false, B=true.
		 */
		public List<SyncSource> getEnabledSources() {
			final Map<String, Boolean> syncSourceIds = new HashMap<>();
			final List<SyncSource> eSources = new ArrayList<>();

			for (final EnabledSource eSource : this.m_enabledSources) {
				// Holds only the sources listed now, so the written data covers exactly the
				// current rows.
				syncSourceIds.put(eSource.getSource().getID(), eSource.isEnabled());

				if (eSource.isEnabled()) {
					eSources.add(eSource.getSource());
				}
			}

			X_savePreferences(syncSourceIds);

			return eSources;
		}

		private void X_savePreferences(final Map<String, Boolean> syncSourceIds) {
			OutputStream outputStream = null;
			PrintWriter writer = null;

			try {
				outputStream = m_manager.getOutputStream("syncOptions"); //$NON-NLS-1$
				writer = new PrintWriter(outputStream);

				for (final Map.Entry<String, Boolean> entry : syncSourceIds.entrySet()) {
					writer.println(entry.getKey() + "@@@" + entry.getValue().toString()); //$NON-NLS-1$
				}
			} catch (final IOException e) {
				// Ignore; the preferences are simply not saved.
			} finally {
				// Closing the writer flushes its buffered lines to the stream.
				StreamUtils.closeQuietly(writer);
				StreamUtils.closeQuietly(outputStream);
			}
		}

		@Override
		public int getRowCount() {
			return this.m_enabledSources.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			Object value = null;

			switch (columnIndex) {
			case 0:
				// Returns a Boolean to match getColumnClass, which makes JTable draw and edit this
				// column as a checkbox.
				value = Boolean.valueOf(this.m_enabledSources.get(rowIndex).isEnabled());
				break;

			case 1:
				value = this.m_enabledSources.get(rowIndex).getSource();
				break;
			}

			return value;
		}

		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex) {
			// Only the checkbox column is editable; the source column falls back to
			// AbstractTableModel, which reports every cell as read-only.
			if (columnIndex == 0) {
				return true;
			}

			return super.isCellEditable(rowIndex, columnIndex);
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Boolean.class;

			case 1:
				return SyncSource.class;
			}

			return super.getColumnClass(columnIndex);
		}

		@Override
		public String getColumnName(final int column) {
			switch (column) {
			case 0:
				return GHMessages.SynchroniseAllInView_enabled;

			case 1:
				return GHMessages.SynchroniseAllInView_source;
			}

			return super.getColumnName(column);
		}

		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
			if (columnIndex == 0) {
				// Reached only for column 0, where the checkbox editor supplies a Boolean. The
				// change notice repaints the cell, and the new flag is read later by
				// getEnabledSources.
				this.m_enabledSources.get(rowIndex).setEnabled(((Boolean) aValue).booleanValue());
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}

	/**
	 * Simply a wrapper for a SyncSource to add information on whether it is
	 * enabled or not.
	 */
	private static class EnabledSource {
		private final SyncSource m_source;

		/**
		 * Starts true and is overwritten by a saved choice or a checkbox edit.
		 */
		private boolean m_enabled;

		public EnabledSource(final SyncSource source) {
			this.m_source = source;

			// Default to enabled.
			this.m_enabled = true;
		}

		public boolean isEnabled() {
			return this.m_enabled;
		}

		public void setEnabled(final boolean enabled) {
			this.m_enabled = enabled;
		}

		public SyncSource getSource() {
			return this.m_source;
		}
	}
}

/*
 * A wizard page listing the project's environments in a table, with a row header whose check state
 * marks which ones to include in the export. The chosen environment ids live in the wizard context
 * set from ExportContextUtils, and clicks on the row header or the space key flip membership in
 * that set directly. Every table cell holds the whole Environment, and a renderer on each column
 * maps it to the name, the size() value or the number of bindings. The page is built in
 * initialiseFromWizardContext, because it needs the project from the context.
 */
package com.talnoro.ghTester.gui.wizards.exportresources;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.table.RowHeader;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class EnvironmentSelectionPanel extends WizardPanel {

	private EnvironmentSelector environmentSelector;

	@Override
	public void initialiseFromWizardContext(final WizardContext context) {
		final Project project = ExportContextUtils.getProject(context);
		this.environmentSelector = new EnvironmentSelector(project);

		setLayout(new BorderLayout());
		add(environmentSelector.getEditor(), BorderLayout.CENTER);
		add(createBannerPanel(), BorderLayout.NORTH);

		// Deferred so that the table is selected and focused after the page has been laid out and
		// added to the window.
		SwingUtilities.invokeLater(() -> environmentSelector.setInitialSelection());
	}

	public boolean hasNext() {
		return true;
	}

	@Override
	public boolean validateNext(final List<String> list) {
		return true;
	}

	@Override
	public WizardPanel next() {
		return new SummaryPanel();
	}

	private class EnvironmentSelector {

		private final JTable environmentTable;
		private final JScrollPane view;
		private final RowHeader rowHeader;
		/**
		 * Sorted by name with String.compareTo, so the order is case-sensitive. For example,
		 * "Zeta" comes before "alpha". Row indexes in the table, the row header and
		 * toggleSelection all refer to this list.
		 */
		private final List<Environment> data;

		EnvironmentSelector(final Project project) {

			final Stream<Environment> environments = project.getEnvironmentRegistry().getEnvironmentIDs().stream()
					.map(id -> project.getEnvironmentRegistry().getEnvironment(id));
			data = Collections.unmodifiableList(
					environments.sorted((o1, o2) -> o1.getName().compareTo(o2.getName())).collect(Collectors.toList()));
			this.environmentTable = new JTable(
					new DefaultTableModel(new String[] { GHMessages.EnvironmentSelectionPanel_environmentHeaderLabel,
							GHMessages.EnvironmentSelectionPanel_overriddenPropertiesHeaderLabel,
							GHMessages.EnvironmentSelectionPanel_bindingsHeaderLabel }, data.size()) {

						@Override
						public Object getValueAt(final int row, final int column) {
							// Each cell returns the whole Environment for its row regardless of
							// column. The per-column renderers then pick what to show.
							return data.get(row);
						}

						@Override
						public boolean isCellEditable(final int row, final int column) {
							return false;
						}
					});

			this.view = new JScrollPane(environmentTable);
			// A row's box is checked when its environment id is in the selected set, which is read
			// fresh from the context on every call.
			this.rowHeader = RowHeader.install(environmentTable, row -> ExportContextUtils
					.getSelectedEnvironments(getWizardContext()).contains(data.get(row).getId()), view,
					new JLabel(GHMessages.EnvironmentSelectionPanel_includeHeaderLabel));

			installRenderers();
			installListeners();
			configureScrolling();
		}

		/**
		 * Selects and focuses the first row whose environment is already selected, or row 0 if
		 * none is. For example, with rows A, B, C and {C} selected, row 2 is chosen. An empty list
		 * selects nothing.
		 */
		void setInitialSelection() {
			if (data.isEmpty()) {
				return;
			}
			final OptionalInt optRow = IntStream.range(0, data.size()).filter(i -> ExportContextUtils
					.getSelectedEnvironments(getWizardContext()).contains(data.get(i).getId())).findFirst();

			final int row = optRow.isPresent() ? optRow.getAsInt() : 0;

			environmentTable.getSelectionModel().setSelectionInterval(row, row);
			environmentTable.requestFocusInWindow();
		}

		private void configureScrolling() {
			// With auto-resize off, the preferred widths set below hold, and a horizontal scroll
			// bar appears if the columns are wider than the viewport.
			environmentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			view.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			view.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			view.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(final ComponentEvent e) {
					// Widths are set once, on the first resize, as 40%, 20% and 20% of the
					// viewport width. A 500 px viewport gives 200, 100 and 100.
					final int totalWidth = view.getViewport().getWidth();
					environmentTable.getColumnModel().getColumn(0).setPreferredWidth((int) (0.4 * totalWidth));
					environmentTable.getColumnModel().getColumn(1).setPreferredWidth((int) (0.2 * totalWidth));
					environmentTable.getColumnModel().getColumn(2).setPreferredWidth((int) (0.2 * totalWidth));
					// The listener removes itself later, not during its own dispatch, so that
					// later resizes keep the user's column widths.
					SwingUtilities.invokeLater(() -> view.removeComponentListener(this));
				}

			});
		}

		private void installRenderers() {
			final TableColumnModel colModel = environmentTable.getColumnModel();
			colModel.getColumn(0).setCellRenderer(new EnvironmentCellRenderer<>(e -> {
				e.getEnvironmentProperties();
				return EnvironmentUtils.getReadableName(e);
			}));
			colModel.getColumn(1).setCellRenderer(new EnvironmentCellRenderer<>(e -> e.size()));
			colModel.getColumn(2).setCellRenderer(new EnvironmentCellRenderer<>(e -> e.getBindings().size()));
		}

		private void installListeners() {
			// A click on the row header flips that row's inclusion and also makes it the table's
			// selected row. A click below the last row gives -1, and toggleSelection ignores it.
			rowHeader.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e) {
					final int row = rowHeader.rowAtPoint(e.getPoint());
					toggleSelection(row);
					if (row >= 0) {
						environmentTable.getSelectionModel().setSelectionInterval(row, row);
						environmentTable.requestFocusInWindow();
					}
				}

			});

			// Bound in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map, so space toggles the
			// selected row whenever focus is inside the table. With no selected row,
			// getSelectedRow gives -1 and nothing changes.
			final InputMap m = environmentTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			environmentTable.getActionMap().put("toggleEnvSelection", new AbstractAction() { //$NON-NLS-1$
				@Override
				public void actionPerformed(final ActionEvent e) {
					toggleSelection(environmentTable.getSelectedRow());
				}

			});
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleEnvSelection"); //$NON-NLS-1$
		}

		private final Component getEditor() {

			return view;
		}

		/**
		 * Mutates the set stored in the context itself, which works because ExportContextUtils
		 * stores a HashSet copy. Set.remove returns false when the id was absent, and the id is
		 * then added. The row header is then told to refresh that row.
		 */
		private final void toggleSelection(final int row) {
			if (row < 0) {
				return;
			}
			final Set<String> selectedEnvironments = ExportContextUtils.getSelectedEnvironments(getWizardContext());
			final String environmentId = data.get(row).getId();
			if (!selectedEnvironments.remove(environmentId)) {
				selectedEnvironments.add(environmentId);
			}
			rowHeader.valuesUpdated(row, row);
		}

	}

	/**
	 * Converts the Environment in a cell through mapper before the default rendering, so one class
	 * serves all three columns.
	 */
	private static class EnvironmentCellRenderer<T> extends DefaultTableCellRenderer {
		private final Function<Environment, T> mapper;

		EnvironmentCellRenderer(final Function<Environment, T> mapper) {
			this.mapper = mapper;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
				final boolean isSelected, final boolean hasFocus, final int row, final int column) {
			return super.getTableCellRendererComponent(table, mapper.apply((Environment) value), isSelected, hasFocus,
					row, column);
		}
	}

	private BannerPanel createBannerPanel() {
		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.EnvironmentSelectionPanel_bannerHeader);
		builder.text(GHMessages.EnvironmentSelectionPanel_bannerText);
		return builder.build();
	}
}

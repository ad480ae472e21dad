/*
 * Shows one row per resource with its response-time setting in a sortable three-column Swing
 * table, and lets the user edit a row by double-clicking it. The constructor wraps the supplied
 * data model in a ResourceTableModel using the static two-column view. It then installs a renderer
 * per column and attaches the double-click editor and a row sorter. Edits go through a single
 * ResponseConfigEditor shown in a modal OK/Cancel dialog, and only OK writes the edited value back
 * into the data model. Callers embed the result through getEditorComponent.
 */
package com.talnoro.ghTester.stub.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.responsetimes.DelayParameter;
import com.talnoro.ghTester.stub.responsetimes.ResponseConfig;
import com.talnoro.ghTester.stub.responsetimes.ResponseTimeType;
import com.talnoro.ghTester.stub.ui.v2.operationtable.DataTableView;
import com.talnoro.ghTester.stub.ui.v2.operationtable.RendererFactory;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceComparatorFactory;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceDataModel;
import com.talnoro.ghTester.stub.ui.v2.operationtable.ResourceTableModel;
import com.talnoro.tags.TagDataStore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * A table view for editing response times.
 */
public class ResponseTimesEditor {
	/**
	 * Shared by every editor instance. It casts the cell value to ResponseTimeType, so it fits
	 * only the type column, and shows the type's description instead of its default string.
	 */
	private static final TableCellRenderer responseTimeTypeRenderer = new DefaultTableCellRenderer() {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			final String strValue = ((ResponseTimeType) value).getDescription();
			return super.getTableCellRendererComponent(table, strValue, isSelected, hasFocus, row, column);
		}
	};

	/**
	 * Summarises a whole ResponseConfig in one cell, choosing the text by delay type. It holds the
	 * project so performance-profile rows can look up the referenced resource by id.
	 */
	private static class ResponseConfigTableCellRenderer extends DefaultTableCellRenderer {
		private final Project project;

		ResponseConfigTableCellRenderer(Project project) {
			this.project = project;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The fallback text stays only when the type matches none of the cases below. NO_DELAY
			// yields an empty cell, and GAUSSIAN and UNIFORM share the same min/max form.
			String strValue = "???";
			final ResponseConfig config = (ResponseConfig) value;
			switch (config.getType()) {
			case NO_DELAY:
				strValue = "";
				break;
			case MINIMUM_DELAY:
				strValue = getMin(config);
				break;
			case GAUSSIAN:
				strValue = getMinMax(config);
				break;
			case UNIFORM:
				strValue = getMinMax(config);
				break;
			case PERFORMANCE_PROFILE:
				strValue = getProfile(config);
				break;
			default:
				break;
			}
			
			return super.getTableCellRendererComponent(table, strValue, isSelected, hasFocus, row, column);
		}

		private String getMinMax(final ResponseConfig config) {
			// Formats the two stored parameter strings as a pair; for example, MIN "100" and MAX
			// "500" give "(100, 500)".
			return MessageFormat.format("({0}, {1})", config.getValue(DelayParameter.MIN), config.getValue(DelayParameter.MAX));
		}

		private String getMin(final ResponseConfig config) {
			return config.getValue(DelayParameter.MIN);
		}

		private String getProfile(final ResponseConfig config) {
			// Resolves the profile's resource id through the project's application model. If no
			// item comes back, the cell shows the deleted-resource message below instead of a
			// name.
			final IApplicationItem item = project.getApplicationModel().getItem(config.getValue(DelayParameter.RESOURCE_ID));
			if (item != null) {
				final String strOffset = config.getValue(DelayParameter.INITIAL_OFFSET);
				if (strOffset == null) {
					// no explicit offset. Profile will begin at current time
					return item.getName();
				} else {
					// The offset is in milliseconds and must parse as a long, otherwise
					// NumberFormatException escapes from the renderer.
					final long offset = Long.parseLong(strOffset);
					// Splits the offset into whole hours and leftover minutes, dropping seconds.
					// For example, 5,400,000 ms gives 5,400,000 / 3,600,000 = 1 hour, then
					// (5,400,000 − 3,600,000) / 60,000 = 30 minutes.
					final long hours = offset / TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
					final long minutes = (offset - (hours * TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS))) / TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
					// Minutes are zero-padded to two digits, so 1 hour 5 minutes passes "05" into
					// the localised pattern along with the item name and hour count.
					return MessageFormat.format(GHMessages.ResponseTimesEditor_resource_name_with_offset_time, item.getName(), hours, String.format("%02d", minutes));
				}
			}
			return GHMessages.ResponseTimesEditor_lt_deleted_gt;
		}
	};
	/**
	 * Supplies the two data columns: the config's type, then the config object itself so the
	 * config renderer can read all its parameters. Any other index is logged as severe and yields
	 * null.
	 */
	private static final DataTableView<ResponseConfig> responseConfigView = new DataTableView<ResponseConfig>() {
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getColumnData(int col, ResponseConfig data) {
			switch (col) {
			case 0:
				return data.getType();
			case 1:
				return data;
			default:
				Logger.getLogger(getClass().getName()).severe(new StringBuilder("Unexpected column: ").append(col).toString());
			}

			return null;
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0: return GHMessages.ResponseTimesEditor_Type;
			case 1: return GHMessages.ResponseTimesEditor_Configuration;
			default:
				Logger.getLogger(getClass().getName()).severe(new StringBuilder("Unexpected column: ").append(col).toString());
			}

			return null;
		}
	};

	private final JComponent tablePanel;
	private final ResponseConfigEditor configEditor;

	public static ResponseTimesEditor create(final ResourceDataModel<ResponseConfig> dataModel, final TagDataStore tds, final Project project) {
		return new ResponseTimesEditor(dataModel, tds, project);
	}

	public ResponseTimesEditor(final ResourceDataModel<ResponseConfig> dataModel, final TagDataStore tds, final Project project) {
		final ResourceTableModel<ResponseConfig> tableModel = new ResourceTableModel<ResponseConfig>(
				GHMessages.ResponseTimesEditor_Operation,
				dataModel,
				responseConfigView);

		final JTable table = new JTable(tableModel);
		// Sizes the viewport to the header plus four and a half rows; for example, a 16-pixel row
		// height gives the header height plus 72 pixels.
		table.setPreferredScrollableViewportSize(new Dimension(0,
				table.getTableHeader().getHeight() + (int) ((table.getRowHeight()) * 4.5)));

		// These are table column indexes. Column 0 shows the resource, and columns 1 and 2 hold
		// the view's type and config values, matching the two renderers defined above.
		table.getColumnModel().getColumn(0).setCellRenderer(RendererFactory.createBasicResourceRenderer(project));
		table.getColumnModel().getColumn(1).setCellRenderer(responseTimeTypeRenderer);
		table.getColumnModel().getColumn(2).setCellRenderer(new ResponseConfigTableCellRenderer(project));

		tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(table));

		// One ResponseConfigEditor serves every edit in this table; doEdit reloads it with the
		// row's value each time.
		this.configEditor = new ResponseConfigEditor(project, tds);
		installEditor(dataModel, table);
		installRowSorter(project, tableModel, table);
	}

	private void installEditor(final ResourceDataModel<ResponseConfig> dataModel, final JTable table) {
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double-click with a selected row opens the editor. The view index is
				// converted to a model index because the row sorter can show rows in a different
				// order than the data model holds them.
				if (e.getClickCount() == 2) {
					final int viewRow = table.getSelectedRow();
					if (viewRow >= 0) {
						final int selectedRow = table.convertRowIndexToModel(viewRow);
						doEdit(dataModel.getDataAt(selectedRow));
					}
				}
			}

			private void doEdit(ResponseConfig initialValue) {
				configEditor.setValue(initialValue);
				final JOptionPane optionPane = new JOptionPane(configEditor.getComponent(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				final JDialog dialog = optionPane.createDialog(table, GHMessages.ResponseTimesEditor_Edit);
				dialog.setSize(new Dimension(600, 200));
				dialog.setLocationRelativeTo(table);
				dialog.setResizable(true);
				dialog.setModal(true);
				dialog.setVisible(true);

				// The dialog is modal, so this check runs only after it closes. getValue equals
				// Integer OK_OPTION only when OK was pressed; Cancel or closing the window leaves
				// the model untouched.
				if (Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue())) {
					applyChange();
				}
			}

			private void applyChange() {
				// Reads the selection again after the dialog closes and converts it to a model
				// index before storing the editor's value at that row.
				dataModel.setValue(table.convertRowIndexToModel(table.getSelectedRow()), configEditor.getValue());
			}
		});
	}

	private static void installRowSorter(final Project project, final ResourceTableModel<ResponseConfig> tableModel, final JTable table) {
		// Columns 1 and 2 cannot be sorted. Column 0 is compared case-insensitively by the
		// resource name looked up from its id, and starts sorted ascending.
		final TableRowSorter<ResourceTableModel<ResponseConfig>> sorter = new TableRowSorter<ResourceTableModel<ResponseConfig>>(tableModel);
		sorter.setSortable(1, false);
		sorter.setSortable(2, false);
		sorter.setComparator(0, ResourceComparatorFactory.caseInsensitiveNameFromId(project));
		sorter.setSortKeys(Collections.<RowSorter.SortKey>singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));

		table.setRowSorter(sorter);
	}

	/**
	 * @return The component that edits the resource.
	 */
	public JComponent getEditorComponent() {
		return tablePanel;
	}
}

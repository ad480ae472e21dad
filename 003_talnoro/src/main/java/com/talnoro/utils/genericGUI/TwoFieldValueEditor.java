/*
 * An editable list of string pairs, shown as a read-only two-column table with add, edit and
 * remove buttons. Pairs change only through a small dialog that returns null when cancelled. The
 * programs list backs the table model, so each action first changes the list, then fires the
 * matching model event and reselects the affected row. Selection changes turn the edit and remove
 * actions on or off. All visible texts come from the labels map, looked up with the key constants.
 * setValue replaces the contents, and getValue returns a copy.
 */
package com.talnoro.utils.genericGUI;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class TwoFieldValueEditor {

	/**
	 * Keys that callers put in the labels map; a missing key gives null text for that label or
	 * tooltip.
	 */
	public static final String COL1_NAME = "c1Name";
	public static final String COL1_TOOLTIP = "c1ttip";
	public static final String COL2_NAME = "c2Name";
	public static final String COL2_TOOLTIP = "c2ttip";
	public static final String ADD_TOOLTIP = "addtt";
	public static final String EDIT_TOOLTIP = "editt";
	public static final String DEL_TOOLTIP = "deltt";

	/**
	 * Keys for the dialog titles and the delete confirmation, read from the same labels map.
	 */
	protected static final String DELETE_CONFIRM = "delConf";
	protected static final String EDIT_TITLE = "editt";
	protected static final String ADD_TITLE = "addt";

	private JPanel panel;
	/**
	 * Row i of the table shows element i, so each change to this list must be followed by a model
	 * event.
	 */
	private final List<PairValue<String, String>> programs = new ArrayList<>();
	private JTable table;
	private AbstractTableModel model;
	private Action add;
	private Action remove;
	private Action edit;
	/**
	 * Stored without copying; texts are looked up whenever they are needed, such as on each
	 * tooltip request.
	 */
	private final Map<String, String> labels;

	public TwoFieldValueEditor(final Map<String, String> labels) {
		this.labels = labels;
		build();
	}

	/**
	 * @param allowReorder whether the user may move pairs up and down; this editor keeps them in
	 *            the order they were added, which is what its callers (all passing false) need.
	 */
	public TwoFieldValueEditor(final Map<String, String> labels, final boolean allowReorder) {
		this(labels);
	}

	/**
	 * Enables or disables the table and its buttons; edit and remove also need a selected row.
	 */
	public void setEnabled(final boolean enabled) {
		this.table.setEnabled(enabled);
		this.add.setEnabled(enabled);
		this.edit.setEnabled(enabled && this.table.getSelectedRow() > -1);
		this.remove.setEnabled(enabled && this.table.getSelectedRow() > -1);
	}

	public boolean isEmpty() {
		return this.programs.isEmpty();
	}

	private void build() {
		this.panel = new JPanel(new BorderLayout(3, 0));

		// The model is kept in a field so the actions can fire events on it after changing
		// programs.
		this.table = new JTable(this.model = createTableModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(final MouseEvent e) {
				// columnAtPoint gives -1 when the pointer is off every column, which falls to the
				// default branch and shows the first column's tooltip.
				return getTooltipText(columnAtPoint(e.getPoint()));
			}

			@Override
			protected JTableHeader createDefaultTableHeader() {
				return new JTableHeader(this.columnModel) {

					private static final long serialVersionUID = 1L;

					@Override
					public String getToolTipText(final MouseEvent e) {
						final int index = this.columnModel.getColumnIndexAtX(e.getPoint().x);
						// Maps the view column to the model column, so a moved column keeps its
						// own tooltip.
						final int realIndex = this.columnModel.getColumn(index).getModelIndex();
						return getTooltipText(realIndex);
					}
				};
			}

			private String getTooltipText(final int colIndex) {
				switch (colIndex) {
				case 1 :
					return TwoFieldValueEditor.this.labels.get(COL2_TOOLTIP);
				case 0 :
				default:
					return TwoFieldValueEditor.this.labels.get(COL1_TOOLTIP);
				}
			}
		};
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Keeps the preferred width but asks for a viewport only three rows high.
		this.table.setPreferredScrollableViewportSize(new Dimension(this.table.getPreferredScrollableViewportSize().width, 3 * this.table.getRowHeight()));
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				enabledButtons();
			}
		});

		// The actions must exist before the buttons are built from them.
		createActions();
		final JButton addButton = new JButton(this.add);
		addButton.setToolTipText(this.labels.get(ADD_TOOLTIP));
		final JButton editButton = new JButton(this.edit);
		editButton.setToolTipText(this.labels.get(EDIT_TOOLTIP));
		final JButton removeButton = new JButton(this.remove);
		removeButton.setToolTipText(this.labels.get(DEL_TOOLTIP));

		this.table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent event) {
				// Goes through the edit button, so a disabled edit action ignores the double
				// click.
				if (event.getClickCount() == 2 && TwoFieldValueEditor.this.table.getSelectedRow() != -1) {
					editButton.doClick();
				}
			}
		});

		// One column of preferred width and three preferred-height rows,
		// holding add, edit and remove from top to bottom.
		final JPanel buttonPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED}, { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
		buttonPanel.add(addButton, "0,0");
		buttonPanel.add(editButton, "0,1");
		buttonPanel.add(removeButton, "0,2");

		this.panel.add(new JScrollPane(this.table), BorderLayout.CENTER);
		this.panel.add(buttonPanel, BorderLayout.EAST);
	}

	private void createActions() {
		this.add = new AbstractAction(GHMessages.TwoFieldValueEditor_addButton) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// showEditor returns null on cancel, and nothing is added then.
				final PairValue<String, String> value = showEditor(null, TwoFieldValueEditor.this.labels.get(ADD_TITLE));

				if (value != null && TwoFieldValueEditor.this.programs.add(value)) {
					// indexOf gives the first equal pair. That is the new last element unless an
					// equal pair was already in the list.
					final int index = TwoFieldValueEditor.this.programs.indexOf(value);
					TwoFieldValueEditor.this.model.fireTableRowsInserted(index, index);
					TwoFieldValueEditor.this.table.setRowSelectionInterval(index, index);
				}
			}
		};
		this.edit = new AbstractAction(GHMessages.TwoFieldValueEditor_editButton) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// No row sorter is set, so the selected view row is also the index into programs.
				final int selection = TwoFieldValueEditor.this.table.getSelectedRow();
				if (selection > -1) {
					final PairValue<String, String> originalValue = TwoFieldValueEditor.this.programs.get(selection);
					final PairValue<String, String> value = showEditor(originalValue, TwoFieldValueEditor.this.labels.get(EDIT_TITLE));
					if (value != null) {
						// Replaces the first pair equal to the original in place. The row count
						// stays the same, so a rows-updated event is enough.
						final int index = TwoFieldValueEditor.this.programs.indexOf(originalValue);
						if (TwoFieldValueEditor.this.programs.remove(originalValue)) {
							TwoFieldValueEditor.this.programs.add(index, value);
							TwoFieldValueEditor.this.model.fireTableRowsUpdated(index, index);
							TwoFieldValueEditor.this.table.setRowSelectionInterval(index, index);
						}
					}
				}
			}
		};

		this.remove = new AbstractAction(GHMessages.TwoFieldValueEditor_deleteButton) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				int index = TwoFieldValueEditor.this.table.getSelectedRow();
				
				if (index > -1) {
					// The pair is deleted only when the user answers Yes.
					if(JOptionPane.showConfirmDialog(TwoFieldValueEditor.this.table, TwoFieldValueEditor.this.labels.get(DELETE_CONFIRM), GHMessages.TwoFieldValueEditor_confirm, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						TwoFieldValueEditor.this.programs.remove(index);

						// index to select after the deletion
						index = GeneralGUIUtils.getIndexToSelectAfterDelete(TwoFieldValueEditor.this.programs.size(), index);
						
						// A data-changed event clears the table's selection, which is why a row is
						// selected again below.
						TwoFieldValueEditor.this.model.fireTableDataChanged();

						// reselect it
						if (TwoFieldValueEditor.this.programs.size() > 0) {
							TwoFieldValueEditor.this.table.setRowSelectionInterval(index, index);
						}
					}
				}
			}
		};
	}

	/**
	 * Add is left as it is; only edit and remove depend on a selected row.
	 */
	private void enabledButtons() {
		final boolean enabled = this.table.getSelectedRow() > -1;
		this.edit.setEnabled(enabled);
		this.remove.setEnabled(enabled);
	}

	public void setValue(final List<PairValue<String, String>> programs) {
		this.programs.clear();
		if (programs != null) {
			// The elements are copied, so later changes to the caller's list do not reach the
			// table.
			this.programs.addAll(programs);
			this.model.fireTableDataChanged();
		}

		if (this.table.getRowCount() > 0) {
			this.table.setRowSelectionInterval(0, 0);
		}
		// Called directly because setting the selection may not change it, and then no selection
		// event would run enabledButtons.
		enabledButtons();
	}

	public List<PairValue<String, String>> getValue() {
		// A copy, so callers cannot change the backing list without the model firing an event.
		return new ArrayList<>(this.programs);
	}

	public Component getComponent() {
		return this.panel;
	}

	private AbstractTableModel createTableModel() {
		return new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(final int columnIndex) {
				return String.class;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(final int columnIndex) {
				switch (columnIndex) {
				case 1 :
					return TwoFieldValueEditor.this.labels.get(COL2_NAME);
				case 0 :
				default:
					return TwoFieldValueEditor.this.labels.get(COL1_NAME);
				}
			}

			@Override
			public int getRowCount() {
				return TwoFieldValueEditor.this.programs.size();
			}

			@Override
			public Object getValueAt(final int rowIndex, final int columnIndex) {
				final PairValue<String, String> row = TwoFieldValueEditor.this.programs.get(rowIndex);

				switch (columnIndex) {
				case 1 :
					return row.getSecond();
				case 0 :
				default:
					return row.getFirst();
				}
			}

			@Override
			public boolean isCellEditable(final int rowIndex, final int columnIndex) {
				// Cells are never edited in place; all changes go through showEditor.
				return false;
			}
		};
	}

	private PairValue<String, String> showEditor(final PairValue<String, String> editValue, final String title) {

		final JPanel main = new JPanel(new TableLayout(new double[][] {{10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10}, {10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10}}));

		// A null text gives an empty field when adding.
		final JTextField loadName = new JTextField(editValue == null ? null : editValue.getFirst());
		loadName.setToolTipText(this.labels.get(COL1_TOOLTIP));
		final JTextField compileUnit = new JTextField(editValue == null ? null : editValue.getSecond());
		compileUnit.setToolTipText(this.labels.get(COL2_TOOLTIP));
		// Only the first field gets a width; the second stretches through the FILL column.
		loadName.setColumns(25);

		main.add(new JLabel(this.labels.get(COL1_NAME)), "1,1");
		main.add(loadName, "3,1");

		main.add(new JLabel(this.labels.get(COL2_NAME)), "1,3");
		main.add(compileUnit, "3,3");

		final GHGenericDialog dlg = new GHGenericDialog(SwingUtilities.getWindowAncestor(this.panel), title, GHGenericDialog.OK_CANCEL, true) {
			private static final long serialVersionUID = 1L;

			{
				// The instance initializer fills and sizes the dialog before it is shown.
				getContentPane().add(main, BorderLayout.CENTER);
				pack();
				setLocationRelativeTo(TwoFieldValueEditor.this.table);
			}

			@Override
			protected void onOK() {
				// OK closes the dialog only when at least one trimmed field is non-empty. For
				// example, "  " and "" keep it open.
				final String text = loadName.getText().trim();
				if (!text.isEmpty() ||
						!compileUnit.getText().trim().isEmpty()) {
					super.onOK();
				}
			}
		};

		dlg.setVisible(true);

		if (dlg.wasCancelled()) {
			return null;
		}

		// Both values are trimmed, and either one may be empty.
		return PairValue.of(loadName.getText().trim(), compileUnit.getText().trim());
	}
}

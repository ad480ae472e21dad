/*
 * Builds and shows a modal dialog over a model's problems in one call. The table reads the list
 * fetched when the dialog opens, so later changes to the model don't show. Selecting a row fills
 * the text area below through detailText, and levelText turns the numeric level into the label in
 * the first column.
 */
package com.talnoro.ghTester.recordingstudio.ui.problems;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Modal dialog listing the problems of a model (level, source, report); the details of the
 * selected problem, with the stack of its cause, show below the list.
 */
public final class InformationDialog {

	private InformationDialog() {
	}

	public static void show(Frame parent, ProblemsModel model) {
		final List<Problem> problems = model.getAllProblems();
		final JDialog dialog = new JDialog(parent, GHMessages.InformationDialog_title, true);
		// Columns map by index: 0 is the level, 1 the source and any other index the report. A
		// null source shows as the text null.
		final JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return problems.size();
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public String getColumnName(int column) {
				return column == 0 ? GHMessages.InformationDialog_level : column == 1 ? GHMessages.InformationDialog_source : GHMessages.InformationDialog_details;
			}

			@Override
			public Object getValueAt(int row, int column) {
				Problem problem = problems.get(row);
				switch (column) {
				case 0:
					return levelText(problem.getLevel());
				case 1:
					return String.valueOf(problem.getSource());
				default:
					return problem.getReport();
				}
			}
		});
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JTextArea details = new JTextArea(8, 60);
		details.setEditable(false);
		// A cleared selection gives row -1 and empties the details. Resetting the caret keeps a
		// long stack trace scrolled to its first line.
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			details.setText(row < 0 ? "" : detailText(problems.get(row))); //$NON-NLS-1$
			details.setCaretPosition(0);
		});
		JButton close = new JButton(GHMessages.InformationDialog_close);
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(details)), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Selecting the first row before the dialog appears makes the listener fill the details at
		// once; an empty list has no row 0 to select.
		if (!problems.isEmpty()) {
			table.setRowSelectionInterval(0, 0);
		}
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		// The dialog is modal, so this call returns only after Close disposes it or the user
		// closes the window.
		dialog.setVisible(true);
	}

	static String levelText(int level) {
		// Any level other than error or warning, including unknown ones, reads as information.
		switch (level) {
		case Problem.ERROR:
			return GHMessages.InformationDialog_error;
		case Problem.WARNING:
			return GHMessages.InformationDialog_warning;
		default:
			return GHMessages.InformationDialog_information;
		}
	}

	/**
	 * The report, then the stack trace of the cause when there is one.
	 */
	static String detailText(Problem problem) {
		StringBuilder text = new StringBuilder(String.valueOf(problem.getReport()));
		if (problem.getCause() != null) {
			StringWriter stack = new StringWriter();
			problem.getCause().printStackTrace(new PrintWriter(stack));
			text.append("\n\n").append(stack); //$NON-NLS-1$
		}
		return text.toString();
	}
}

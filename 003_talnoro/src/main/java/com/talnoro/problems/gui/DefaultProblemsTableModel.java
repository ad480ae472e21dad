/*
 * Turns the problems of a ProblemsModel into table rows, one per problem, under four fixed
 * columns. setProblemsModel takes the model's problem list, and then tells listeners that the
 * whole table changed. Every row and cell is read from the list taken at the last setProblemsModel
 * call.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The problems of a model as table rows: level, source, description and type. */
public class DefaultProblemsTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Level", "Source", "Description", "Type" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] LEVELS = { "Information", "Warning", "Error" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Never null, because a null model gives an empty list.
	 */
	private List<Problem> m_problems = new ArrayList<Problem>();

	/** Shows the model's problems as they are now. */
	public void setProblemsModel(final ProblemsModel model) {
		m_problems = model == null ? new ArrayList<Problem>() : model.getAllProblems();
		fireTableDataChanged();
	}

	public Problem getProblem(final int row) {
		return m_problems.get(row);
	}

	@Override
	public int getRowCount() {
		return m_problems.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(final int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		final Problem problem = m_problems.get(row);
		switch (column) {
		case 0:
			// Levels 0 to 2 index LEVELS, so level 1 shows "Warning". Any other level, such as 5
			// or -1, shows as its number.
			return problem.getLevel() >= 0 && problem.getLevel() < LEVELS.length ? LEVELS[problem.getLevel()] : Integer.toString(problem.getLevel());
		case 1:
			// A problem with no source shows an empty cell rather than null.
			return problem.getSource() == null ? "" : problem.getSource().toString(); //$NON-NLS-1$
		case 2:
			return problem.getReport();
		// Column 3 is the only column past 2 that getColumnCount allows, and it shows the type
		// description.
		default:
			return problem.getTypeDescription();
		}
	}
}

/*
 * Shows problems through a DefaultProblemsTableModel behind a row sorter. On a double click it
 * asks the go-to factory for an action for that row's problem source and runs it. The table keeps
 * the ProblemsModel itself, so a table model swapped in later is filled with the same problems.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTable;

/** A table of problems; a double click runs the go-to action of the problem's source. */
public class ProblemsTable extends JTable {

	private static final long serialVersionUID = 1L;

	private DefaultProblemsTableModel m_model;
	/**
	 * Kept so that setProblemTableModel can refill a new table model. It is null until
	 * setProblemsModel is called, which gives an empty table.
	 */
	private ProblemsModel m_problems;
	private GoToProblemActionFactory m_goTo;

	public ProblemsTable() {
		setProblemTableModel(new DefaultProblemsTableModel());
		setAutoCreateRowSorter(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				final int row = rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0 && m_goTo != null) {
					// The clicked row is in sorted view order, so it must be turned into a model
					// row before the problem is looked up.
					final Problem problem = m_model.getProblem(convertRowIndexToModel(row));
					final Action action = m_goTo.getGoToAction(problem.getSource());
					if (action != null) {
						action.actionPerformed(new ActionEvent(ProblemsTable.this, ActionEvent.ACTION_PERFORMED, null));
					}
				}
			}
		});
	}

	/** Shows the problems through this table model (one that names its columns otherwise, say). */
	public void setProblemTableModel(final DefaultProblemsTableModel model) {
		m_model = model;
		setModel(model);
		model.setProblemsModel(m_problems);
	}

	public void setProblemsModel(final ProblemsModel problems) {
		m_problems = problems;
		m_model.setProblemsModel(problems);
	}

	public void setGoToProblemActionFactory(final GoToProblemActionFactory factory) {
		m_goTo = factory;
	}
}

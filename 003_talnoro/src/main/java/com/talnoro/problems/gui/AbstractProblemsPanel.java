/*
 * Wraps one ProblemsTable in a scroll pane. A subclass constructor must call buildPanel before
 * anything shows, and the model and go-to factory setters only pass through to that table.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.ProblemsModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A panel that lists problems; subclasses call buildPanel as they are built. */
public abstract class AbstractProblemsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ProblemsTable m_table = new ProblemsTable();

	/**
	 * The scroll pane goes in BorderLayout.CENTER, so the table takes all the space the panel has.
	 */
	protected void buildPanel() {
		setLayout(new BorderLayout());
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	public ProblemsTable getProblemsTable() {
		return m_table;
	}

	public void setProblemsModel(final ProblemsModel model) {
		m_table.setProblemsModel(model);
	}

	public void setGoToProblemActionFactory(final GoToProblemActionFactory factory) {
		m_table.setGoToProblemActionFactory(factory);
	}
}

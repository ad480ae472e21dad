/*
 * Holds the four tree tables of a comparison view (left and right header, left and right body),
 * together with the workbench window, field update context and project they work in. It also
 * tracks which table the user last selected a row in. Selection listeners are attached at
 * construction, and again through onTreesUpdated. Each listener writes the shared last-focused
 * field that getTreeTableInFocus reads, for example when a copy action has no table as its source.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.lang.Provider;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComparatorTreeTableProvider {
	private final Provider<MessageComparatorTreeTable> m_rightHeaderProvider;
	private final Provider<MessageComparatorTreeTable> m_leftHeaderProvider;
	private final Provider<MessageComparatorTreeTable> m_rightBodyProvider;
	private final Provider<MessageComparatorTreeTable> m_leftBodyProvider;
	
	private final IWorkbenchWindow m_workbenchWindow;
	private final FieldUpdateContext m_fieldUpdateContext;
	private final Project m_project;
	/**
	 * Null until a row is selected in one of the tables or onTreesUpdated runs.
	 */
	private MessageComparatorTreeTable m_lastFocusedTree;

	public ComparatorTreeTableProvider(Provider<MessageComparatorTreeTable> leftHeaderProvider, Provider<MessageComparatorTreeTable> rightHeaderProvider,
			Provider<MessageComparatorTreeTable> leftBodyProvider, Provider<MessageComparatorTreeTable> rightBodyProvider,
			IWorkbenchWindow workbenchWindow, FieldUpdateContext fieldUpdateContext, Project project) {
		m_leftHeaderProvider = leftHeaderProvider;
		m_rightHeaderProvider = rightHeaderProvider;
		m_leftBodyProvider = leftBodyProvider;
		m_rightBodyProvider = rightBodyProvider;
		m_workbenchWindow = workbenchWindow;
		m_project = project;
		m_fieldUpdateContext = fieldUpdateContext;

		addLastFocsedTreeListeners();
	}

	public Provider<MessageComparatorTreeTable> getleftHeader() {
		return m_leftHeaderProvider;
	}

	public Provider<MessageComparatorTreeTable> getRightHeader() {
		return m_rightHeaderProvider;
	}

	public Provider<MessageComparatorTreeTable> getleftBody() {
		return m_leftBodyProvider;
	}

	public Provider<MessageComparatorTreeTable> getRightBody() {
		return m_rightBodyProvider;
	}

	public FieldUpdateContext getFieldUpdateContext() {
		return m_fieldUpdateContext;
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return m_workbenchWindow;
	}

	public Project getProject() {
		return m_project;
	}

	public MessageComparatorTreeTable getTreeTableInFocus() {
		return m_lastFocusedTree;
	}
	
	/**
	 * Providers that are null, or that currently yield null, are skipped, so a view with only body
	 * tables still works. Each call adds a new listener to every table the providers return, so a
	 * table registered earlier gets a second listener doing the same assignment.
	 */
	public void addLastFocsedTreeListeners() {
		if (m_leftHeaderProvider != null && m_leftHeaderProvider.get() != null) {
			addTableSelectionListener(m_leftHeaderProvider.get());
		}
		if (m_rightHeaderProvider != null && m_rightHeaderProvider.get() != null) {
			addTableSelectionListener(m_rightHeaderProvider.get());
		}
		if (m_leftBodyProvider!= null && m_leftBodyProvider.get() != null) {
			addTableSelectionListener(m_leftBodyProvider.get());
		}
		if (m_rightBodyProvider!= null && m_rightBodyProvider.get() != null) {
			addTableSelectionListener(m_rightBodyProvider.get());
		}
	}

	private void addTableSelectionListener(final MessageComparatorTreeTable table) {
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// A selected row of -1 means the selection was cleared. Clearing keeps the
				// previous table as focused rather than setting the field to null.
				if (table.getSelectedRow() != -1) {
					m_lastFocusedTree = table;
				}
			}
		});
	}

	/**
	 * Call this after the providers start returning new tables, so listeners reach them.
	 */
	public void onTreesUpdated() {
		addLastFocsedTreeListeners();
		// Focus defaults to the right body table, so the right body provider must be non-null
		// here.
		m_lastFocusedTree = m_rightBodyProvider.get();
	}

}

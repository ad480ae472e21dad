/*
 * Lays out a filter editor for one column. The given panel gets a border layout and a titled
 * border naming the column, inside a 5-pixel empty margin. The advisor fills a nested panel, which
 * is placed in the centre.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class ColumnFilterEditor {

	private final MatcherEditorAdvisor m_advisor;
	private final String m_columnName;

	public ColumnFilterEditor(String columnName, MatcherEditorAdvisor advisor) {
		m_columnName = columnName;
		m_advisor = advisor;
	}

	public void layoutPanel(JPanel panel) {
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5), 
				BorderFactory.createTitledBorder(MessageFormat.format(GHMessages.ColumnFilterEditor_filterColumn, m_columnName))));
		
		JPanel editorPanel = new JPanel();
		m_advisor.layoutPanel(editorPanel);
		panel.add(editorPanel, BorderLayout.CENTER);
	}
}

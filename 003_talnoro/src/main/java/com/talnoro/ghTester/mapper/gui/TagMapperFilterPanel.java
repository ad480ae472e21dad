/*
 * Shows a mapper's filter settings in two parts: a checkbox on top for the mapper's
 * disable-when-empty flag, and a scrollable filter table below. The table is built on a model that
 * wraps the same mapper. The checkbox starts from the mapper's current flag and writes every user
 * toggle back through the model's mapper. Callers use stopEditing to commit any unfinished cell
 * edit before they rely on the mapper's contents.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TagMapperFilterPanel extends JPanel
{
	private final JTable m_table;
	private final TagMapperFilterTableModel m_model;
	private final JScrollPane m_scrollPane = new JScrollPane();
	private final JCheckBox m_jcbDisableWhenEmpty = new JCheckBox(GHMessages.TagMapperFilterPanel_disableFilter, false);

	public TagMapperFilterPanel(Mapper mapper, TaggedFilePathUtils.BaseDirectory baseDirectory)
	{
		setLayout(new BorderLayout());
		m_model = new TagMapperFilterTableModel(mapper);
		m_table = new TagMapperFilterTable(m_model, baseDirectory);

		// setSelected does not fire an ActionEvent, so this initial sync never writes back to the
		// mapper. Only user clicks reach the listener below.
		m_jcbDisableWhenEmpty.setSelected(mapper.isDisableFilterWhenEmpty());
		m_jcbDisableWhenEmpty.setToolTipText(GHMessages.TagMapperFilterPanel_emotyTag);

		m_scrollPane.getViewport().add(m_table);
		add(m_jcbDisableWhenEmpty, BorderLayout.NORTH);
		add(m_scrollPane, BorderLayout.CENTER);
		
		m_jcbDisableWhenEmpty.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_model.getMapper().setDisableFilterWhenEmpty(m_jcbDisableWhenEmpty.isSelected());
			}
		});
	}
	
	/**
	 * Returns true when no cell is being edited. Otherwise it returns the editor's result, which
	 * is false when the edit cannot be committed; the editor then stays active.
	 */
	public boolean stopEditing()
	{
		TableCellEditor cellEditor = m_table.getCellEditor();
		if (cellEditor != null)
		{
			return cellEditor.stopCellEditing();
		}
		else
		{
			return true;
		}
	}
}

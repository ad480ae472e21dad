/*
 * Builds a Swing panel where the user chooses whether a test data lookup stores one matching row
 * or all matching rows, and edits a field tag mapping table. The constructor lays out the
 * controls, then wires the listeners, then loads the saved flag from the shared properties object.
 * That order matters because the listeners need the mapper panel that X_initUI creates. Edits to
 * the table or to either radio button are announced as a property change on the panel, under the
 * name the caller supplies. Nothing is written back until applyChanges, and the mappings are read
 * separately through getAppliedTagMapper.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.field.gui.FieldTagMapperPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ComponentEnabler;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TestDataLookupStorePanel
{
	private final JPanel m_panel = new JPanel();
	private final TestDataLookupDefinitionProperties m_properties;
	private FieldTagMapperPanel m_tagMapperPanel;

	private final JRadioButton m_returnOneMatch = new JRadioButton(GHMessages.TestDataLookupStorePanel_storeOneMatchingRowOnly);
	private final JRadioButton m_returnAllMatches = new JRadioButton(GHMessages.TestDataLookupStorePanel_storeAllMatchingRows);

	public TestDataLookupStorePanel(TestDataLookupDefinitionProperties properties, Mapper mapper, String changeProperty)
	{
		m_properties = properties;

		X_initUI(mapper);
		X_setActions(changeProperty);
		X_populateData();
	}

	private void X_initUI(Mapper mapper)
	{
		// The button group makes selecting one radio button clear the other. One-match stays the
		// default unless X_populateData selects all-matches.
		ButtonGroup group = new ButtonGroup();
		group.add(m_returnOneMatch);
		group.add(m_returnAllMatches);

		m_returnOneMatch.setSelected(true);

		m_tagMapperPanel = new FieldTagMapperPanel(mapper, 0);

		// Columns are preferred, a 5 px gap, preferred, a 5 px gap, preferred, then filler. Rows
		// are preferred, a gap, preferred, then filler. The constraint "2,2,5,3" below spans the
		// mapper panel over columns 2 to 5 and rows 2 to 3, so it takes all the stretchable space.
		double[][] size =
		{
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL },
			{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL }
		};

		m_panel.setLayout(new TableLayout(size));
		m_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		m_panel.add(new JLabel(GHMessages.TestDataLookupStorePanel_outputFormat), "0,0");
		m_panel.add(m_returnOneMatch, "2,0");
		m_panel.add(m_returnAllMatches, "4,0");

		m_panel.add(new JLabel(GHMessages.TestDataLookupStorePanel_mappings), "0,2");
		m_panel.add(m_tagMapperPanel.getComponent(), "2,2,5,3");
	}

	private void X_setActions(final String changeProperty)
	{
		m_tagMapperPanel.getTable().getModel().addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// The old and new values differ so that the property change is actually delivered.
				// Listeners learn only that something changed, not what changed.
				getComponent().firePropertyChange(changeProperty, false, true);
			}
		});

		m_returnOneMatch.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				getComponent().firePropertyChange(changeProperty, !m_returnOneMatch.isSelected(), m_returnOneMatch.isSelected());
			}
		});

		m_returnAllMatches.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				getComponent().firePropertyChange(changeProperty, !m_returnAllMatches.isSelected(), m_returnAllMatches.isSelected());
			}
		});
	}

	private void X_populateData()
	{
		// setSelected does not fire action listeners, so loading stored data raises no change
		// event. A false flag leaves the default one-match button selected.
		m_returnAllMatches.setSelected(m_properties.isReturnAllMatches());
	}

	public void applyChanges()
	{
		m_properties.setReturnAllMatches(m_returnAllMatches.isSelected());
	}

	public ComponentEnabler getEnabler()
	{
		return new ComponentEnabler()
		{
			@Override
			public void enableComponent(boolean enable)
			{
				m_tagMapperPanel.getTable().setEnabled(enable);
				m_returnAllMatches.setEnabled(enable);
				m_returnOneMatch.setEnabled(enable);
			}
		};
	}

	public JComponent getComponent()
	{
		return m_panel;
	}

	public CursorMapper getAppliedTagMapper()
	{
		return m_tagMapperPanel.getAppliedTagMapper();
	}

}

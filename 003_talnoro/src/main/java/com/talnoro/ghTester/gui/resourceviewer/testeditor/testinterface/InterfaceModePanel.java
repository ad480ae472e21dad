/*
 * Three mutually exclusive radio buttons choose an InterfaceMode, with NONE selected at
 * construction. getValue and setValue map between the selected button and the enum. Every click on
 * any button fires a PANEL_UPDATED property change, so listeners can then read getValue.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.user.InterfaceMode;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InterfaceModePanel extends JPanel
{
	/**
	 * Property name fired on each button click; the old and new values false and true always
	 * differ, so the change event is never dropped as a no-op.
	 */
	public static final String PANEL_UPDATED = "interfaceModePanelUpdated";

	private JRadioButton m_noneButton;

	private JRadioButton m_allButton;

	private JRadioButton m_selectButton;

	public InterfaceModePanel()
	{
		X_build();

		X_setListeners();
	}

	/**
	 * Checks NONE, then ALL; any other selection falls through to SELECT.
	 */
	public InterfaceMode getValue()
	{
		if (m_noneButton.isSelected())
		{
			return InterfaceMode.NONE;
		}
		else if (m_allButton.isSelected())
		{
			return InterfaceMode.ALL;
		}
		else
		{
			return InterfaceMode.SELECT;
		}
	}

	/**
	 * Selecting a button programmatically fires no action event, so PANEL_UPDATED is not sent from
	 * here. A null value makes the switch throw NullPointerException.
	 */
	public void setValue(InterfaceMode value)
	{
		switch (value)
		{
			case NONE:
				m_noneButton.setSelected(true);
				break;
			case ALL:
				m_allButton.setSelected(true);
				break;
			case SELECT:
				m_selectButton.setSelected(true);
				break;
                default:
                    break;
		}
	}

	private void X_build()
	{
		setLayout(new FlowLayout(FlowLayout.LEFT));

		m_noneButton = new JRadioButton(GHMessages.InterfaceModePanel_none);
		m_allButton = new JRadioButton(GHMessages.InterfaceModePanel_allTags);
		m_selectButton = new JRadioButton(GHMessages.InterfaceModePanel_selectedTags);

		ButtonGroup bg = new ButtonGroup();
		bg.add(m_noneButton);
		bg.add(m_allButton);
		bg.add(m_selectButton);

		// Default selection, so getValue returns NONE until something else is chosen.
		m_noneButton.setSelected(true);

		add(m_noneButton);
		add(m_allButton);
		add(m_selectButton);
	}

	private void X_setListeners()
	{
		ActionListener changeAL = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				firePropertyChange(PANEL_UPDATED, false, true);
			}
		};

		m_noneButton.addActionListener(changeAL);
		m_allButton.addActionListener(changeAL);
		m_selectButton.addActionListener(changeAL);
	}
}

/*
 * A panel with a label and three grouped radio buttons for the resource selection option, laid out
 * left to right as all, direct and inherited, and direct only. setResourceSelectionOption changes
 * the selected button without notifying listeners, because setSelected fires no action event. Only
 * a button action runs its OptionListener, which passes that button's fixed constant to every
 * registered listener. Listeners are kept in registration order and are added at most once.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ResourceSelectionOptionPanel extends JPanel {
	private final List<ResourceSelectionOptionPanelListener> m_listeners = new ArrayList<>();
	
	private JRadioButton m_jrbDirect;
	private JRadioButton m_jrbDirectAndInherited;
	private JRadioButton m_jrbAll;
	
	/**
	 * Creates a new instance of <code>ResourceSelectionOptionPanel</code>
	 * with the default option selection.
	 */
	public ResourceSelectionOptionPanel() {
		// The default constructor starts with direct only selected.
		X_buildPanel(ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO);
	}
	
	/**
	 * Sets the panel to use the supplied resource selection option.
	 * 
	 * @param resourceSelectionOption the RSO type
	 */
	public void setResourceSelectionOption(final int resourceSelectionOption) {
		X_selectOption(resourceSelectionOption);
	}
	
	public void addResourceSelectionOptionPanelListener(final ResourceSelectionOptionPanelListener listener) {
		// Duplicate registrations are ignored, so each listener hears each action once.
		if (!m_listeners.contains(listener)) {
			m_listeners.add(listener);
		}
	}
	
	public void removeResourceSelectionOptionPanelListener(final ResourceSelectionOptionPanelListener listener) { 
		m_listeners.remove(listener);
	}
	
	private void X_buildPanel(final int resourceSelectionOption) {
		
		// The columns are the label, then each of the three buttons preceded by a 5-pixel gap, in
		// one row of preferred height. A cell such as "2,0" means column 2, row 0.
		double[][] sizes = new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
											{ TableLayout.PREFERRED } };
		
		setLayout(new TableLayout(sizes));
		
		m_jrbDirect = new JRadioButton(GHMessages.ResourceSelectionOptionPanel_onlyDirect);
		m_jrbDirectAndInherited = new JRadioButton(GHMessages.ResourceSelectionOptionPanel_yes);
		// This selection is replaced at once by X_selectOption, which applies the requested
		// option.
		m_jrbDirectAndInherited.setSelected(true);
		m_jrbAll = new JRadioButton(GHMessages.ResourceSelectionOptionPanel_no);
		
		ButtonGroup group = new ButtonGroup();
		group.add(m_jrbDirect);
		group.add(m_jrbDirectAndInherited);
		group.add(m_jrbAll);
		
		X_selectOption(resourceSelectionOption);
		
		add(new JLabel(GHMessages.ResourceSelectionOptionPanel_obeyRef), "0,0");
		
		add(m_jrbAll, "2,0");
		add(m_jrbDirectAndInherited, "4,0");
		add(m_jrbDirect, "6,0");
		
		// Action listeners are attached after the initial selection is made, and setSelected fires
		// no action event anyway, so building the panel notifies nobody.
		m_jrbDirect.addActionListener(new OptionListener(ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO));
		m_jrbDirectAndInherited.addActionListener(new OptionListener(ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO));
		m_jrbAll.addActionListener(new OptionListener(ResourceSelectionConstants.ALL_RESOURCES_RSO));
	}
	
	private class OptionListener implements ActionListener {
		private final int m_option;
		
		public OptionListener(final int option) {
			m_option = option;
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
			X_fireSelectionEvent(m_option);
		}
	}
	
	private void X_selectOption(final int resourceSelectionOption) {
		switch (resourceSelectionOption) {
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_AND_INHERITED_RSO:
			m_jrbDirectAndInherited.setSelected(true);
			break;
		case ResourceSelectionConstants.ALL_RESOURCES_RSO:
			m_jrbAll.setSelected(true);
			break;
		case ResourceSelectionConstants.DIRECTLY_REFERENCED_RSO:
		// Any unrecognised value falls back to direct only.
		default:
			m_jrbDirect.setSelected(true);
			break;
		}
	}
	
	private void X_fireSelectionEvent(final int resourceSelectionOption) {
		for (final ResourceSelectionOptionPanelListener listener : m_listeners) {
			listener.selectionChanged(resourceSelectionOption);
		}
	}
}

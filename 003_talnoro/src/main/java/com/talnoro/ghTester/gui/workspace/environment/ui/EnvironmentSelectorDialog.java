/*
 * Dialog for choosing one of the project's environment IDs, or ticking a check box to use the base
 * environment instead. The list is filled from the project's environment registry and shows
 * display names instead of IDs. The project's current environment is preselected; if its ID is not
 * in the list, the check box starts ticked and the list disabled. getSelectedEnvironment returns
 * null for the base-environment choice, otherwise the selected ID.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.list.GHRadioButtonList;
import com.talnoro.utils.list.GHRadioButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EnvironmentSelectorDialog extends GHGenericDialog {
	private GHRadioButtonList m_list;
	private JCheckBox m_selectEnvironment;
	private final Project m_project;
	
	public EnvironmentSelectorDialog(JFrame parent, Project project) throws HeadlessException {
		super(parent, GHMessages.EnvironmentSelectorDialog_envSetting, 0, true);
		
		m_project = project;
		// The content must exist before pack() so the dialog is sized to fit it.
		X_setupPanel();
		pack();
	}
	
	private void X_setupPanel() {
		JPanel env = new JPanel(new BorderLayout());
		
		JPanel textHeader = new JPanel(new BorderLayout());
		
		BannerPanel bannerPanel = new BannerPanel();
		bannerPanel.setTitle(GHMessages.EnvironmentSelectorDialog_selectEnv);
		bannerPanel.setSubtitle(GHMessages.EnvironmentSelectorDialog_haveYouCanSelect);
		
		final String currentEnvironmentID = m_project.getEnvironmentRegistry().getEnvironmentID();
		m_selectEnvironment = new JCheckBox(GHMessages.EnvironmentSelectorDialog_baseEnv);
		// The check box and the list exclude each other: ticking disables the list, unticking
		// enables it. m_list is assigned further below, and the listener only runs on state
		// changes made after that, such as the initial setSelected calls.
		m_selectEnvironment.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					m_list.setEnabled(false);
				}
				else {
					m_list.setEnabled(true);
				}
			}
		});
		
		textHeader.add(bannerPanel, BorderLayout.NORTH);
		textHeader.add(m_selectEnvironment, BorderLayout.SOUTH);
		
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// Copies the registry's IDs into a list so it can be searched with contains and turned
		// into an array for the list component.
		ArrayList list = X_iterableToArrayList(m_project.getEnvironmentRegistry().getEnvironmentIDs());
		m_list = new GHRadioButtonList(list.toArray());
		
		m_list.setCellRenderer(new GHRadioButtonRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Shows the display name cut at its last dot, e.g. "Test.env" becomes "Test"; a
				// name with no dot is shown unchanged.
				String environment = m_project.getEnvironmentRegistry().getEnvironmentDisplayName(value.toString());
				int indexof = environment.lastIndexOf(".");
				if (indexof != -1) {
					environment = environment.substring(0, indexof);
				}
				return super.getListCellRendererComponent(list, environment, index, isSelected, cellHasFocus);
			}
		});
		
		// Uses the current environment only if the registry lists it; otherwise the base
		// environment is the starting choice.
		if (list.contains(currentEnvironmentID)) {
			m_list.setSelectedValue(currentEnvironmentID, true);
			m_selectEnvironment.setSelected(false);
			m_list.setEnabled(true);
		}
		else {
			m_selectEnvironment.setSelected(true);
			m_list.setEnabled(false);
		}
		
		JScrollPane pane = new JScrollPane(m_list);
		content.add(pane, BorderLayout.CENTER);
		
		env.add(textHeader, BorderLayout.NORTH);
		env.add(content, BorderLayout.CENTER);
		
		getContentPane().add(env, BorderLayout.CENTER);
	}
	
	/**
	 * Null means the base environment was chosen. It is also null when the list has no selection.
	 */
	public String getSelectedEnvironment() {
		if (m_selectEnvironment.isSelected()) {
			return null;
		}
				
		return (String)m_list.getSelectedValue();
	}
	
	private ArrayList X_iterableToArrayList(Iterable<String> iterable) {
		ArrayList values = new ArrayList();
		
		for (String string : iterable) {
			values.add(string);
		}
			
		return values;
	}
}

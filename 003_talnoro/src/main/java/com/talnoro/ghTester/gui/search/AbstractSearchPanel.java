/*
 * Base Swing form for a search: a subclass supplies the upper configuration panel, and this class
 * adds a scope section beneath it that picks the whole project or one folder path. A subclass
 * constructor must call setupPanel once, after setting any fields its getConfigurationPanel reads.
 * The path text is not editable, so it is filled only by the browse dialog or by setUserRoot.
 * getScope turns the radio choice and that text into the resource that subclasses pass to their
 * search iterator.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchResultsIterator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.eclipse.core.resources.IResource;

abstract class AbstractSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private final Project m_project;

	private JRadioButton m_pathButton;
	private JRadioButton m_projectButton;
	
	private JTextField m_pathTextField;
	
	private JButton m_browseButton;

	/**
	 * Only stores the project; the widgets are created later by setupPanel.
	 */
	AbstractSearchPanel(Project project) {
		m_project = project;
	}
	
	/**
	 * Calls the abstract getConfigurationPanel, so subclass state it uses must already be set.
	 */
	protected void setupPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		
		ButtonGroup buttonGroup = new ButtonGroup();
		m_projectButton = new JRadioButton(GHMessages.AbstractSearchPanel_project);
		// The project button is selected before its listener is added, so no event fires while the
		// path field and browse button are still null.
		m_projectButton.setSelected(true);
		m_projectButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED matters: the shared button group deselects the other button, and
				// that button's own listener applies the opposite state.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					m_pathTextField.setEnabled(false);
					m_browseButton.setEnabled(false);
				}
			}
		});
		m_pathButton = new JRadioButton(GHMessages.AbstractSearchPanel_path);
		m_pathButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					m_pathTextField.setEnabled(true);
					m_browseButton.setEnabled(true);
				}
			}
		});
		
		m_pathTextField = new JTextField("");
		// Starts disabled to match the default project scope; the path radio listener enables it.
		m_pathTextField.setEditable(false);
		m_pathTextField.setEnabled(false);
		
		m_browseButton = new JButton(GHMessages.AbstractSearchPanel_browse);
		m_browseButton.setEnabled(false);
		m_browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SearchPathPane searchPathPane = new SearchPathPane(m_project);
				// The dialog is modal, so this blocks until the user confirms or cancels.
				int ret = searchPathPane.showDialog(AbstractSearchPanel.this, GHMessages.AbstractSearchPanel_searchPath);
				
				// On cancel or window close the previous path text is kept.
				if (ret == JOptionPane.OK_OPTION) {
					m_pathTextField.setText(searchPathPane.getSelectedPath());
				}
			}
		});
		
		buttonGroup.add(m_projectButton);
		buttonGroup.add(m_pathButton);
		
		JPanel scopePanel = new JPanel(new BorderLayout());
		scopePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.AbstractSearchPanel_scope));
		
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel innerPanel = new JPanel(new GridBagLayout());
		innerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		innerPanel.add(m_projectButton, gbc);
		
		// Row 0 holds the project button and a strut spanning the rest of the row; row 1 holds the
		// path button, strut, text field, strut and browse button.
		gbc.gridx += gbc.gridwidth;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		innerPanel.add(Box.createHorizontalStrut(5), gbc);
		
		gbc.gridx = 0;
		gbc.gridy += gbc.gridheight;
		gbc.gridwidth = 1;
		innerPanel.add(m_pathButton, gbc);
		
		gbc.gridx += gbc.gridwidth;
		innerPanel.add(Box.createHorizontalStrut(5), gbc);
		
		gbc.gridx += gbc.gridwidth;
		// Only the text field gets horizontal weight, so it takes all extra width; the weight is
		// reset before the next cell.
		gbc.weightx = 1.0;
		innerPanel.add(m_pathTextField, gbc);
		
		gbc.gridx += gbc.gridwidth;
		gbc.weightx = 0.0;
		innerPanel.add(Box.createHorizontalStrut(10), gbc);
		
		gbc.gridx += gbc.gridwidth;
		innerPanel.add(m_browseButton, gbc);
		
		scopePanel.add(innerPanel, BorderLayout.CENTER);
		
		add(getConfigurationPanel(), BorderLayout.NORTH);
		add(scopePanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Example: with path selected and the text "src/tests", findMember is asked for that path;
	 * with the project button selected, or empty text, the project root is returned.
	 */
	public IResource getScope() {
		IResource scope = null;

		if (m_pathButton.isSelected() && !m_pathTextField.getText().equals("")) {
			scope = getProject().getRoot().findMember(m_pathTextField.getText());
		} else {
			scope = getProject().getRoot(); 
		}
		
		return scope;
	}
	
	public Project getProject() {
		return m_project;
	}
	
	/**
	 * Selecting the path button fires its listener, which enables the text field and browse
	 * button; the path itself is not checked here.
	 */
	public void setUserRoot(String userRoot) {
		m_pathButton.setSelected(true);
		m_pathTextField.setText(userRoot);
	}
	
	public abstract JPanel getConfigurationPanel();
	
	/**
	 * Builds a search over the current form values and getScope.
	 */
	public abstract SearchResultsIterator iterator();
	
	/**
	 * Stores the current inputs for later reuse; a subclass may leave this empty.
	 */
	public abstract void saveSearch();
	
	
}

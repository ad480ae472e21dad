/*
 * Resource search form that matches a name pattern and optional contained text, with toggles for
 * case sensitivity and regular expressions. The two text inputs are MRU combo boxes whose
 * histories are kept in the shared history source under separate ids. iterator reads the current
 * texts, with null read as empty, and passes them with the toggles and scope to a
 * DefaultRepositoryIterator. Typed entries are pushed into history when the user commits an edit
 * and again when saveSearch is called.
 */
package com.talnoro.ghTester.gui.search;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.search.SearchResultsIterator;
import com.talnoro.ghTester.search.repository.DefaultRepositoryIterator;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResourceSearchPanel extends AbstractSearchPanel{

	/**
	 * These ids keep the name history and the contains history apart within one history source.
	 */
	private static String RESOURCE_NAME_ID = "FileSearchPanel.FILE_NAME_MRU_ID"; //$NON-NLS-1$
	private static String RESOURCE_CONTAINS_ID = "FileSearchPanel.FILE_CONTAINS_MRU_ID"; //$NON-NLS-1$
	
    private MRUComboBox m_resourceNames;
    private MRUComboBox m_resourceContains;
    private JCheckBox m_case;
    private JCheckBox m_regular;
    private JLabel m_characters;
    
    private final MRUHistorySource m_source;
    
    
    ResourceSearchPanel(Project project, MRUHistorySource source){
    	super(project);
    	// Must be assigned before setupPanel, because getConfigurationPanel builds both combo
    	// models from it.
    	m_source = source;
    	setupPanel();
    }
    
    
    public JPanel getConfigurationPanel(){
        m_resourceNames = new MRUComboBox(new MRUComboBoxModel(RESOURCE_NAME_ID, m_source, 5));
        // Clears the selection so the form starts blank; iterator turns a null selection into "".
        m_resourceNames.setSelectedItem(null);
        m_resourceNames.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String arg = e.getActionCommand();
		        // JComboBox sends "comboBoxEdited" when the user commits typed text in its editor.
		        // Picking an existing entry sends a different command and is not recorded again.
		        if(arg != null && arg.equals("comboBoxEdited"))  //$NON-NLS-1$
                    X_updateComboBox(m_resourceNames);
			}
        });
        
        
        m_resourceContains = new MRUComboBox(new MRUComboBoxModel(RESOURCE_CONTAINS_ID, m_source, 5));

        m_resourceContains.setSelectedItem(null);
        m_resourceContains.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				String arg = e.getActionCommand();
		        if(arg != null && arg.equals("comboBoxEdited"))  //$NON-NLS-1$
                    X_updateComboBox(m_resourceContains);
			}
        });
        
        m_case = new JCheckBox(GHMessages.ResourceSearchPanel_caseSensitive);
        m_regular = new JCheckBox(GHMessages.ResourceSearchPanel_regularExpression);
        // The label is shown only when regular expressions are off. It is created just below,
        // which works because this listener runs only on later user clicks.
        m_regular.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				if(e.getStateChange() == ItemEvent.SELECTED)
					m_characters.setVisible(false);
				else
					m_characters.setVisible(true);
			}
        });
        
        m_characters = new JLabel(GHMessages.ResourceSearchPanel_anyString);
        
        
        JPanel configPanel = new JPanel(new GridBagLayout());
		configPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        // Layout starts at row 1 and leaves row 0 empty. The name combo, on the second row, and
        // the contains combo, on the last row, get weightx 1 to take extra width. The case and
        // regex checkboxes sit in column 1 next to their rows.
        gbc.gridy = 1;
        
        configPanel.add(new JLabel(GHMessages.ResourceSearchPanel_resName), gbc);
		gbc.gridx = 0;
        gbc.gridy += gbc.gridheight;
        gbc.weightx = 1;
        
        configPanel.add(m_resourceNames, gbc);
        
        gbc.gridx += gbc.gridwidth;
       
        gbc.weightx = 0;
        
        configPanel.add(m_case, gbc);
        
        gbc.gridx = 0;
        gbc.gridy += gbc.gridheight;
        
        configPanel.add(m_characters, gbc);
        
        // gridwidth is 1 here, so this puts the regex checkbox in column 1.
        gbc.gridx = gbc.gridwidth;
        
        configPanel.add(m_regular, gbc);
        
        gbc.gridx = 0;
        gbc.gridy += gbc.gridheight;
        
        configPanel.add(new JLabel(GHMessages.ResourceSearchPanel_wordOrPhase), gbc);
        
        gbc.gridx = 0;
        gbc.gridy += gbc.gridheight;
        gbc.weightx = 1;
        
        configPanel.add(m_resourceContains, gbc);
		
        return configPanel;
    }
    
    /**
     * Example: if nothing is selected in either box, the search runs with resourceString "" and
     * containsString "".
     */
    public SearchResultsIterator iterator(){
    	String resourceString = (String) m_resourceNames.getSelectedItem();
    	if (resourceString == null) {
    		resourceString = ""; //$NON-NLS-1$
    	}
    	String containsString = (String)m_resourceContains.getSelectedItem();
    	if (containsString == null) {
    		containsString = ""; //$NON-NLS-1$
    	}
		return new DefaultRepositoryIterator(getProject().getWorkspace(), getScope(), resourceString, containsString, m_case.isSelected(), m_regular.isSelected());
    }
    
    /**
     * Records both current inputs, for example when a search is run without pressing Enter in
     * either box.
     */
    public void saveSearch(){
    	X_updateComboBox(m_resourceNames);
        X_updateComboBox(m_resourceContains);
    }
    
    /**
     * Passes the box's current selected text to addItem; both the edit listeners and saveSearch go
     * through here.
     */
    private void X_updateComboBox(JComboBox box)
    {
        String value = (String)box.getSelectedItem();
        box.addItem(value);
    }
}

/*
 * Shows one checkbox, unchecked at first, for the message clearance choice, and fires
 * PANEL_UPDATED when the user toggles it. The owner loads the value with setFreeUp and stores it
 * into TestProperties with applyChanges; the panel keeps no other state.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.gui.TestProperties;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel for controlling whether A3 tries to free up messages
 * or not. Persistence of the selection is the responsibility 
 * of the parent.
 *
 */
public class MessagesClearancePanel extends JPanel
{
	public final static String PANEL_UPDATED = "messageFreeCheckPanelUpdated";
    
    private JCheckBox m_checkBox;

    public MessagesClearancePanel()
    {
    	X_build();
    	X_setListeners();
    }
    
    
    private void X_build()
    {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(X_getTitle()),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        
        m_checkBox = new JCheckBox( GHMessages.MessagesPropertyPanel_tips, false);
        
        // The checkbox keeps its preferred size.
        JPanel checkPanel = new JPanel( new TableLayout(new double[][]{{TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        checkPanel.add(m_checkBox, "0,0");
        add(checkPanel, BorderLayout.WEST);
    }
    
    private String X_getTitle()
    {
        return GHMessages.MessagesPropertyPanel_messages;
    }
    
    /**
     * Does nothing; InputOutputInterfacePanel.dispose calls it alongside the other panels.
     */
    public void dispose()
    {
        
    }
    
    public boolean isFreeUp()
    {
    	return m_checkBox.isSelected();
    }
    
    /**
     * setSelected does not fire ActionEvents, so loading a value here does not raise
     * PANEL_UPDATED.
     */
    public void setFreeUp(boolean isFreeUp)
    {
    	m_checkBox.setSelected(isFreeUp);
    }
    
    public void applyChanges(TestProperties props)
    {
    	props.setMessageClearance( m_checkBox.isSelected());
    }

    private void X_setListeners()
    {
    	// Action events come from user clicks, so only those mark the panel as updated. Because
    	// the old value is false and the new one true, each of them fires.
    	ActionListener changeAL = new ActionListener()
    	{
    	    public void actionPerformed(ActionEvent e)
    	    {
    	    	firePropertyChange(PANEL_UPDATED, false, true);
    	    }
     	};
     	
     	m_checkBox.addActionListener(changeAL);
    }
    
}

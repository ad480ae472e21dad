/*
 * Stacks a message-clearance panel above an input and an output InterfacePanel that share one
 * ProjectTagDataStore, and merges their update events into a single PANEL_UPDATED event. setStates
 * loads only the clearance checkbox from TestProperties; the interface modes come from the store
 * when each InterfacePanel is built. The two applyChanges overloads differ only in whether the
 * clearance choice is written back.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.gui.TestProperties;
import com.talnoro.ghTester.project.ProjectTagDataStore;

import info.clearthought.layout.TableLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

public class InputOutputInterfacePanel extends JPanel {

    public final static String PANEL_UPDATED = "testInterfacePanelUpdated";

    private final InterfacePanel m_inputPanel;
    private final InterfacePanel m_outputPanel;
    
    private final MessagesClearancePanel m_messagePanel;

    public InputOutputInterfacePanel(ProjectTagDataStore store) {
        m_inputPanel  = new InterfacePanel(true, store);
        m_outputPanel = new InterfacePanel(false, store);
        m_messagePanel = new MessagesClearancePanel();

        X_build();
        X_setListeners();
    }
    
    public void dispose() {
        m_inputPanel.dispose();
        m_outputPanel.dispose();
        m_messagePanel.dispose();
    }
    
    public void setStates(TestProperties props) {
        m_messagePanel.setFreeUp(props.isMessageClearance());
    }
    
    public void applyChanges() {
        m_inputPanel.applyChanges();
        m_outputPanel.applyChanges();
    }
    
    public void applyChanges(TestProperties props) {
        m_inputPanel.applyChanges();
        m_outputPanel.applyChanges();
        m_messagePanel.applyChanges(props);
    }

    private void X_build() {
        // One filling column. TableLayout reads 0.1 as a tenth of the height for the message row,
        // and the two FILL rows split the rest equally.
        setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { .1, TableLayout.FILL, TableLayout.FILL} }));
        add(m_messagePanel, "0,0");
        add(m_inputPanel, "0,1");
        add(m_outputPanel, "0,2");
    }

    private void X_setListeners() {
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Old and new values differ, so every child update fires again whatever its
                // source.
                firePropertyChange(PANEL_UPDATED, false, true);
            }
        };
        
        m_inputPanel.addPropertyChangeListener(InterfacePanel.PANEL_UPDATED, l);
        m_outputPanel.addPropertyChangeListener(InterfacePanel.PANEL_UPDATED, l);
        m_messagePanel.addPropertyChangeListener(MessagesClearancePanel.PANEL_UPDATED, l);
    }
    
}

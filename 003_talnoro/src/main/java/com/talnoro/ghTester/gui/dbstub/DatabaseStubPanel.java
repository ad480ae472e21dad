/*
 * Base Swing panel for database stub views. Each view accessor returns null and disposePanel does
 * nothing, so subclasses override only the views they provide and callers must allow for null.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghTester.gui.resourceviewer.PageProvider;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;

public abstract class DatabaseStubPanel extends JPanel implements PageProvider{
    private static final long serialVersionUID = 1L;
    
    public JList getQueries(){
        return null;
    }
    
    public JTable getTables(){
        return null;
    }    
    
    public JTable getSequences(){
        return null;
    }
    
    public JComboBox getStoredProcedures(){
        return null;
    }
    
    public JTable getStoredProcedureInvocations(){
        return null;
    }

    public void disposePanel() {
        // do nothing
    }
}

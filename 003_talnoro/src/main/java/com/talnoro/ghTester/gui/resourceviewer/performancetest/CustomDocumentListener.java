package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Supports disabling of the document listener events.
 * 
 * 
 */
public abstract class CustomDocumentListener implements DocumentListener, ActionListener {
    /**
     * Starts enabled. While disabled, events are dropped, not queued, so a programmatic edit made
     * while disabled never reaches doUpdate, even after re-enabling.
     */
    private boolean m_isEnabled = true;
    
    /** 
     * Disables the listener, a DocumentEvent will be ignored when
     * the document is updated.
     * 
     * @param isEnabled 
     *            <code>false</code> to disable the listener, <code>true</code> to enable.
     */
    public void setEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }
    
    /**
     * Determines if the listener is enabled or not. A document event will
     * only be actioned if it is enabled. Default is <code>true</code>.
     * 
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    public boolean isEnabled() {
        return m_isEnabled;
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if( isEnabled()) {
            doUpdate();
        }
    }

    /**
     * Attribute-only changes are treated like text edits and also trigger doUpdate.
     */
    @Override
    public void changedUpdate( DocumentEvent e ) {
        if( isEnabled()) {
            doUpdate();
        }
    }

    @Override
    public void insertUpdate( DocumentEvent e ) {
        if( isEnabled()) {
            doUpdate();
        }
    }

    @Override
    public void removeUpdate( DocumentEvent e ) {
        if( isEnabled()) {
            doUpdate();
        }
    }

    /**
     * A handler for processing the changes associated with either an action event or a document event.
     */
    public abstract void doUpdate();

}

package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A class to deal with combo-boxes where the user may wish to 
 * temporarily disable the action event.
 * 
 *
 */
public abstract class CustomItemListener implements ItemListener {
    private boolean m_enabled = true;
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        // doUpdate runs for every item event, DESELECTED as well as SELECTED, so one combo-box
        // selection change normally calls it twice.
        if (m_enabled) {
            doUpdate();
        }
    }
    
    /**
     * Enable or disable this class.
     * 
     * @param enabled 
     *            <b>true</b> to enable, <b>false</b> otherwise.
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
    }
    
    /**
     * The update routine to execute.
     */
    protected abstract void doUpdate();

}

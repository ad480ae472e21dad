/*
 * Hosts a SleepActionPanel as the editor view of a SleepActionDefinition. The panel is built
 * lazily on the first getComponent call, bound to the definition's own properties, and each panel
 * change marks the editor dirty. doSave depends on getComponent having run first, because only
 * that method sets m_panel.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class SleepActionEditor extends AbstractActionEditor<SleepActionDefinition> {

    private SleepActionPanel m_panel;
    private final TagDataStore m_tagDataStore;

    public SleepActionEditor(SleepActionDefinition def, TagDataStore tagDataStore) {
        super(def);
        m_tagDataStore = tagDataStore;
    }

    @Override
    public void doSave() {
        m_panel.save();
    }

    @Override
    public JComponent getComponent(Component parent) {
        // The panel is created once and then reused, so later calls return the same component and
        // the dirty listener is attached only once.
        if(m_panel == null){
            SleepActionDefinition def = getResource();
            m_panel = new SleepActionPanel(def.getProperties(), true, m_tagDataStore);
            m_panel.addPropertyChangeListener(SleepActionPanel.PANEL_CHNAGED, new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    fireDirty();
                }
            });
        }
        return m_panel;
    }

    @Override
    public int getDefaultHeight() {
        // The editor asks for half the default height.
        return super.getDefaultHeight() / 2;
    }
}

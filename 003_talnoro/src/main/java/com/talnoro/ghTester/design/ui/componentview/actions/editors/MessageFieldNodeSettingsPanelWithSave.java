package com.talnoro.ghTester.design.ui.componentview.actions.editors;

import com.talnoro.a3.a3utils.MessageFieldNodeSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A MessageFieldNodeSettingsPanel that includes a checkbox that would allow the settings to be saved to the model.
 */
@SuppressWarnings("serial")
public class MessageFieldNodeSettingsPanelWithSave extends JPanel {
    /**
     * Starts unticked, so isSaveSettings is false until the user selects it.
     */
    private final JCheckBox m_jcbSave = new JCheckBox(GHMessages.MessageFieldNodeSettingsPanelWithSave_saveTheseSetting);
    private final MessageFieldNodeSettingsPanel m_settingsPanel;
    
    public MessageFieldNodeSettingsPanelWithSave(String dirtyProperty) {
        // The inner panel is given the same dirty property name so its change events can be
        // relayed under that name.
        m_settingsPanel = new MessageFieldNodeSettingsPanel(dirtyProperty, false);
        
        X_buildGUI();
        X_setActions(dirtyProperty);
        
    }

    public MessageFieldNodeSettingsPanel getSettingsPanel() {
        return m_settingsPanel;
    }

    public boolean isSaveSettings() {
        return m_jcbSave.isSelected();
    }
    
    private void X_buildGUI() {
        // The single column takes the full width.
        JPanel savePanel = new JPanel( new TableLayout( new double[][] { { TableLayout.FILL },
                                                                         { TableLayout.PREFERRED } } ) );
        savePanel.setBorder(BorderFactory.createTitledBorder(GHMessages.MessageFieldNodeSettingsPanelWithSave_save));
        savePanel.add(m_jcbSave, "0,0");
        
        // Rows are settings, a 5-pixel gap, then the save panel; the "0,0" and "0,2" constraints
        // depend on this order.
        setLayout( new TableLayout( new double[][] { { TableLayout.FILL },
                                                     { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );
        add(m_settingsPanel, "0,0");
        add(savePanel, "0,2");
        
    }

    /**
     * With a null dirty property no listeners are attached, so neither the checkbox nor the
     * settings panel reports changes.
     */
    private void X_setActions(final String dirtyProperty) {
        // if we have a dirty property make sure we set it if any of the children change
        if (dirtyProperty != null) {
            // if the save checkbox is selected set it dirty (need to re-save)
            m_jcbSave.addActionListener(new ActionListener()    {
                @Override
                public void actionPerformed(ActionEvent e)  {
                    // Old value false and new value true always differ, so the event is never
                    // dropped as a non-change and each click fires.
                    firePropertyChange(dirtyProperty, false, true);
                }
            });
            // ditto for changes in the settings panel
            m_settingsPanel.addPropertyChangeListener(dirtyProperty, new PropertyChangeListener()  {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Relayed from this panel, so listeners only need to register on the outer
                    // panel to see changes from either part.
                    firePropertyChange(dirtyProperty, false, true);
                }
            });
        }

        
    }
}

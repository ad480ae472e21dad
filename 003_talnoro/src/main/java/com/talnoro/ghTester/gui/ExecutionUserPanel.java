/*
 * Swing panel for choosing how execution switches user: a switch-user checkbox, an identity combo
 * limited to password identities, an exclusive su / su - choice and a separate sudo checkbox.
 * setUser pushes an ExecutionUser into the controls, and getUser builds a new one from their
 * current state. Every edit fires a "user" property change, after which listeners call getUser to
 * read the result.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExecutionUserPanel extends JPanel
{
    /**
     * Fired with null old and new values, which property-change support still delivers, so the
     * event only signals that getUser may now return something different.
     */
    public static final String USER_PROPERTY = "user";
    private final JCheckBox m_jcbSwitchUser = new JCheckBox(GHMessages.ExecutionUserPanel_switchUser, false);
    private final IdentitiesComboBox m_jcbIdentities;
    private final JRadioButton m_jrSu = new JRadioButton("su");
    private final JRadioButton m_jrSuDash = new JRadioButton("su -");
    private final JCheckBox m_jrSudo = new JCheckBox("sudo");
    
    public ExecutionUserPanel(IApplicationModel model)
    {
        m_jcbIdentities = new IdentitiesComboBox(model, IdentitiesComboBox.Mode.PASSWORD_ONLY);
        ButtonGroup g = new ButtonGroup();
        g.add(m_jrSu);
        g.add(m_jrSuDash);
        // The group keeps su and su - mutually exclusive, with su selected until setUser says
        // otherwise; sudo is a checkbox outside the group.
        g.setSelected(m_jrSu.getModel(), true);
        
        // Layout comes first, then enabling to match the unticked switch-user box, then listeners.
        X_buildGUI();
        X_updateState();
        X_addListeners();
    }

    public ExecutionUser getUser() {
        ExecutionUser user = new ExecutionUser();
        user.setEnabled(m_jcbSwitchUser.isSelected());

        ResourceReference item = m_jcbIdentities.getIdentity();
        if (item != null) {
            // The identity is copied by saving it to a fresh XML config and creating a reference
            // from that state, rather than handing over the combo's own object.
            Config c = new SimpleXMLConfig();
            item.saveState(c);
            ResourceReference clone = ResourceReference.create(c);
            user.setIdentity(clone);
        }

        // Anything other than su - being selected counts as SU.
        ExecutionUser.ExecutionUserMethod method;
        if (m_jrSuDash.isSelected()) {
            method = ExecutionUser.ExecutionUserMethod.SUDASH;
        }
        else {
            method = ExecutionUser.ExecutionUserMethod.SU;
        }
        user.setMethod(method);

        user.setSudo(m_jrSudo.isSelected());
        
        return user;
    }
    
    public void setUser(ExecutionUser executionUser) {
        m_jcbSwitchUser.setSelected(executionUser.isEnabled());
        m_jcbIdentities.setIdentity(executionUser.getIdentity());

        // Every method other than SUDASH selects su, mirroring getUser.
        switch (executionUser.getMethod()) {
        case SUDASH :
            m_jrSuDash.setSelected(true);
            break ;
        default :
            m_jrSu.setSelected(true);
            break ;
        }
        m_jrSudo.setSelected(executionUser.isSudo());

        // Enabling is re-applied here because setSelected on the checkbox does not fire its action
        // listeners.
        X_updateState();
    }

    private void X_buildGUI() {
        // Columns alternate preferred-width controls with 5-pixel gaps, placing the five controls
        // at even columns 0 to 8 in a single row that fills the height.
        double[][] sizes = new double[][] {
                {
                    TableLayout.PREFERRED,      // 0 - sudo
                    5,  
                    TableLayout.PREFERRED,      // 2 - User
                    5,
                    TableLayout.PREFERRED,      // 4 - su
                    5,
                    TableLayout.PREFERRED,      // 6 - su -
                    5,
                    TableLayout.PREFERRED      // 8 - Credentials selection
                },
                {
                    TableLayout.FILL            // 0
                }
        };

        TableLayout tableLayout = new TableLayout(sizes);
        this.setLayout(tableLayout);

        add(m_jrSudo,         "0, 0");
        add(m_jcbSwitchUser,  "2, 0");
        add(m_jrSu,           "4, 0");
        add(m_jrSuDash,       "6, 0");
        add(m_jcbIdentities,  "8, 0");
    }

    private void X_addListeners() {
        // state
        ActionListener eal = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_updateState();
            }
        };
        // The switch-user box gets two listeners: this one refreshes enabling, and the next fires
        // the property change.
        m_jcbSwitchUser.addActionListener(eal);
        
        // Event -> property change
        eal = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                firePropertyChange(USER_PROPERTY, null, null);
            }
        };
        m_jcbSwitchUser.addActionListener(eal);
        m_jrSu         .addActionListener(eal);
        m_jrSuDash     .addActionListener(eal);
        m_jrSudo       .addActionListener(eal);

        // Event -> property change
        ItemListener eil = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo box sends DESELECTED and then SELECTED when its choice changes, so
                // reacting only to SELECTED gives one property change per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    firePropertyChange(USER_PROPERTY, null, null);
                }
            }
        };
        m_jcbIdentities.addItemListener(eil);
        
    }

    private void X_updateState() {
        // Only the identity combo and the su choices follow the switch-user box; sudo stays
        // enabled regardless.
        boolean selected = m_jcbSwitchUser.isSelected();
        m_jcbIdentities.setEnabled(selected);
        m_jrSu        .setEnabled(selected);
        m_jrSuDash    .setEnabled(selected);        
    }
   
}

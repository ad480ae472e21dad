/*
 * Base panel for integrity settings: a check box titles a ButtonTitledPanel, a subclass fills the
 * panel's content through build, and ticking the box enables or disables that content and reports
 * dirty.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

abstract class IntegrityComponent<T extends IntegrityProperties> extends JComponent {

    private final ButtonTitledPanel m_buttonPanel;
    /**
     * Initialised with the field declaration, before the constructor body, so it exists when
     * passed to ButtonTitledPanel.
     */
    private final AbstractButton m_enabledButton = X_buildEnableButton();

    IntegrityComponent() {
        m_buttonPanel = new ButtonTitledPanel(m_enabledButton);
    }

    /**
     * Subclasses call this to lay out; the visitor receives the content pane to fill before the
     * titled panel is added.
     */
    final void build(Visitor<JComponent> visit) {
        setLayout(new BorderLayout());

        JComponent subPanel = m_buttonPanel.getContentPane();
        visit.visit(subPanel);

        add(m_buttonPanel, BorderLayout.CENTER);
    }

    abstract void setProperties(T props);

    /**
     * The data-source editor passes the source ID and column index joined by an underscore.
     */
    abstract T getProperties(String id);

    AbstractButton getEnableButton() {
        return m_enabledButton;
    }

    void fireDirty() {
        firePropertyChange("dirty_property", false, true);
    }

    private JCheckBox X_buildEnableButton() {
        final JCheckBox checkBox = new JCheckBox(GHMessages.IntegrityComponent_enforceDataIntegrity);
        checkBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                enableComponents(checkBox.isSelected());
                fireDirty();
            }
        });

        return checkBox;
    }

    abstract void enableComponents(boolean b);
}

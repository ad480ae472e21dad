/*
 * Builds a titled panel whose title is a check box that turns retry on or off, with interval and
 * timeout text fields below it. The check box state decides whether the fields and their labels
 * are enabled. Each toggle or text edit fires one property event, so an owning editor can react.
 * Values go in and out as raw strings through the getters and setters.
 */
package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.lang.PropertyChangeProducer;
import com.talnoro.swing.DocumentListenerAllAdapter;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A control for configuring retry steps.
 */
public class RetryConfigPanel implements PropertyChangeProducer {

    /**
     * The check box sits in this panel's title area, and the labels and fields are laid out in its
     * content pane.
     */
    private final ButtonTitledPanel component;

    private final JCheckBox enabled;

    private final IntegerTextField interval = new IntegerTextField();

    private final IntegerTextField timeout = new IntegerTextField();

    private final JLabel intervalLabel = new JLabel(GHMessages.RetryConfigPanel_interval);

    private final JLabel timeoutLabel = new JLabel(GHMessages.RetryConfigPanel_timeout);

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public RetryConfigPanel(String label) {
        this.enabled = new JCheckBox(label);
        this.component = new ButtonTitledPanel(this.enabled);

        // Order matters here. The fields are placed first and then enabled to match the check box,
        // which starts unselected, so both fields begin disabled. Listeners are attached last, so
        // this setup fires no change events.
        doLayout(component.getContentPane());
        doState();
        doListeners();
    }

    private final void doLayout(final JComponent main) {
        // Three columns and three rows: labels go in column 0 and fields in column 2, which takes
        // the spare width. Index 1 in each direction is a 5-pixel gap, so the fields sit at cells
        // 2,0 and 2,2.
        final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };

        main.setLayout(new TableLayout(size));
        main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.add(this.intervalLabel, "0,0");
        main.add(this.interval, "2,0");
        main.add(this.timeoutLabel, "0,2");
        main.add(this.timeout, "2,2");
    }

    private void doListeners() {
        this.enabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A user click updates the enabled state before listeners are told, so listeners
                // see the fields already enabled or disabled.
                doState();
                X_firePanelChanged();
            }
        });

        DocumentListener changeListener = new DocumentListenerAllAdapter() {
            public void update(DocumentEvent e) {
                X_firePanelChanged();
            }
        };
        this.interval.getDocument().addDocumentListener(changeListener);
        this.timeout.getDocument().addDocumentListener(changeListener);
    }

    private final void doState() {
        this.intervalLabel.setEnabled(isEnabled());
        this.interval.setEnabled(isEnabled());

        this.timeoutLabel.setEnabled(isEnabled());
        this.timeout.setEnabled(isEnabled());
    }

    private void X_firePanelChanged() {
        // The old and new values differ, so PropertyChangeSupport never drops this event as
        // unchanged. Each toggle or document event reaches the listeners registered for
        // panel_changed_property through the two-argument method.
        this.changeSupport.firePropertyChange("panel_changed_property", false, true);
    }

    public String getInterval() {
        return this.interval.getText();
    }

    public JComponent getJComponent() {
        return this.component;
    }

    public String getTimeout() {
        return this.timeout.getText();
    }

    public boolean isEnabled() {
        return this.enabled.isSelected();
    }

    public void setEnabled(final boolean enabled) {
        // setSelected does not notify action listeners, so the enabled state is refreshed here
        // directly and no panel change event is fired for this call.
        this.enabled.setSelected(enabled);
        doState();
    }

    public void setInterval(final String interval) {
        this.interval.setText(interval);
    }

    public void setTimeout(final String timeout) {
        this.timeout.setText(timeout);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {}

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {}

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(propertyName, listener);
    }
}

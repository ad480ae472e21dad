/*
 * Captures how to subscribe to IDocs on an SAP RFC transport: an IDoc type, a choice between
 * participating and watching, and a poll interval. The constructor builds the widgets, disabling
 * watch when the transport cannot record, and then lays them out once. The subscribeMode field is
 * the shared state and is changed only through setSubscribeMode. That method fires a property
 * change, which re-syncs both radio buttons and enables the poll interval only in WATCH mode.
 * saveState and restoreState round-trip the three values through Config, and restoring goes
 * through setSubscribeMode so the widgets follow. Schema choice is inherited from the IDoc variant
 * of FixedMessageTypePanel.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.NumericDocument;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Defines the pane for capturing input for subscribing to an IDoc.
 */
public class IDocSubscriberPane extends FixedMessageTypePanel {

    private final ScrollingTagAwareTextField idoc;
    /**
     * Starts as PARTICIPATE, which is also the fallback when no saved mode exists.
     */
    private SubscribeMode subscribeMode = SubscribeMode.PARTICIPATE;
    private final JComponent m_component;
    private final JRadioButton participate;
    private final JRadioButton watch;
    private final JTextField pollInterval;
    private final SAPRFCTransport transport;
    /**
     * Carries only the subscribeMode property and is used inside this pane to keep the widgets in
     * step with the field.
     */
    private final PropertyChangeSupport changeSupport = new SwingPropertyChangeSupport(this);

    public IDocSubscriberPane( Transport transport, TagSupport ts) {
        super( ts, SAPGUIFactory.FixedSchemaType.IDOC);

        // Throws ClassCastException if given any transport other than SAPRFCTransport.
        this.transport = (SAPRFCTransport)transport;
        this.idoc = getTagSupport().createTagAwareTextField();
        this.participate = new JRadioButton(GHMessages.IDocSubscriberPane_participate);
        this.watch = new JRadioButton(GHMessages.IDocSubscriberPane_watch);
        // When the transport cannot record, the selection rules below always show PARTICIPATE as
        // selected, whatever the field holds.
        watch.setEnabled(this.transport.canRecord());
        this.pollInterval = new JTextField(10);
        // Accepts integer text only. The default of 10 matches the default used by restoreState.
        this.pollInterval.setDocument(new NumericDocument(NumericDocument.INTEGER, true));
        this.pollInterval.setText(String.valueOf(10));
        // Must run last, because the layout reads subscribeMode and the watch button's enabled
        // state and adds the widgets created above.
        m_component = X_getIDocPanel();
    }

    @Override
    public void setListeners(ListenerFactory factory) {
        // These factory listeners are added alongside the mode-setting listeners from
        // X_getIDocPanel. A click therefore both updates subscribeMode and reaches the factory's
        // listener.
        idoc.getDocument().addDocumentListener(factory.createDocumentListener());
        participate.addActionListener(factory.createActionListener());
        watch.addActionListener(factory.createActionListener());
        pollInterval.getDocument().addDocumentListener(factory.createDocumentListener());
    }

    @Override
    public void saveState(Config config) {
        config.set( "idocType", idoc.getText());
        // Stores the enum value itself, which restoreState reads back with getEnum.
        config.set("subscribeMode", subscribeMode);
        config.set("pollInterval", pollInterval.getText());
    }

    @Override
    public void restoreState(Config state) {
        // A missing key keeps whatever text the field already holds.
        idoc.setText( state.getString( "idocType", idoc.getText()));
        setSubscribeMode(state.getEnum(SubscribeMode.class, "subscribeMode", SubscribeMode.PARTICIPATE));
        // Saved as text but read back as an int, defaulting to 10 when the key is absent.
        pollInterval.setText(String.valueOf(state.getInt("pollInterval", 10)));
    }

    @Override
    public void setEnabled( boolean enable) {
        // Only the IDoc type field follows enablement; the mode buttons and the poll interval are
        // left as they are.
        if( idoc != null) {
            idoc.setEnabled(enable);
        }
    }

    @Override
    public void onChanged(MapChangeListener.Change change) {
    }

    @Override
    public void getMessage( Message msg) {}

    @Override
    public void setMessage( Message msg) {}

    @Override
    @SuppressWarnings("rawtypes")
    protected JComponent getEditorComponent() {
        return m_component;
    }

    private JPanel X_getIDocPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout( gridbag);
        GridBagConstraints c = new GridBagConstraints();
        // Grid: row 0 holds participate, watch, the poll label, the poll field and a filler. Row 1
        // holds the type label and the IDoc field spanning columns 1 to 4.
        c.insets = new Insets( 4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        c.weighty = 0.0;

        c.gridx = 0;
        c.gridy = 0;
        ButtonGroup buttonGroup = new ButtonGroup();
        // Example: a restored mode of WATCH on a transport that cannot record shows participate
        // selected and watch unselected, while the field still holds WATCH.
        participate.setSelected(subscribeMode == SubscribeMode.PARTICIPATE || !watch.isEnabled());
        participate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setSubscribeMode(SubscribeMode.PARTICIPATE);
            }
        });
        buttonGroup.add(participate);
        gridbag.setConstraints(participate, c);
        panel.add(participate);

        watch.setSelected(subscribeMode == SubscribeMode.WATCH && watch.isEnabled());
        watch.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setSubscribeMode(SubscribeMode.WATCH);
            }
        });

        // Reapplies the same selection rule as the initial setup after every mode change,
        // including changes made by restoreState.
        changeSupport.addPropertyChangeListener("subscribeMode", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                watch.setSelected(subscribeMode == SubscribeMode.WATCH && watch.isEnabled());
                participate.setSelected(subscribeMode == SubscribeMode.PARTICIPATE || !watch.isEnabled());
            }
        });

        buttonGroup.add(watch);
        c.gridx = 1;
        gridbag.setConstraints(watch, c);
        panel.add(watch);

        JLabel pollLabel = new JLabel(GHMessages.IDocSubscriberPane_pollIntervals);
        c.gridx = 2;
        gridbag.setConstraints(pollLabel, c);
        panel.add(pollLabel);

        c.gridx = 3;
        gridbag.setConstraints(pollInterval, c);
        panel.add(pollInterval);

        // Makes the poll interval editable only in WATCH mode, applied each time the mode changes.
        changeSupport.addPropertyChangeListener("subscribeMode", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                pollInterval.setEnabled(subscribeMode == SubscribeMode.WATCH);
            }
        });

        // Filler.
        JLabel label = new JLabel();
        c.gridx = 4;
        // The filler takes all spare width, so the row 0 controls stay packed to the left.
        c.weightx = 1.0;
        gridbag.setConstraints(label, c);
        panel.add(label);

        label = new JLabel( GHMessages.IDocSubscriberPane_iDocType);
        c.weightx = 0.0;
        c.gridx = 0;
        c.gridy = 1;
        gridbag.setConstraints(label, c);
        panel.add(label);

        c.fill = GridBagConstraints.HORIZONTAL;
        // Spans columns 1 to 4, the full width of the row above.
        c.gridwidth = 4;
        c.gridx = 1;
        c.gridy = 1;
        gridbag.setConstraints(idoc, c);
        panel.add(idoc);

        return panel;
    }

    private void setSubscribeMode(SubscribeMode subscribeMode) {
        // This will set the subscribe mode and inform the subscriber pane
        changeSupport.firePropertyChange("subscribeMode", this.subscribeMode, this.subscribeMode = subscribeMode);
    }
}

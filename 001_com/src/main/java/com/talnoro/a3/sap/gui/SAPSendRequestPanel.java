/*
 * Keeps an RFC request's invocation type and inbound queue name and shows them as three radio
 * buttons, a queue-name field and a browse button. Both values change only through
 * setInvocationType and setQueueName, which fire property events on changeSupport before storing.
 * Listeners registered in getEditorComponent turn those events into button selections, the field's
 * text and the enabling of the queue controls. Edits in the widgets call the same setters, so
 * widgets and fields stay in step whichever side changes first. getMessage writes both values as
 * message fields; setMessage and restoreState read them back through the setters.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.sap.JCo.JCoInvocation.RFCInvocationType;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.tags.TagSupport;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * A panel for sending RFC requests, selecting the invocation type and,
 * for queued invocations, the inbound queue name.
 * <p>
 * The {@link SAPRFCTransport} is used to browse the available queue names.
 */
final class SAPSendRequestPanel extends FixedMessageTypePanel
{
    /**
     * Passing true makes listeners run on the Swing event dispatch thread, which matters because
     * they update widgets.
     */
    private final PropertyChangeSupport changeSupport =
        new SwingPropertyChangeSupport(this, true);
    /**
     * Null until it is first set, so the first setInvocationType call always fires an event.
     */
    private RFCInvocationType invocationType;
    /**
     * Never null, because setQueueName turns null into an empty string.
     */
    private String queueName = "";

    private final SAPRFCTransport transport;

    /**
     * Set the basic embedded context provider, the schema type of the
     * request panel, and the transport used to browse queue names.
     */
    SAPSendRequestPanel(
            final TagSupport contextProvider,
            final SAPGUIFactory.FixedSchemaType schemaType,
            SAPRFCTransport transport) {
        super(contextProvider, schemaType);
        this.transport = transport;
    }

    /**
     * Add the controls for the invocation type and queue name.
     */
    @Override
    protected JComponent getEditorComponent() {
        // called for its side effects only; the result is not used
        super.getEditorComponent();

        //stores everything
        final JPanel top=new JPanel();

        //layout
        final double border=5;
        // Four columns: the radio button, a zero-width gap, the label, then the field and the
        // browse button, each after a 5-pixel gap; one row for each invocation type.
        final double[][] size=new double[][]{
            {TableLayout.PREFERRED, 0, TableLayout.PREFERRED, border, TableLayout.PREFERRED, border, TableLayout.PREFERRED},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
        };

        top.setLayout(new TableLayout(size));

        //create group of three radio buttons
        final ButtonGroup buttonGroup=new ButtonGroup();
        final JRadioButton synchronousCB=new JRadioButton(GHMessages.SAPGUIFactory_synchronous);
        // The buttons and queue controls start from the values held when the editor is built;
        // later changes arrive through changeSupport.
        synchronousCB.setSelected(invocationType == RFCInvocationType.SYNCHRONOUS);

        final JRadioButton transactionalCB=new JRadioButton(GHMessages.SAPGUIFactory_transactional);
        transactionalCB.setSelected(invocationType == RFCInvocationType.TRANSACTIONAL);

        final JRadioButton queuedCB=new JRadioButton(GHMessages.SAPGUIFactory_queued);
        queuedCB.setSelected(invocationType == RFCInvocationType.QUEUED);

        final JTextField queueNameText = new JTextField(queueName);
        queueNameText.setEnabled(invocationType == RFCInvocationType.QUEUED);
        queueNameText.setToolTipText(GHMessages.SAPGUIFactory_inboundQueueName);

        final JButton queueNameDialogButton=new JButton(GHMessages.SAPGUIFactory_browse);
        queueNameDialogButton.setEnabled(invocationType == RFCInvocationType.QUEUED);
        // Each click opens a new PatternSelect seeded with the transport and the current queue
        // name. When its pattern property changes, the pattern becomes the queue name, which the
        // queueName listener below then copies into the text field.
        queueNameDialogButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final PatternSelect queueNameDialog = getQueueNameDialog(
                        queueNameDialogButton);
                queueNameDialog.addPropertyChangeListener(
                        "pattern", //$NON-NLS-1$
                        new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                setQueueName(queueNameDialog.getPattern());
                            }
                        });
                queueNameDialog.setVisible(true);
            }
        });

        //...and add to button group
        buttonGroup.add(queuedCB);
        buttonGroup.add(transactionalCB);
        buttonGroup.add(synchronousCB);

        //the invocation type is set when a radio button is selected
        class InvocationTypeListener extends AbstractAction {
            final RFCInvocationType type;

            InvocationTypeListener(RFCInvocationType type) {
                this.type = type;
            }

            @Override
            public void actionPerformed(ActionEvent event) {
                setInvocationType(type);
            }
        }
        synchronousCB.addActionListener(
                new InvocationTypeListener(RFCInvocationType.SYNCHRONOUS));
        transactionalCB.addActionListener(
                new InvocationTypeListener(RFCInvocationType.TRANSACTIONAL));
        queuedCB.addActionListener(
                new InvocationTypeListener(RFCInvocationType.QUEUED));

        // Every insert or removal passes the field's whole text to setQueueName.
        queueNameText.getDocument().addDocumentListener( new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setQueueName(queueNameText.getText());
            }
        });

        // Ticks its button when the new type equals the button's type and clears it otherwise, so
        // the selection is right even when the type comes from setMessage or restoreState.
        class InvocationTypeChangeBinder implements PropertyChangeListener {
            private final JRadioButton checkBox;
            private final RFCInvocationType invocationType;

            InvocationTypeChangeBinder(RFCInvocationType invocationType, JRadioButton checkBox) {
                this.checkBox = checkBox;
                this.invocationType = invocationType;
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                checkBox.setSelected(evt.getNewValue() == invocationType);
            }
        }
        changeSupport.addPropertyChangeListener(
                "invocationType", //$NON-NLS-1$
                new InvocationTypeChangeBinder(
                        RFCInvocationType.SYNCHRONOUS, synchronousCB));
        changeSupport.addPropertyChangeListener(
                "invocationType", //$NON-NLS-1$
                new InvocationTypeChangeBinder(
                        RFCInvocationType.TRANSACTIONAL, transactionalCB));
        changeSupport.addPropertyChangeListener(
                "invocationType", //$NON-NLS-1$
                new InvocationTypeChangeBinder(
                        RFCInvocationType.QUEUED, queuedCB));

        changeSupport.addPropertyChangeListener(
                "queueName", //$NON-NLS-1$
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // When the change came from typing, this runs while the field's document
                        // is still notifying, and Swing refuses the mutation with
                        // IllegalStateException. Ignoring it leaves the field holding that same
                        // text. firePropertyChange skips equal non-null values, so no loop arises.
                        String newName = String.valueOf(evt.getNewValue());
                        try {
                            queueNameText.setText(newName);
                        } catch (IllegalStateException e) {
                            // ignored
                        }
                    }
                });
        changeSupport.addPropertyChangeListener(
                "invocationType", //$NON-NLS-1$
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The queue field and the browse button are enabled only for QUEUED.
                        boolean enabled =
                            evt.getNewValue() == RFCInvocationType.QUEUED;
                        queueNameText.setEnabled( enabled );
                        queueNameDialogButton.setEnabled( enabled );
                    }
                });
        queueNameText.setColumns(30);

        top.add(synchronousCB, "0,0"); //$NON-NLS-1$
        top.add(transactionalCB, "0,1"); //$NON-NLS-1$

        top.add(queuedCB, "0,2"); //$NON-NLS-1$
        top.add(new JLabel(GHMessages.SAPGUIFactory_queueName), "2,2"); //$NON-NLS-1$
        top.add(queueNameText, "4,2"); //$NON-NLS-1$
        top.add(queueNameDialogButton, "6,2"); //$NON-NLS-1$

        return top;
    }

    /**
     * Builds a new dialog for each call, starting from the current queue name.
     */
    private PatternSelect getQueueNameDialog( JComponent parent ) {
        return new PatternSelect(parent, this.transport, this.queueName );
    }

    @Override
    public void getMessage(Message message) {
        // Writes the type as its enum constant name and the queue name as stored, which is never
        // null.
        MessageField messageField=new MessageField();
        messageField.setName("invocationType"); //$NON-NLS-1$
        messageField.setValue(invocationType.name());
        message.add(messageField);

        messageField=new MessageField();
        messageField.setName("queueName"); //$NON-NLS-1$
        messageField.setValue(queueName);
        message.add(messageField);
    }

    @Override
    public void setMessage(Message message) {
        // SYNCHRONOUS is passed as the fallback type; a null queue name becomes empty in
        // setQueueName.
        setInvocationType(SAPUtils.getEnumFieldValue(RFCInvocationType.class, "invocationType", message, RFCInvocationType.SYNCHRONOUS)); //$NON-NLS-1$
        setQueueName(SAPUtils.getStringFieldValue("queueName", message)); //$NON-NLS-1$
    }

    @Override
    public void restoreState(Config config)
    {
        // Uses the same fallback as setMessage, reading the Config keys invocationType and
        // queueName.
        setInvocationType(config.getEnum(RFCInvocationType.class, "invocationType", RFCInvocationType.SYNCHRONOUS)); //$NON-NLS-1$
        setQueueName(config.getString("queueName")); //$NON-NLS-1$
    }

    /**
     * Fires before storing, and listeners read the new value from the event rather than from the
     * field. firePropertyChange sends nothing when the old and new values are equal and non-null,
     * so reselecting the current type is silent.
     */
    private void setInvocationType(RFCInvocationType invocationType) {
        changeSupport.firePropertyChange(
                "invocationType", //$NON-NLS-1$
                this.invocationType,
                invocationType);
        this.invocationType = invocationType;
    }

    private void setQueueName(String newQueueName) {
        // Null becomes an empty string, so neither the field nor the message ever carries null.
        String queueName = newQueueName==null ? "" : newQueueName; //$NON-NLS-1$
        changeSupport.firePropertyChange(
                "queueName", //$NON-NLS-1$
                this.queueName, queueName);
        this.queueName = queueName;
    }
}

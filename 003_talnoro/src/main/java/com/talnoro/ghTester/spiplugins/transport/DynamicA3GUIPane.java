/*
 * Hosts an SPI PropertiesEditor, plus an optional message type combo box, inside an A3 GUI pane.
 * The pane converts the editor's values to and from a Message ("fields" child, with the type ID
 * under "__spiInternal") and to and from a Config ("MessageType" plus a "fields" list of
 * fieldName/value children). A3MessageToProperties and ConfigToProperties read these layouts back.
 * Either part may be null, and each method then skips it. Combo selections are forwarded as
 * message-type-selected events and editor edits as contents-changed events.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.DefaultGUIPane;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.messagetype.AbstractMessageTypeModel;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.config.Config;
import com.talnoro.tags.TagSupport;
import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditedListener;
import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditor;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

class DynamicA3GUIPane extends DefaultGUIPane {

    private final MessageTypeComboBox jcbMessageType;
    private final PropertiesEditor propertiesEditor;

    private DynamicA3GUIPane(final TagSupport ts, final PropertiesEditor editor,
            final MessageTypeComboBox types) {
        super(ts);
        this.propertiesEditor = editor;
        this.jcbMessageType = types;
        installListeners();
        if (types != null) {
            // Fires the initial selection once, so listeners learn the default type as soon as the
            // pane exists; panes without a combo skip this.
            fireMessageTypeSelected(this.jcbMessageType.getSelectedMessageType());
        }
    }

    /**
     * Factory model which will create an A3GUIPane which supports MessageTypes.
     */
    public static A3GUIPane createWithMessageTypes(final TagSupport ts, final PropertiesEditor propertiesEditor) {
        // The anonymous model's initializer adds Byte Array before XML, and only the ID of the
        // selected one is stored.
        final MessageTypeModel model = new AbstractMessageTypeModel() {
            {
                addMessageType(new ByteArrayMessageType());
                addMessageType(new XmlMessageType());
            }
        };

        final MessageTypeComboBox types = new MessageTypeComboBox(model);
        return new DynamicA3GUIPane(ts, propertiesEditor, types);
    }

    /**
     * With a null combo, getMessageTypeComboBox returns null and neither getMessage nor saveState
     * write a message type.
     */
    public static A3GUIPane createWithoutMessageTypes(final TagSupport ts, final PropertiesEditor editor) {
        return new DynamicA3GUIPane(ts, editor, null);
    }

    /**{@inheritDoc}*/
    @Override
    public MessageTypeComboBox getMessageTypeComboBox(String formatterId) {
        return jcbMessageType;
    }

    protected JComponent getEditorComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        // A null editor leaves the returned panel empty.
        if (propertiesEditor != null) {
            panel.add(propertiesEditor.getEditorComponent(), BorderLayout.CENTER);
        }
        return panel;
    }

    /**{@inheritDoc}*/
    @Override
    public void getMessage(final Message message) {
        super.getMessage(message);

        if (jcbMessageType != null) {
            final Message spiInternal = new DefaultMessage();
            spiInternal.add(new MessageField("messageType", jcbMessageType.getSelectedMessageType().getID()));
            // The selected type ID is nested under "__spiInternal" so that setMessage can restore
            // it apart from the editor's own fields.
            message.add(new MessageField("__spiInternal", spiInternal));
        }

        if(propertiesEditor != null) {
            final Message fields = new DefaultMessage();
            final Map<String, String> values = propertiesEditor.getValues();
            for (final Map.Entry<String, String> entry : values.entrySet()) {
                final MessageField field = new MessageField(entry.getKey(), entry.getValue());
                fields.add(field);
            }
            // Each editor entry becomes one child field, for example {host=localhost} gives
            // fields/host = "localhost", the "fields" name that A3MessageToProperties looks up.
            message.add(new MessageField("fields", fields));
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void setMessage(final Message message) {
        super.setMessage(message);
        if (this.jcbMessageType != null) {

            final MessageType currentType = this.jcbMessageType.getSelectedMessageType();
            final MessageField spiInternal = message.getChild("__spiInternal");
            if (spiInternal != null) {
                final MessageField messageType = ((Message) spiInternal.getValue()).getChild("messageType");
                if (messageType != null) {
                    this.jcbMessageType.setSelectedMessageType(String.valueOf(messageType.getValue()));
                }
            }

            // The item listener only fires when the selection actually changes, so if the stored
            // type equals the current one (say XML both times) the event is fired here instead; if
            // it changed, the listener has already fired it.
            if (currentType == this.jcbMessageType.getSelectedMessageType()) {
                fireMessageTypeSelected(this.jcbMessageType.getSelectedMessageType());
            }
        }

        if (propertiesEditor != null) {
            final MessageField fields = message.getChild("fields");
            if (fields != null) {
                // The cast expects "fields" to hold a Message, and String.valueOf turns a null
                // field value into the text "null".
                final Message msgFields = (Message) fields.getValue();
                for (int i = 0; i < msgFields.size(); i++) {
                    final MessageField field = msgFields.get(i);
                    propertiesEditor.setValue(field.getName(), String.valueOf(field.getValue()));
                }
            }
        }
        // Registers a listener on the editor that turns each later edit into a contents-changed
        // event.
        installEditListeners();
    }

    /**{@inheritDoc}*/
    @Override
    public void saveState(final Config cfg) {
        super.saveState(cfg);
        // cfg is cleared before the MessageType entry and the fields list are written.
        cfg.clear();
        if (jcbMessageType != null) {
            cfg.set("MessageType", jcbMessageType.getSelectedMessageType().getID());
        }

        if (propertiesEditor != null) {
            // One child per entry, holding fieldName and value; {host=localhost} becomes a child
            // with fieldName=host and value=localhost, the layout ConfigToProperties.getValue
            // searches.
            final Config fields = cfg.createNew("fields");
            final  Map<String, String> values = propertiesEditor.getValues();
            for (final Map.Entry<String, String> entry : values.entrySet()) {
                final Config field = fields.createNew();
                field.set("fieldName", entry.getKey());
                field.set("value", entry.getValue());
                fields.addChild(field);
            }
            cfg.addChild(fields);
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void restoreState(final Config cfg) {
        super.restoreState(cfg);

        if (jcbMessageType != null) {
            jcbMessageType.setSelectedMessageType(cfg.getString("MessageType", null));
        }
        if (propertiesEditor != null) {
            final Config fields = cfg.getChild("fields");
            if (fields != null) {
                Iterator<Config> fieldIterator = fields.getChildren().iterator();
                while (fieldIterator.hasNext()) {
                    final Config field = fieldIterator.next();
                    try {
                        // Missing fieldName or value fall back to "", and an
                        // IllegalArgumentException for one field is printed so that the remaining
                        // fields are still applied.
                        propertiesEditor.setValue(field.getString("fieldName", ""), field.getString("value", ""));
                    }catch (final IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                }
            }
        }
        installEditListeners();
    }

    /**
     * Pass any events from the message type combo box onto our listeners.
     */
    private void installListeners(){
        if (jcbMessageType == null) {
            return;
        }
        jcbMessageType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireMessageTypeSelected(jcbMessageType.getSelectedMessageType());
                }
            }
        });
    }

    /**
     * Pass any events from the properties editor onto our listeners.
     */
    private void installEditListeners() {
        if (propertiesEditor != null){
            propertiesEditor.addPropertiesEditedListener(new PropertiesEditedListener() {
                public void propertiesEdited() {
                    fireContentsChanged();
                }
            });
        }
    }
}

/*
 * A GUI pane for transports whose message schema is fixed rather than edited. It shows an empty
 * panel, stores and restores no state, and ignores messages, listeners and enablement. Its only
 * real work is getDefaultMessageType, which picks an SapMessageType variant from the fixed schema
 * kind given at construction. Each variant's getSchema replaces the caller's schema name with a
 * per-transport schema source id, but only when the schema provider already has that source
 * registered.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.a3.sap.BAPIRFCSchemaSource;
import com.talnoro.a3.sap.IDocSchemaNameUtils;
import com.talnoro.config.Config;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.MapChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Defines the pane with the corresponding fixed type for the transport
 */
class FixedMessageTypePanel extends A3GUIPane {

    /**
     * Set once in the constructor and read only by getDefaultMessageType. The IDoc subscriber pane
     * passes IDOC.
     */
    private final SAPGUIFactory.FixedSchemaType m_type;
    /**
     * One empty panel per instance, returned on every getEditorComponent call because there is
     * nothing to edit.
     */
    private final JPanel s_emptyPanel = new JPanel();

    public FixedMessageTypePanel( TagSupport ts, SAPGUIFactory.FixedSchemaType type) {
        super( ts);
        m_type = type;
    }

    @Override
    @SuppressWarnings("rawtypes")
    protected JComponent getEditorComponent() {
        return s_emptyPanel;
    }

    @Override
    public void saveState(Config config) {
        // we're not editing we don't store anything
    }

    @Override
    public void getMessage( Message target) {
        // we don't have a message to retrieve
    }

    @SuppressWarnings("rawtypes")
    @Override
    public MessageType getDefaultMessageType(final String logicalTransportId, final SchemaProvider schemaProvider, RootSelector rootSelector) {
        // A null m_type makes this switch throw NullPointerException before any branch runs.
        switch(m_type) {
        case IDOC:
            // The anonymous subclass captures logicalTransportId and schemaProvider. Example: with
            // a transport id set and a source registered under the id derived from it, getSchema
            // returns that derived id. Otherwise currentSchemaName is returned unchanged, even
            // when it is null.
            return new SapMessageType(schemaProvider, rootSelector) {
                @Override
                public String getSchema(String currentSchemaName) {
                    if (logicalTransportId != null ) {
                        // see if we have our local schema id registered in the
                        // provider if so then use this is the schema id
                        final String schemaSourceId = IDocSchemaNameUtils.createSchemaSourceId(logicalTransportId);
                        if (schemaProvider.getSource(schemaSourceId) != null) {
                            return schemaSourceId;
                        }
                    }
                    return currentSchemaName;
                }
            };
        // Applies the same rule as the IDOC branch, but the source id is derived through
        // BAPIRFCSchemaSource instead of IDocSchemaNameUtils.
        case BAPIRFC:
            return new SapMessageType(schemaProvider, rootSelector) {
                @Override
                public String getSchema(String currentSchemaName) {
                    if (logicalTransportId != null ) {
                        final String schemaSourceId = BAPIRFCSchemaSource.createSchemaSourceId(logicalTransportId);
                        if (schemaProvider.getSource(schemaSourceId) != null) {
                            return schemaSourceId;
                        }
                    }
                    return currentSchemaName;
                }
            };
        default:
            // Reached only if FixedSchemaType gains a constant that has no branch here.
            throw new IllegalStateException();
        }
    }

    @Override
    public void restoreState( Config state) {
        // we're not editing we don't store anything
    }

    @Override
    public void setListeners(ListenerFactory factory) {
    }

    @Override
    public void setMessage(Message msg) {
    }

    @Override
    public void setEnabled(boolean enable) {
    }

    public void onChanged(MapChangeListener.Change change) {}
}

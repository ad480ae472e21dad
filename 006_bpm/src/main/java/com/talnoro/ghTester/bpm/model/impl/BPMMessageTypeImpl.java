package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

/**
 * An implementation of the <code>MessageType</code> interface for the BPM
 * domain.
 */
public final class BPMMessageTypeImpl implements MessageType {
    /** the schema name. */
    private final String m_schemaName;
    /** and the root. */
    private final Root m_root;

    /**
     * A constructor.
     * @param schemaName the schema name for the message type.
     * @param rootId the id of the root element.
     */
    public BPMMessageTypeImpl(String schemaName, String rootId) {
        m_schemaName = schemaName;
        // The schema is looked up once, here, so a schema registered later is not seen by this
        // instance.
        Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(m_schemaName);
        if (schema != null) {
            // The cast through Object makes the compiler accept it, but a child that is not a Root
            // throws ClassCastException at run time.
            m_root = (Root) (Object) schema.getRoots().getChild(rootId);
        } else {
            // An unknown schema name leaves the root null, so getDefaultRoot returns null.
            m_root = null;
        }
    }

    @Override
    public String getID() {
        // Every instance reports this same ID, whatever its schema.
        return "bpm.messagetype";
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public Root getDefaultRoot(String schema) {
        // The argument is ignored and the root fixed at construction is returned.
        return m_root;
    }

    @Override
    public String getSchema(String currentSchemaName) {
        // The argument is ignored and the constructor's schema name is always returned.
        return m_schemaName;
    }

    @Override
    public SchemaType[] getSchemaTypes() {
        return null;
    }
}

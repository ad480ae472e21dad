package com.talnoro.ghTester.project.resourcehandler;

import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.schema.SchemaType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Implementation of a <code>MessageSchema</code> used to specify the
 * message formatter associated with a resource handler.
 */
public class ResourceHandlerMessageSchema implements MessageSchema
{
    /**
     * These schemas types are unmodifyable via the MessageSchema interface.
     */
    private final Collection<SchemaType> m_schemaTypes = Collections.synchronizedCollection( new LinkedHashSet<SchemaType>() );
    private final String m_formatterId;

    /**
     * Creates an instance with the given message formatter ID.
     * 
     * @param formatterID the message formatter ID
     */
    public ResourceHandlerMessageSchema( String formatterID )
    {
        m_formatterId = formatterID;
    }

    /**
     * Returns the live synchronized collection, so additions show up in getSupportedSchemaTypes.
     */
    public Collection<SchemaType> getSchemaTypeCollection()
    {
        return m_schemaTypes;
    }

    public String getMessageFormatterID()
    {
        return m_formatterId;
    }

    @Override
    public SchemaType[] getSupportedSchemaTypes() {
        // If the collection grows between size() and toArray(), toArray allocates a larger array.
        SchemaType[] array = m_schemaTypes.toArray( new SchemaType[ m_schemaTypes.size() ] );
        // An empty collection yields null, not a zero-length array.
        return (array.length > 0) ? array : null;
    }

    @Override
    public String getSchemaSourceID() {
        // Always null.
        return null;
    }
}

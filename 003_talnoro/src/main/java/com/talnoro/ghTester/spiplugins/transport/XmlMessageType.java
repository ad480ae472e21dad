/*
 * Defines the XML message type, identified by ID and shown as "XML". Its schema is resolved by
 * getCompatibleSchemaSourceId from the current schema name and the XML schema source type.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

class XmlMessageType extends AbstractMessageType {

    public static final String ID = "xml.message.type";
    
    @Override
    public String getDisplayName() {
        return "XML";
    }

    @Override
    public String getID() {
        return ID; 
    }
    
    @Override
    public String getSchema( String currentSchemaName ) {
        return getCompatibleSchemaSourceId( currentSchemaName, XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text());
    }
}

package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.editor.messageeditor.AbstractMessageType;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.messagetype.RootSelector;
import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;

import java.util.Collection;

/**
 * Message type whose schema comes from a MessageSchema or, when that has no source ID, from an
 * auxiliary schema source held by a SchemaProvider. hasAuxiliarySchemaSource also switches off the
 * default root when that source exists.
 */
public class MessageActionEditorMessageType extends AbstractMessageType {

	   private final MessageSchema messageSchema;
	   private final String auxiliarySchemaSourceID;
	   private final SchemaProvider schemaProvider;
	   private final String id;

	   public MessageActionEditorMessageType( final String id, final MessageSchema schema, final String auxiliarySchemaSourceID, final SchemaProvider schemaProvider, final RootSelector rootSelector ) {
	      super( rootSelector );
	      this.id = id;
	      this.messageSchema = schema;
	      this.auxiliarySchemaSourceID = auxiliarySchemaSourceID;
           this.schemaProvider = schemaProvider;
       }

	   @Override
	   public String getID()
	   {
	      return id;
	   }

	   public String getDisplayName()
	   {
	      return null;
	   }

	   @Override
	   public Root getDefaultRoot(final String schema) {
	        // With a resolvable auxiliary source the default root is null, and otherwise the
	        // inherited default root is used.
	        return hasAuxiliarySchemaSource() ? null : super.getDefaultRoot(schema);
	   }

	  @Override
	public String getSchema( final String currentSchemaName )
	   {
	      // A null messageSchema keeps the current name before any auxiliary source is looked at,
	      // so the auxiliary source is used only when a schema exists but has no source ID.
	      if( messageSchema == null )
	      {
	         return currentSchemaName;
	      }
	      String defaultSchema = messageSchema.getSchemaSourceID();
	      if( defaultSchema != null )
	         return getCompatibleSchemaSourceId( currentSchemaName, defaultSchema );
	      if (hasAuxiliarySchemaSource()) {
	          // When the source has several schemas, the first one the collection's iterator
	          // yields is chosen. An empty collection gives null.
	          final Collection<String> schemas = schemaProvider.getSchemasBySource( auxiliarySchemaSourceID );
	          if ( schemas.isEmpty() ) {
	              return null;
	          }
	          return schemas.iterator().next();
	      }

	      return null;
	   }

	   @Override
	   public SchemaType[] getSchemaTypes()
	   {
	      if( messageSchema == null )
	      {
	         return null;
	      }
	      return messageSchema.getSupportedSchemaTypes();
	   }

	    private boolean hasAuxiliarySchemaSource() {
	        // The ID alone is not enough: the provider must also resolve it to a source. A null
	        // schemaProvider is never reached when the ID is null.
	        return auxiliarySchemaSourceID != null && schemaProvider.getSource(auxiliarySchemaSourceID) != null;
	    }
}

/*
 * Expands a string field holding IDoc text into a tree of message field nodes and collapses such a
 * tree back into text. The settings choose between two shared accessors, one working on node
 * values and one on node expressions. Expanding a blank field builds an empty structure from the
 * configured schema and stamps the control record's creation date and time. Expanding non-blank
 * text parses it with the IDoc repository of the configured schema source and marshals the
 * document into child nodes. Collapsing builds a document through IDocDocumentFactory and converts
 * it to text.
 */
package com.talnoro.a3.sap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractNonCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.sap.idoc.IDocMarshaller;
import com.talnoro.sap.idoc.schema.IDocTextConverter;
import com.talnoro.sap.idoc.schema.IDocXMLTextConverter;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GHDate;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSyntaxException;
import com.sap.conn.idoc.jco.JCoIDoc;
import com.sap.conn.jco.JCoException;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class IDocFieldExpander extends AbstractNonCollapsibleFieldExpander
{
	/**
	 * Reads and writes only the node's expression, marking the node null when the value is null.
	 */
	private static class ContentNodeAccessor extends MessageFieldNodeAccessor
	{
		@Override
		public void setNodeValue(final MessageFieldNode node, final Object value, final Type type )
		{
			node.setIsNull(value == null);
			node.setExpression(value, type);
		}
		
		@Override
		protected Object getNodeValue(final MessageFieldNode node)
		{
			return node.getExpression();
		}
	}
	
	/**
	 * Maps the NodeAccessor tree operations directly onto MessageFieldNode. Subclasses decide only
	 * whether reads and writes use the value or the expression.
	 */
	private static abstract class MessageFieldNodeAccessor extends NodeAccessor<MessageFieldNode>
	{
		@Override
		public Type getType( final MessageFieldNode node )
		{
			return node.getType();
		}
		
		@Override
		public MessageFieldNode getChild( final MessageFieldNode parent, final int index )
		{
			return parent.getChild( index );
		}

		@Override
		public Iterable<MessageFieldNode> getChildren( final MessageFieldNode parent )
		{
			return parent.getChildren();
		}

		@Override
		public int getChildCount( final MessageFieldNode parent )
		{
			return parent.getChildCount();
		}

		@Override
		public String getName( final MessageFieldNode node )
		{
			return node.getName();
		}

		@Override
		public String getMetaType( final MessageFieldNode node )
		{
			return node.getMetaType();
		}
	}
	
	/**
	 * Writes both expression and value. A null value is stored as an empty expression with the
	 * null flag set, while the value itself stays null.
	 */
	private static class ValueNodeAccessor extends MessageFieldNodeAccessor
	{
		@Override
		public void setNodeValue( final MessageFieldNode node, final Object value, final Type type )
		{
			node.setIsNull( value == null );
			if( value == null )
			{
				node.setExpression( "", type );
			}
			else
			{
				node.setExpression( value, type );
			}
			node.setValue( value, type );
		}

		@Override
		protected Object getNodeValue( final MessageFieldNode node )
		{
			return node.getValue();
		}
	}
	
	/**
	 * Creates tree nodes for IDocMarshaller from the field node being expanded. Containers are
	 * typed as messages, and leaves get the type the marshaller passes in.
	 */
	private final class FactoryImpl implements IDocMarshaller.Factory
	{
		private final NodeAccessor<MessageFieldNode> nodeAccessor;
		private final MessageFieldNode factory;
		
		private FactoryImpl( final NodeAccessor<MessageFieldNode> nodeAccessor, final MessageFieldNode node )
		{
			this.nodeAccessor = nodeAccessor;
			factory = node;
		}
		
		public IDocMarshaller.Container newContainer( final String name )
		{
			final MessageFieldNode n = factory.createNewNode();
			n.setName( name );
			n.setType( NativeTypes.MESSAGE.getInstance() );
			return new ContainerImpl( this, n );
		}

		public IDocMarshaller.Leaf newLeaf( final String name, final Type type )
		{
			final MessageFieldNode n = factory.createNewNode();
			n.setName( name );
			n.setType( type );
			return new LeafImpl( this, n )
			{
				@Override
				public void setValue( final Object value )
				{
					final MessageFieldNode n = unwrap();
					// Goes through the accessor chosen for this expansion, so leaf data lands in
					// the value or the expression to match the settings.
					FactoryImpl.this.nodeAccessor.set( n, value, n.getType() );
				}
			};
		}
	}
	
	/**
	 * Abstract because setValue is supplied by the anonymous subclass in newLeaf.
	 */
	static abstract class LeafImpl extends IDocMarshaller.BaseNode<MessageFieldNode> implements IDocMarshaller.Leaf
	{
		LeafImpl( final IDocMarshaller.Factory delegate, final MessageFieldNode unwrap )
		{
			super( delegate, unwrap );
		}

		public void setMetaType( final String description )
		{
			unwrap().setMetaType( description );
		}
	}

	static class ContainerImpl extends IDocMarshaller.BaseNode<MessageFieldNode> implements IDocMarshaller.Container
	{
		ContainerImpl( final IDocMarshaller.Factory delegate, final MessageFieldNode unwrap )
		{
			super( delegate, unwrap );
		}

		public void addChild( final IDocMarshaller.Node child )
		{
			// The cast relies on every child being built by the same factory, which wraps
			// MessageFieldNode.
			unwrap().addChild( (MessageFieldNode) child.unwrap() );
		}

		public void setMetaType( final String description )
		{
			unwrap().setMetaType( description );
		}
	}
	
	/**
	 * Both accessors hold no state, so one instance of each is shared by all expanders.
	 */
	private static NodeAccessor<MessageFieldNode> s_valueAccessor = new ValueNodeAccessor();
	private static NodeAccessor<MessageFieldNode> s_contentAccessor = new ContentNodeAccessor();

	/**
	 * Converts between IDoc documents and their XML text form, in both directions.
	 */
	private final IDocTextConverter m_idocTextConverter = new IDocXMLTextConverter();

	public IDocFieldExpander( FieldExpanderProperties properties )
	{
		super( properties );
	}

	/**
	 * Collapses only a string-typed node with exactly one child, which is taken as the IDoc root.
	 * Any other shape returns fail().
	 */
	protected AbstractFieldExpander.Result collapse( final MessageFieldNode node, final CollapseSettings settings ) throws Exception
	{
		final NodeAccessor<MessageFieldNode> nodeAccessor = X_getNodeAccessor( settings.isGetValue() );

		if( node.getCoreType().getType() == NativeTypes.STRING.getType() && node.getChildCount() == 1 )
		{
			final MessageFieldNode root = node.getChild( 0 );
			final IDocFactory factory = JCoIDoc.getIDocFactory();
			final IDocRepository repo = X_getIDocRepository();
			final IDocDocument doc = X_populateIDocDocument( nodeAccessor, root, factory, repo );
			final String value = m_idocTextConverter.toText( doc );
			return success( value );
		}

		return fail();
	}

	protected void doExpandField(final MessageFieldNode node, final ExpandSettings ctx) throws Exception
	{
		final NodeAccessor<MessageFieldNode> nodeAccessor = X_getNodeAccessor( ctx.isSetValue() );
		// Blank content means there is nothing to parse, so an empty IDoc structure is built from
		// the schema's nearest root instead.
		if( StringUtils.isBlank( nodeAccessor.get( node ) ) )
		{
			final Schema schema = getProperties().getSchema();
			addChild( node, schema, Schema.getNearestRoot( schema, getProperties().getRoot() ), ctx.getMessageFieldNodeSettings(), ctx.getContextInfo() );
			// The first child of the added IDoc root is the control record, the same position
			// IDocDocumentFactory reads it from.
			MessageFieldNode controlRecord = node.getChild( 0 ).getChild( 0 );
			X_populateDefaultControlRecordValues( controlRecord );
		}
		else
		{
			if( node.getType().getType() != NativeTypes.STRING.getType() )
			{
				throw new IllegalArgumentException( "Cannot expand to an IDoc from a node of type: " + node.getType().getName() );
			}

			// Parsing needs the repository of the configured schema source to resolve the IDoc's
			// metadata.
			final IDocDocument doc = m_idocTextConverter.toIDoc( X_getIDocRepository(), nodeAccessor.get( node ) );
			node.addChild( (MessageFieldNode) IDocMarshaller.createIDocTree( new FactoryImpl( nodeAccessor, node ), doc ).unwrap() );
		}
	}

	/**
	 * CRETIM and CREDAT receive the same timestamp. Each node's own type decides whether the time
	 * or the date part is kept.
	 */
	private static void X_populateDefaultControlRecordValues(final MessageFieldNode controlRecord)
	{
		Date currentTime = GHDate.createDateTime();
		MessageFieldNode createTime = MessageProcessingUtils.getNodeFromPath( "/CRETIM", controlRecord );
		createTime.setExpression( currentTime, createTime.getType() );
		MessageFieldNode createDate= MessageProcessingUtils.getNodeFromPath( "/CREDAT", controlRecord );
		createDate.setExpression( currentTime, createDate.getType() );
	}

	private IDocDocument X_populateIDocDocument( final NodeAccessor<MessageFieldNode> nodeAccessor, final MessageFieldNode idocRoot, final IDocFactory factory, final IDocRepository repo ) throws IDocMetaDataUnavailableException, IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException
	{
		final IDocDocumentFactory<MessageFieldNode> fact = new IDocDocumentFactory<>();
		return fact.create( nodeAccessor, idocRoot, factory, repo );
	}

	/**
	 * Looks the schema source up by the configured schema name and casts it, so the name must
	 * refer to an IDoc schema source.
	 */
	private IDocRepository X_getIDocRepository() throws JCoException, IDocSchemaException
	{
		final SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
		final IDocSchemaSource schemaSource = (IDocSchemaSource) CachingSchemaSource.getSchemaSource( provider.getSource( getProperties().getSchemaName() ) );
		return schemaSource.getIDocRepository();
	}

	/**
	 * true selects the value accessor and false the expression accessor. Collapse passes
	 * isGetValue and expand passes isSetValue.
	 */
	private NodeAccessor<MessageFieldNode> X_getNodeAccessor( final boolean isGetValue )
	{
		if( isGetValue )
		{
			return s_valueAccessor;
		}
		return s_contentAccessor; 
	}
}

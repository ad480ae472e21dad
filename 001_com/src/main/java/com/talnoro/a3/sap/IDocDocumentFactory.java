/*
 * Builds SAP IDoc documents from a generic tree, reaching nodes only through a NodeAccessor so
 * that any node type can be used. The root node's name gives the IDoc type, extension and
 * releases. Its child at index 0 holds the control record fields, and its later children are
 * fields or nested segments. Segments are filled by depth-first recursion: message-typed children
 * become child segments, and any other child becomes a field value set by name.
 */
package com.talnoro.a3.sap;

import com.talnoro.sap.idoc.schema.ControlRecord;
import com.talnoro.sap.idoc.schema.SegmentMetaDataTranslator;
import com.talnoro.sap.utils.IDocName;
import com.sap.conn.idoc.IDocConversionException;
import com.sap.conn.idoc.IDocDocument;
import com.sap.conn.idoc.IDocDocumentList;
import com.sap.conn.idoc.IDocFactory;
import com.sap.conn.idoc.IDocFieldNotFoundException;
import com.sap.conn.idoc.IDocIllegalTypeException;
import com.sap.conn.idoc.IDocMetaDataUnavailableException;
import com.sap.conn.idoc.IDocRepository;
import com.sap.conn.idoc.IDocSegment;
import com.sap.conn.idoc.IDocSyntaxException;

import java.util.Collection;

/**
 * Stateless, so one instance can build any number of documents for the same node type.
 */
public class IDocDocumentFactory<T>
{
	/**
	 * Builds up and returns an IDoc document. The first child of the root
	 * holds the control record, the remaining children the segments.
	 */
	public IDocDocument create( final NodeAccessor<T> nodeAccessor, final T idocRoot, final IDocFactory factory, final IDocRepository repo ) throws IDocMetaDataUnavailableException, IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException
	{
		// The document is created from the IDoc name decomposed from the root node's name, so the
		// root's name must be a well-formed IDoc name.
		final IDocDocument doc = X_createIDocDocument( nodeAccessor, idocRoot, factory, repo );

		final IDocSegment rootSegment = doc.getRootSegment();
		X_populateControlRecord( nodeAccessor, nodeAccessor.getChild( idocRoot, 0 ), doc );
		// Starts at index 1 so the control record node at index 0 is not also written as root
		// segment content.
		X_populateSegment( nodeAccessor, idocRoot, 1, rootSegment );

		return doc;
	}

	public IDocDocumentList createList( final NodeAccessor<T> nodeAccessor, final Collection<T> idocRoots, final IDocFactory factory, final IDocRepository repo ) throws IDocMetaDataUnavailableException, IDocIllegalTypeException, IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException
	{
		// The list's IDoc type comes from the first root alone. An empty collection makes
		// iterator().next() throw NoSuchElementException. Each document is still created from its
		// own root's name.
		final IDocName name = IDocName.decomposeName( nodeAccessor.getName( idocRoots.iterator().next() ) );
		final IDocDocumentList list = factory.createIDocDocumentList( repo, name.getType(), name.getExtension(), name.getSystemRelease(), name.getApplicationRelease() );
		for( final T root : idocRoots )
		{
			final IDocDocument create = create( nodeAccessor, root, factory, repo );
			System.out.println( create );
			list.add( create );
		}
		return list;
	}

	private void X_populateControlRecord( final NodeAccessor<T> nodeAccessor, final T controlRecordNode, final IDocDocument doc )
	{
		// Each child of the control record node is written by name, so the children's names must
		// be control record field names.
		for( final T field : nodeAccessor.getChildren( controlRecordNode ) )
		{
			final Object value = nodeAccessor.get( field );
			ControlRecord.setValue( doc, nodeAccessor.getName( field ), value );
		}
	}

	private void X_populateSegment( final NodeAccessor<T> nodeAccessor, final T segmentNode, final int firstChildIndex, final IDocSegment segment ) throws IDocIllegalTypeException, IDocMetaDataUnavailableException, IDocFieldNotFoundException, IDocConversionException, IDocSyntaxException
	{
		// Nested segments recurse with index 0 because only the document root carries a control
		// record at its first child. Child segments are added in node order, so segment order
		// follows the tree.
		for( int child = firstChildIndex; child < nodeAccessor.getChildCount( segmentNode ); child++ )
		{
			final T segmentChildNode = nodeAccessor.getChild( segmentNode, child );
			if( nodeAccessor.getType( segmentChildNode ).isMessage() )
			{
				final String segmentType = X_getSegmentType( nodeAccessor, segmentChildNode );
				final IDocSegment childSegment = segment.addChild( segmentType );
				X_populateSegment( nodeAccessor, segmentChildNode, 0, childSegment );
			}
			else
			{
				segment.setValue( nodeAccessor.getName( segmentChildNode ), nodeAccessor.get( segmentChildNode ) );
			}
		}
	}

	private String X_getSegmentType( final NodeAccessor<T> nodeAccessor, final T segmentNode )
	{
		// The SAP segment type is derived from the node's meta type, not from its name.
		final String segmentType = SegmentMetaDataTranslator.getType( nodeAccessor.getMetaType( segmentNode ) );
		return segmentType;
	}

	private IDocDocument X_createIDocDocument( final NodeAccessor<T> nodeAccessor, final T idocRoot, final IDocFactory factory, final IDocRepository repo ) throws IDocMetaDataUnavailableException
	{
		final IDocName name = IDocName.decomposeName( nodeAccessor.getName( idocRoot ) );
		return factory.createIDocDocument( repo, name.getType(), name.getExtension(), name.getSystemRelease(), name.getApplicationRelease() );
	}
}

/*
 * Holds one layer of a tree of mappings from message field patterns to test data set column names,
 * along with per-field statuses chosen explicitly and default statuses. Each layer keeps the
 * shared root TDSMappingData and an optional parent. Path-based lookups use the root to find the
 * message pattern whose mappings are this layer. Column-existence checks walk up through the
 * parents. getStatus tries a bound column, then a chosen status, then a default, then IGNORE.
 * mapColumn and mapStatus keep a column binding and a chosen status from both existing for one
 * node.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.ghTester.datamodel.wizard.Status;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the mappings from message field patterns to TDS columns. There
 * is a tree of instances of this model, each instance having mappings of its own;
 * column lookups also consult the parent model.
 */
public class TDSMappingModel
{
	private final TDSMappingData rootModel;
	
	/**
	 * LinkedHashMap keeps mappings in insertion order, which the layer views and toString then
	 * follow.
	 */
	private final Map<MessageFieldNodePattern, String> patternNodeToColumnName = new LinkedHashMap<MessageFieldNodePattern, String>();
	private final Map<MessageFieldNodePattern, Status> chosenStatus = new HashMap<MessageFieldNodePattern, Status>();
	private final Map<MessageFieldNodePattern, Status> defaultStatus = new HashMap<MessageFieldNodePattern, Status>();
	
	/**
	 * Null for a top layer; mappingExistsFor and parentContains stop there.
	 */
	private final TDSMappingModel parentModel;

	TDSMappingModel( TDSMappingData rootModel, TDSMappingModel parentModel )
	{
		this.rootModel = rootModel;
		this.parentModel = parentModel;		
	}
	
	public void mapColumn( String columnName, MessageFieldNodePattern node )
	{
		if( columnName == null )
		{
				// A null column only clears the column binding and leaves any chosen status in
				// place.
				removeMappingFor( node );
		}
		else
		{
			// Binding a column drops any chosen status, so getStatus reports EXISTS or NEW for the
			// node.
			chosenStatus.remove( node );
			patternNodeToColumnName.put( node, columnName );
		}
	}
	
	public void mapDefault( Status option, MessageFieldNodePattern node )
	{
		defaultStatus.put(node, option);
	}
	
	public void removeMappingFor( MessageFieldNodePattern path )
	{
		patternNodeToColumnName.remove( path );
	}	

	/**
	 * Maps the field at the path of this layer's message body; a path that names no field of the
	 * body maps nothing.
	 */
	public void mapColumn( String columnName, List<IPathSegment> path )
	{
		MessageFieldNodePattern node = findPattern( path );
		if( node != null )
		{
			mapColumn( columnName, node );
		}
	}

	public void removeMappingFor( List<IPathSegment> path )
	{
		MessageFieldNodePattern node = findPattern( path );
		if( node != null )
		{
			removeMappingFor( node );
		}
	}

	private MessageFieldNodePattern findPattern( List<IPathSegment> path )
	{
		for( TDSMappingData.TDSMessagePattern message : rootModel.getMessagePatterns() )
		{
			// Matches by identity. If no message pattern owns this layer, the result is null and
			// path-based map and remove do nothing.
			if( message.getMappings() == this )
			{
				return findPattern( message.getBody(), path );
			}
		}
		return null;
	}

	private static MessageFieldNodePattern findPattern( MessageFieldNodePattern pattern, List<IPathSegment> path )
	{
		// Depth-first search from the body: a node matches when the path built from its output
		// under the body root equals the path given, and the first match wins.
		if( path.equals( PathBuilder.createPathFromNode( PathRoots.BODY, pattern.getOutput() ) ) )
		{
			return pattern;
		}
		for( MessageFieldNodePattern child : pattern.getChildren() )
		{
			MessageFieldNodePattern found = findPattern( child, path );
			if( found != null )
			{
				return found;
			}
		}
		return null;
	}
	
	public boolean mappingExistsFor( String columnName )
	{
		if( patternNodeToColumnName.values().contains( columnName ) )
		{
			return true;
		}
		else
		{
			if( parentModel!= null && parentModel.mappingExistsFor( columnName ) )
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Consults ancestors only, so a column mapped just in this layer gives false.
	 */
	public boolean parentContains( String columnName )
	{
		return parentModel != null ? parentModel.mappingExistsFor( columnName ) : false;
	}
	
	public String getColumnNameFor( MessageFieldNodePattern path )
	{
		return patternNodeToColumnName.get( path );
	}
	
	public Collection<String> getMappedColumnNamesForLayer()
	{
		return Collections.unmodifiableCollection( patternNodeToColumnName.values() );
	}
	
	public Set<String> getMappedColumnNames()
	{
		// Answers from the root data across all layers, unlike the layer-only views below.
		return this.rootModel.getMappedColumnNames();
	}
	
	public Map<MessageFieldNodePattern, String> getMappingsForLayer()
	{
		return Collections.unmodifiableMap( patternNodeToColumnName );
	}

	public Map<MessageFieldNodePattern, Status> getStatusForLayer()
	{
		return Collections.unmodifiableMap( chosenStatus );
	}

	@Override
	public String toString()
	{
		return getMappingsForLayer().toString();
	}

	public Status getStatus( MessageFieldNodePattern node )
	{
		// check column mapping
		String boundColumn = getColumnNameFor(node);
		if (boundColumn != null)
		{
			// For example, a node bound to column "id" is EXISTS when an ancestor already maps
			// "id", otherwise NEW.
			return parentContains(boundColumn) ? Status.EXISTS : Status.NEW;
		}
		
		// check for an explicit status
		Status status = chosenStatus.get( node );
		if( status != null )
		{
			return status;
		}
		
		// fall back to the default status
		status = defaultStatus.get( node );
		if( status != null )
		{
			return status;
		}
		
		// default to ignore
		return Status.IGNORE;
	}

	public void mapStatus( Status status, MessageFieldNodePattern node )
	{
		if( node == null )
		{
			throw new NullPointerException();
		}

		Status defaultStatu = defaultStatus.get(node);
		// Choosing the node's default removes the explicit entry, so the default shows through.
		// Either branch first clears the column binding. With default IGNORE, mapStatus(IGNORE, n)
		// leaves no chosen entry, and getStatus returns IGNORE from the default.
		if(status == defaultStatu ){
			mapColumn(null, node);
			chosenStatus.remove(node);
		} else {
			mapColumn(null, node);
			chosenStatus.put( node, status );
		}
	}
	
	public Collection<Status> getStatusOptions()
	{
		// A new set each call, holding the distinct default statuses of this layer's nodes.
		return new HashSet<Status>( defaultStatus.values() );
	}
}

/*
 * Holds the constraints that decide which schema types, formatters and roots a root selector
 * offers: formatter IDs, an optional compile type and an optional explicit list of schema types.
 * The static factories each set one kind of constraint, and the private constructor turns null or
 * empty inputs into empty collections, so the collection getters never return null. Provider
 * queries pass the compile type when there is one and an empty type array otherwise. narrowRoots
 * keeps only the roots that the given formatter can compile to that type.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.NodeFormatterFeature;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.roots.RootsModel;
import com.talnoro.schema.roots.RootsModels;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class SchemaFilterParameter {
	/**
	 * Never null; empty when the filter names no formatters.
	 */
	private final Collection<? extends String> formatters;
	private final Type nodeCompileType;
	private final Collection<? extends SchemaType> schemaTypes;

	/**
	 * All formatters, with no compile type and no explicit schema types.
	 */
	public static SchemaFilterParameter forAllFormatters() {
		// format = all
		return new SchemaFilterParameter(NodeFormatterManager.getInstance().getAllNodeFormatters(), null, null);
	}

	public static SchemaFilterParameter forCompileType(Type compileType) {
		if (compileType == null) { // for null compile type, only XML is applicable
			return new SchemaFilterParameter(Collections.singleton("XML"), null, null);
		} else {
			// The compile type is kept as well, so narrowRoots and the provider queries can later
			// restrict by it.
			return new SchemaFilterParameter(NodeFormatterManager.getInstance().getNodeFormatterIDsForCompileType(new Type[] { compileType }), compileType, null);
		}
	}

	/** A filter that offers the formatters given, for no particular compile type. */
	public static SchemaFilterParameter forFormatters(Collection<? extends String> formatters) {
		return new SchemaFilterParameter(formatters, null, null);
	}

	/**
	 * Names schema types only; a null or empty array leaves the set empty, which
	 * getAllNonFormatterSchemaTypes treats as naming none.
	 */
	public static SchemaFilterParameter forSchemaTypes(SchemaType[] schemaTypes) {
		return new SchemaFilterParameter(null, null, schemaTypes);
	}

	private SchemaFilterParameter(Collection<? extends String> formatters, Type compileType, SchemaType[] schemaTypes) {
		this.formatters = formatters == null ? Collections.<String>emptySet() : formatters;
		this.nodeCompileType = compileType;
		// Arrays.asList wraps the caller's array, so later writes to that array show through this
		// view.
		this.schemaTypes = schemaTypes == null || schemaTypes.length == 0 ? Collections.<SchemaType>emptySet() : Arrays.asList(schemaTypes);
	}

	/**
	 * @return the schema types that the filter names; when it names none, the compatible schema
	 *         types that are not the message format of one of the filter's formatters (those are
	 *         offered through their formatter)
	 */
	public static Collection<SchemaType> getAllNonFormatterSchemaTypes(SchemaProvider schemaProvider, SchemaFilterParameter filter) {
		// Explicit schema types take priority and formatters are then ignored; a new list is
		// returned so callers can change it.
		if (!filter.getSchemaTypes().isEmpty()) {
			return new ArrayList<SchemaType>(filter.getSchemaTypes());
		}
		final Collection<SchemaType> ret = new ArrayList<SchemaType>(filter.findAllCompatibleSchemaTypes(schemaProvider));
		// Example: compatible types {A, B, C} and one formatter whose message format is B give {A,
		// C}.
		for (final String formatterID : filter.getFormatterIds()) {
			final NodeFormatterFeature feature = NodeFormatterManager.getInstance().getNodeFormatterFeature(formatterID);
			if (feature != null && feature.getMessageFormat() != null) {
				ret.remove(feature.getMessageFormat());
			}
		}
		return ret;
	}

	public final Set<SchemaType> findAllCompatibleSchemaTypes(SchemaProvider schemaProvider) {
		if (nodeCompileType == null) {
			return schemaProvider.getSchemaTypesByCompileTypes(new Type[0]);
		} else {
			return schemaProvider.getSchemaTypesByCompileTypes(new Type[] { nodeCompileType });
		}
	}

	public String findFormatterId(SchemaProvider schemaProvider, SchemaType schemaType) {
		if (nodeCompileType == null) {
			return schemaProvider.getFormatterIdBySchemaTypeAndCompileTypes(schemaType, new Type[0]);
		} else {
			return schemaProvider.getFormatterIdBySchemaTypeAndCompileTypes(schemaType, new Type[] { nodeCompileType });
		}
	}

	public Collection<? extends String> getFormatterIds() {
	    return formatters;
    }
    
    public Collection<? extends SchemaType> getSchemaTypes() {
    	return schemaTypes;
    }
    
    public RootsModel narrowRoots(String formatterID, Schema schema) {
    	// Without a compile type or a formatter there is nothing to test against, so every root of
    	// the schema is offered.
    	if (nodeCompileType == null || formatterID == null) {
    		return RootsModels.all(schema);
    	}

    	Set<Type> supported = Collections.singleton(nodeCompileType);
    	Collection<Root> allRoots = schema.getRoots().getChildrenRO();
		// Keeps the roots in their original order, sized for the case where all of them pass.
		Collection<Root> allowedRoots = new ArrayList<Root>(allRoots.size());
    	for (Root root : allRoots) {
    		if (NodeFormatterManager.getInstance().isRootCompilableTo(formatterID, schema, root, supported)) {
    			allowedRoots.add(root);
    		}
    	}
    	
    	return RootsModels.just(schema, allowedRoots);
    }
    
    public Type getType() {
    	return nodeCompileType;
    }
}

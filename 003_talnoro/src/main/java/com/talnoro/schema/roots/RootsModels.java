/*
 * Wraps a schema and a fixed set of its roots in a RootsModel; all takes every root the schema has
 * when it is called.
 */
package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** Makes roots models. */
public final class RootsModels {

	private RootsModels() {
	}

	/** @return every root of the schema */
	public static RootsModel all(final Schema schema) {
		return just(schema, schema.getRoots().getChildrenRO());
	}

	/** @return those roots of the schema */
	public static RootsModel just(final Schema schema, final Collection<Root> roots) {
		// The snapshot is taken once, so later changes to the given collection are not seen, and
		// callers cannot modify the returned roots.
		final Collection<Root> copy = Collections.unmodifiableCollection(new ArrayList<Root>(roots));
		return new RootsModel() {
			@Override
			public Schema getSchema() {
				return schema;
			}

			@Override
			public Collection<Root> getRoots() {
				return copy;
			}
		};
	}
}

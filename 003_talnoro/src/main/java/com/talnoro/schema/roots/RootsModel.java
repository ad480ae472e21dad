package com.talnoro.schema.roots;

import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;

import java.util.Collection;

/** The roots of a schema that a view offers. */
public interface RootsModel {

	Schema getSchema();

	Collection<Root> getRoots();
}

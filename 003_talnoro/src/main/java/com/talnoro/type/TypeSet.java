package com.talnoro.type;

import java.util.LinkedHashSet;

/** A set of types, in the order they were added. */
public class TypeSet extends LinkedHashSet<Type> {

	private static final long serialVersionUID = 1L;
}

package com.talnoro.a3.a3utils.compiletypes;

/**
 * The type that a field's content is compiled to, which picks the schemas and node formatters
 * that can read it.
 */
public interface ICompileType {

	/** @return the ID that schema types list the compile type by */
	String getID();

	/** @return the name the user sees */
	String getName();
}

package com.talnoro.schema;

/** Gives the ID of the project item that a schema source stands for. */
public interface SchemaSourceIDGenerator {
	String getItemID(String sourceID);
}

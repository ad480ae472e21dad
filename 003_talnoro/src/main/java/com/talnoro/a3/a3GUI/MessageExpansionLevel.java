package com.talnoro.a3.a3GUI;

/**
 * How deep a message tree opens when it is first shown. A depth of 1 shows the root's children;
 * a negative depth opens every level.
 */
public interface MessageExpansionLevel {

	int getDepth();
}

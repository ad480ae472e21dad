/*
 * Callback taking a visited object with its name, returning a boolean.
 */
package com.talnoro.ghTester.suite.custom.model;

public interface VisitorWithName< T >
{
    boolean visit( String name, T obj );
}

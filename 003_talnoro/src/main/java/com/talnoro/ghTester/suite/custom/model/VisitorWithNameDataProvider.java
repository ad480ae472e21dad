/*
 * Supplies a node's children, a key for each child, and four kind tests over T.
 */
package com.talnoro.ghTester.suite.custom.model;

public interface VisitorWithNameDataProvider< T >
{
    Iterable< T > getChildren( T parent );
    String getKey( T child );

    boolean isResource( T child );
    boolean isTest( T child );
    boolean isSuite( T child );
    boolean isScenario( T child );
}
